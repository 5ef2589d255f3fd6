// Stand-in for Minecraft: only what ZalraLor calls.
package net.minecraft.core.component;

import net.minecraft.world.item.component.LodestoneTracker;

public final class DataComponents {
    /**
     * Unlike the game's component types, this one is never registered.
     */
    public static final DataComponentType<LodestoneTracker> LODESTONE_TRACKER = new DataComponentType<>() {
        @Override
        public String toString() {
            return "minecraft:lodestone_tracker";
        }
    };

    private DataComponents() {}
}
