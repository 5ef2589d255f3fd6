// Stand-in for org.bukkit.event.player.PlayerSwapHandItemsEvent: only what ZalraLor calls.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerSwapHandItemsEvent extends PlayerEvent {
    public PlayerSwapHandItemsEvent(Player player) {
        super(player);
    }
}
