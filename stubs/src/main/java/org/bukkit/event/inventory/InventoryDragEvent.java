// Stand-in for org.bukkit.event.inventory.InventoryDragEvent: only what ZalraLor calls.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;

public class InventoryDragEvent extends Event {
    private final HumanEntity whoClicked;
    private final ItemStack oldCursor;

    /**
     * Bukkit's constructor also takes view, new cursor, right-click flag and slots.
     */
    public InventoryDragEvent(HumanEntity whoClicked, ItemStack oldCursor) {
        this.whoClicked = whoClicked;
        this.oldCursor = oldCursor;
    }

    public HumanEntity getWhoClicked() {
        return whoClicked;
    }

    public ItemStack getOldCursor() {
        return oldCursor;
    }
}
