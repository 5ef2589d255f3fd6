// Stand-in for Minecraft: only what ZalraLor calls.
package net.minecraft.core;

public enum Direction {
    DOWN, UP, NORTH, SOUTH, WEST, EAST;

    /** The horizontal direction a yaw faces: 0 south, 90 west, 180 north, 270 east. */
    public static Direction fromYRot(double yaw) {
        return new Direction[]{SOUTH, WEST, NORTH, EAST}[(int) Math.floor(yaw / 90.0D + 0.5D) & 3];
    }
}
