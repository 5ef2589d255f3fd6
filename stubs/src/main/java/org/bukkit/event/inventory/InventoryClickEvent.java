// Stand-in for org.bukkit.event.inventory.InventoryClickEvent: only what ZalraLor calls.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends Event {
    private final HumanEntity whoClicked;
    private final ItemStack currentItem;
    private final ItemStack cursor;

    /**
     * Bukkit's constructor instead takes view, slot type, slot, click and action.
     */
    public InventoryClickEvent(HumanEntity whoClicked, ItemStack currentItem, ItemStack cursor) {
        this.whoClicked = whoClicked;
        this.currentItem = currentItem;
        this.cursor = cursor;
    }

    public HumanEntity getWhoClicked() {
        return whoClicked;
    }

    public ItemStack getCurrentItem() {
        return currentItem;
    }

    public ItemStack getCursor() {
        return cursor;
    }
}
