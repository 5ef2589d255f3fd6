// Stand-in for org.bukkit.Material: only what ZalraLor calls.
package org.bukkit;

public enum Material {
    AIR, STONE, COMPASS, RECOVERY_COMPASS, CLOCK, LODESTONE, DIRT
}
