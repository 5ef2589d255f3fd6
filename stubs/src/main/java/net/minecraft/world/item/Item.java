// Stand-in for Minecraft: only what ZalraLor calls.
package net.minecraft.world.item;

public final class Item {
    private final String id;

    public Item(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return id;
    }
}
