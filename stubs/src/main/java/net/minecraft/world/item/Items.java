// Stand-in for Minecraft: only what ZalraLor calls.
package net.minecraft.world.item;

import java.util.Map;

/**
 * Holds five items, where the game's Items holds every vanilla item.
 */
public final class Items {
    public static final Item AIR = new Item("air");
    public static final Item COMPASS = new Item("compass");
    public static final Item RECOVERY_COMPASS = new Item("recovery_compass");
    public static final Item CLOCK = new Item("clock");
    public static final Item TOTEM_OF_UNDYING = new Item("totem_of_undying");

    private static final Map<String, Item> BY_NAME = Map.of("air", AIR, "compass", COMPASS,
            "recovery_compass", RECOVERY_COMPASS, "clock", CLOCK, "totem_of_undying", TOTEM_OF_UNDYING);

    private Items() {}

    public static Item byName(String name) {
        return BY_NAME.get(name);
    }
}
