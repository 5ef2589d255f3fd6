// Stand-in for Minecraft: only what ZalraLor calls.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.item.ItemStack;

/** 36 main slots (0-8 the hotbar), four armour slots and the off hand at 40. */
public final class Inventory {
    public static final int SLOT_OFFHAND = 40;

    private final ItemStack[] items = new ItemStack[41];
    public int selected;

    public Inventory() {
        java.util.Arrays.fill(items, ItemStack.EMPTY);
    }

    public int getContainerSize() {
        return items.length;
    }

    public ItemStack getItem(int slot) {
        return items[slot];
    }

    public void setItem(int slot, ItemStack stack) {
        items[slot] = stack;
    }

    public boolean add(ItemStack stack) {
        for (int slot = 0; slot < 36; slot++) {
            if (items[slot].isEmpty()) {
                items[slot] = stack.copy();
                stack.setCount(0);
                return true;
            }
        }
        return false;
    }

    /** Empties every slot and returns the stacks it held, as a death does. */
    public List<ItemStack> dropAll() {
        List<ItemStack> dropped = new ArrayList<>();
        for (int slot = 0; slot < items.length; slot++) {
            if (!items[slot].isEmpty()) dropped.add(items[slot]);
            items[slot] = ItemStack.EMPTY;
        }
        return dropped;
    }

    public List<ItemStack> contents() {
        List<ItemStack> all = new ArrayList<>();
        for (ItemStack stack : items) if (!stack.isEmpty()) all.add(stack);
        return all;
    }
}
