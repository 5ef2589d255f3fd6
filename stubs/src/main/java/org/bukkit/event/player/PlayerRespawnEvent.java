// Stand-in for org.bukkit.event.player.PlayerRespawnEvent: only what ZalraLor calls.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerRespawnEvent extends PlayerEvent {
    public PlayerRespawnEvent(Player player) {
        super(player);
    }
}
