// Stand-in for org.bukkit.event.entity.PlayerDeathEvent: only what ZalraLor calls.
package org.bukkit.event.entity;

import java.util.List;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;

public class PlayerDeathEvent extends Event {
    private final Player player;
    private final List<ItemStack> drops;
    private final boolean keepInventory;

    public PlayerDeathEvent(Player player, List<ItemStack> drops, boolean keepInventory) {
        this.player = player;
        this.drops = drops;
        this.keepInventory = keepInventory;
    }

    public Player getEntity() {
        return player;
    }

    public List<ItemStack> getDrops() {
        return drops;
    }

    /**
     * Fixed at construction, whereas Bukkit also offers setKeepInventory.
     */
    public boolean getKeepInventory() {
        return keepInventory;
    }
}
