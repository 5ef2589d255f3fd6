// Stand-in for Minecraft: only what ZalraLor calls.
package net.minecraft.world.entity.ai.attributes;

/** A stored base value; no modifiers. */
public final class AttributeInstance {
    private double baseValue;

    public AttributeInstance(double baseValue) {
        this.baseValue = baseValue;
    }

    public double getBaseValue() {
        return baseValue;
    }

    public void setBaseValue(double baseValue) {
        this.baseValue = baseValue;
    }
}
