// Stand-in for org.bukkit.inventory.PlayerInventory: only what ZalraLor calls.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.bukkit.Material;

/** 36 slots (slot 0 is the main hand) and the off hand. */
public final class PlayerInventory {
    private final ItemStack[] slots = new ItemStack[36];
    private ItemStack offHand;

    /**
     * The main hand is always slot 0, whereas Bukkit uses the held hotbar slot.
     */
    public ItemStack getItemInMainHand() {
        return slots[0] == null ? new ItemStack(Material.AIR) : slots[0];
    }

    public ItemStack getItemInOffHand() {
        return offHand == null ? new ItemStack(Material.AIR) : offHand;
    }

    public void setItemInMainHand(ItemStack item) {
        slots[0] = item;
    }

    public void setItemInOffHand(ItemStack item) {
        offHand = item;
    }

    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            int free = 0;
            while (free < slots.length && slots[free] != null && slots[free].getType() != Material.AIR) free++;
            if (free < slots.length) {
                slots[free] = items[i];
            } else {
                leftover.put(i, items[i]);
            }
        }
        return leftover;
    }

    /** Empties the inventory and returns what it held. */
    public List<ItemStack> takeAll() {
        List<ItemStack> all = new ArrayList<>();
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] != null && slots[i].getType() != Material.AIR) all.add(slots[i]);
            slots[i] = null;
        }
        if (offHand != null && offHand.getType() != Material.AIR) all.add(offHand);
        offHand = null;
        return all;
    }

    public List<ItemStack> contents() {
        List<ItemStack> all = new ArrayList<>();
        for (ItemStack item : slots) if (item != null && item.getType() != Material.AIR) all.add(item);
        if (offHand != null && offHand.getType() != Material.AIR) all.add(offHand);
        return all;
    }
}
