// Stand-in for Minecraft: only what ZalraLor calls.
package net.minecraft.world.waypoints;

public final class WaypointStyleAsset {
}
