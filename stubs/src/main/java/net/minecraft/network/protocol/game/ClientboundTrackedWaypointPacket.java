// Stand-in for Minecraft: only what ZalraLor calls.
package net.minecraft.network.protocol.game;

import java.util.UUID;
import net.minecraft.core.Vec3i;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.waypoints.Waypoint;

/**
 * The game's packet holds an operation enum and a tracked waypoint, not a string and flat fields.
 */
public record ClientboundTrackedWaypointPacket(String operation, UUID id, Waypoint.Icon icon, Vec3i position) implements Packet<Object> {
    public static ClientboundTrackedWaypointPacket addWaypointPosition(UUID id, Waypoint.Icon icon, Vec3i position) {
        return new ClientboundTrackedWaypointPacket("track", id, icon, position);
    }

    public static ClientboundTrackedWaypointPacket updateWaypointPosition(UUID id, Waypoint.Icon icon, Vec3i position) {
        return new ClientboundTrackedWaypointPacket("update", id, icon, position);
    }

    public static ClientboundTrackedWaypointPacket removeWaypoint(UUID id) {
        return new ClientboundTrackedWaypointPacket("untrack", id, null, null);
    }

    @Override
    public String toString() {
        return "waypoint " + operation + (icon == null ? "" : " " + icon + " at " + position);
    }
}
