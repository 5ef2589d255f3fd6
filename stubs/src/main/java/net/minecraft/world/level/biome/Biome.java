// Stand-in for Minecraft: only what ZalraLor calls.
package net.minecraft.world.level.biome;

public final class Biome {
}
