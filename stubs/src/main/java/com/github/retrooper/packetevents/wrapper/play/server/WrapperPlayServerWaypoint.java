// Stand-in for com.github.retrooper.packetevents.wrapper.play.server.WrapperPlayServerWaypoint: only what ZalraLor calls.
package com.github.retrooper.packetevents.wrapper.play.server;

import com.github.retrooper.packetevents.protocol.world.waypoint.TrackedWaypoint;

public record WrapperPlayServerWaypoint(Operation operation, TrackedWaypoint waypoint) {
    public enum Operation {
        TRACK, UNTRACK, UPDATE
    }

    @Override
    public String toString() {
        return "waypoint " + operation + " " + waypoint;
    }
}
