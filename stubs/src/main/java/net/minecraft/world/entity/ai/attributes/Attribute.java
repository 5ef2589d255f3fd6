// Stand-in for Minecraft: only what ZalraLor calls.
package net.minecraft.world.entity.ai.attributes;

public final class Attribute {
    private final double defaultValue;

    public Attribute(double defaultValue) {
        this.defaultValue = defaultValue;
    }

    public double getDefaultValue() {
        return defaultValue;
    }
}
