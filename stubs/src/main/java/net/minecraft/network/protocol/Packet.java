// Stand-in for Minecraft: only what ZalraLor calls.
package net.minecraft.network.protocol;

public interface Packet<T> {
}
