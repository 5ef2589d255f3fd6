// Stand-in for com.github.retrooper.packetevents.protocol.world.waypoint.Vec3iWaypointInfo: only what ZalraLor calls.
package com.github.retrooper.packetevents.protocol.world.waypoint;

import com.github.retrooper.packetevents.util.Vector3i;

public record Vec3iWaypointInfo(Vector3i position) {
    @Override
    public String toString() {
        return "at " + position;
    }
}
