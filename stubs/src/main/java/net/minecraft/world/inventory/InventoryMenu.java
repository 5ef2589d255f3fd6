// Stand-in for Minecraft: only what ZalraLor calls.
package net.minecraft.world.inventory;

public final class InventoryMenu extends AbstractContainerMenu {
}
