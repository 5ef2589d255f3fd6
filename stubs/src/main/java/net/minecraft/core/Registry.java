// Stand-in for Minecraft: only what ZalraLor calls.
package net.minecraft.core;

public interface Registry<T> {
}
