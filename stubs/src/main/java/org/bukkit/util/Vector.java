// Stand-in for org.bukkit.util.Vector: only what ZalraLor calls.
package org.bukkit.util;

/**
 * Immutable, unlike Bukkit's Vector, which has setters.
 */
public final class Vector {
    private final double x;
    private final double y;
    private final double z;

    public Vector(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }
}
