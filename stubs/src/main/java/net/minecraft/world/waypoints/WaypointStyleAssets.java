// Stand-in for Minecraft: only what ZalraLor calls.
package net.minecraft.world.waypoints;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class WaypointStyleAssets {
    public static final ResourceKey<? extends Registry<WaypointStyleAsset>> ROOT_ID =
            ResourceKey.createRegistryKey(Identifier.parse("waypoint_style_asset"));

    private WaypointStyleAssets() {}
}
