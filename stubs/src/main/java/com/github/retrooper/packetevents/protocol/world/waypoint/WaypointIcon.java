// Stand-in for com.github.retrooper.packetevents.protocol.world.waypoint.WaypointIcon: only what ZalraLor calls.
package com.github.retrooper.packetevents.protocol.world.waypoint;

import com.github.retrooper.packetevents.protocol.color.Color;

public record WaypointIcon(String style, Color color) {
    public static final String ICON_STYLE_DEFAULT = "minecraft:default";
}
