// Stand-in for Minecraft: only what ZalraLor calls.
package net.minecraft.world;

public enum InteractionHand {
    MAIN_HAND, OFF_HAND
}
