// Stand-in for Minecraft: only what ZalraLor calls.
package net.minecraft.network;

public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
}
