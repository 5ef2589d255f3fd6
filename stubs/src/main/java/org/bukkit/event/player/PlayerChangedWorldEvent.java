// Stand-in for org.bukkit.event.player.PlayerChangedWorldEvent: only what ZalraLor calls.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerChangedWorldEvent extends PlayerEvent {
    public PlayerChangedWorldEvent(Player player) {
        super(player);
    }
}
