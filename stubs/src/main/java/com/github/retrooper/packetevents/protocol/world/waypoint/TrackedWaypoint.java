// Stand-in for com.github.retrooper.packetevents.protocol.world.waypoint.TrackedWaypoint: only what ZalraLor calls.
package com.github.retrooper.packetevents.protocol.world.waypoint;

import com.github.retrooper.packetevents.util.Either;

public record TrackedWaypoint(Either<?, String> identifier, WaypointIcon icon, Vec3iWaypointInfo info) {
    @Override
    public String toString() {
        return identifier + " " + info + (icon.color() == null ? "" : " color " + icon.color());
    }
}
