// Stand-in for org.bukkit.attribute.AttributeInstance: only what ZalraLor calls.
package org.bukkit.attribute;

/** An attribute with a stored base value and no modifiers. */
public final class AttributeInstance {
    private double baseValue;

    public AttributeInstance(double baseValue) {
        this.baseValue = baseValue;
    }

    public double getBaseValue() {
        return baseValue;
    }

    public void setBaseValue(double value) {
        baseValue = value;
    }

    public double getValue() {
        return baseValue;
    }
}
