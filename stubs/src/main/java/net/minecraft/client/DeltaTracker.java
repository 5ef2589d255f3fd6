// Stand-in for the Minecraft client: only what ZalraLor calls.
package net.minecraft.client;

public interface DeltaTracker {
    DeltaTracker ONE = runsNormally -> 1.0F;

    float getGameTimeDeltaPartialTick(boolean runsNormally);
}
