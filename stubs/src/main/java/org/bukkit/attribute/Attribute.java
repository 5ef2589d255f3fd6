// Stand-in for org.bukkit.attribute.Attribute: only what ZalraLor calls.
package org.bukkit.attribute;

public final class Attribute {
    public static final Attribute WAYPOINT_RECEIVE_RANGE = new Attribute("waypoint_receive_range", 60_000_000.0D);
    public static final Attribute WAYPOINT_TRANSMIT_RANGE = new Attribute("waypoint_transmit_range", 60_000_000.0D);
    public static final Attribute MAX_HEALTH = new Attribute("max_health", 20.0D);

    private final String name;
    private final double defaultValue;

    private Attribute(String name, double defaultValue) {
        this.name = name;
        this.defaultValue = defaultValue;
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * Bukkit's Attribute lacks this; there AttributeInstance.getDefaultValue gives the default.
     */
    public double getDefaultValue() {
        return defaultValue;
    }
}
