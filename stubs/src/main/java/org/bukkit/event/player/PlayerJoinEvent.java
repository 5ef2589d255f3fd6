// Stand-in for org.bukkit.event.player.PlayerJoinEvent: only what ZalraLor calls.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerJoinEvent extends PlayerEvent {
    public PlayerJoinEvent(Player player) {
        super(player);
    }
}
