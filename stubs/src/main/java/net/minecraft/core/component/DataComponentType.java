// Stand-in for Minecraft: only what ZalraLor calls.
package net.minecraft.core.component;

public interface DataComponentType<T> {
}
