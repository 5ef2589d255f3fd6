// Stand-in for Minecraft: only what ZalraLor calls.
package net.minecraft.world.inventory;

import net.minecraft.world.item.ItemStack;

public class AbstractContainerMenu {
    private ItemStack carried = ItemStack.EMPTY;

    public ItemStack getCarried() {
        return carried;
    }

    public void setCarried(ItemStack carried) {
        this.carried = carried;
    }

    /**
     * Does nothing; Minecraft sends changed slots.
     */
    public void broadcastChanges() {
    }
}
