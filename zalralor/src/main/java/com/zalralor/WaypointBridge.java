package com.zalralor;

import com.github.retrooper.packetevents.PacketEvents;
import com.github.retrooper.packetevents.protocol.color.Color;
import com.github.retrooper.packetevents.protocol.world.waypoint.TrackedWaypoint;
import com.github.retrooper.packetevents.protocol.world.waypoint.Vec3iWaypointInfo;
import com.github.retrooper.packetevents.protocol.world.waypoint.WaypointIcon;
import com.github.retrooper.packetevents.util.Either;
import com.github.retrooper.packetevents.util.Vector3i;
import com.github.retrooper.packetevents.wrapper.play.server.WrapperPlayServerWaypoint;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Player;

/**
 * Shows tracked locations as vanilla waypoint icons via PacketEvents, by
 * sending the {@code TRACK}/{@code UPDATE}/{@code UNTRACK} operations directly
 * to one viewer.
 *
 * <p>Any failure while sending is swallowed; {@link #send} reports it through
 * its return value.
 */
final class WaypointBridge {
    private WaypointBridge() {}

    /**
     * Last position sent per (viewer, key). Populated on {@code TRACK} and
     * {@code UPDATE}, dropped by {@link #hide(Player, String)},
     * {@link #forget(UUID)} and {@link #reset()}.
     */
    private static final Map<String, Vector3i> SENT = new HashMap<>();

    /**
     * UUID text has a fixed length, so a key that itself contains '|' cannot collide with another
     * viewer's entry.
     */
    private static String mapKey(UUID viewer, String key) {
        return viewer + "|" + key;
    }

    /**
     * Tracks the waypoint for {@code viewer} at the given position, or updates
     * it if it was sent before at a different position. Nothing is sent if the
     * position is unchanged.
     *
     * @param color packed {@code 0xRRGGBB} color
     * @return {@code true} if the waypoint is current after this call (either
     *     already current or newly sent); {@code false} if sending failed
     */
    static boolean send(Player viewer, String key, int x, int y, int z, int color) {
        try {
            String id = mapKey(viewer.getUniqueId(), key);
            Vector3i pos = new Vector3i(x, y, z);
            Vector3i sent = SENT.get(id);
            if (pos.equals(sent)) return true; // already current for this viewer+key
            // Shift binds tighter than the mask; 0x3366CC gives r=51, g=102, b=204, and bits above
            // the low 24 are ignored.
            int r = color >> 16 & 0xFF;
            int g = color >> 8 & 0xFF;
            int b = color & 0xFF;
            WaypointIcon icon = new WaypointIcon(
                    WaypointIcon.ICON_STYLE_DEFAULT, new Color(r, g, b));
            TrackedWaypoint waypoint = new TrackedWaypoint(
                    Either.createRight(key), icon, new Vec3iWaypointInfo(pos));
            // A first send to this viewer and key must TRACK; any later position change is an
            // UPDATE of the same id.
            WrapperPlayServerWaypoint.Operation op = sent == null
                    ? WrapperPlayServerWaypoint.Operation.TRACK
                    : WrapperPlayServerWaypoint.Operation.UPDATE;
            PacketEvents.getAPI().getPlayerManager().sendPacket(
                    viewer, new WrapperPlayServerWaypoint(op, waypoint));
            // Recorded only after the packet went out, so a failed send leaves the old entry and
            // the next call retries with the same operation.
            SENT.put(id, pos);
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Untracks the waypoint previously sent to {@code viewer} under
     * {@code key}, if there is one.
     */
    static void hide(Player viewer, String key) {
        String id = mapKey(viewer.getUniqueId(), key);
        // The entry is removed before sending, so a failed UNTRACK is not retried.
        Vector3i sent = SENT.remove(id);
        if (sent == null) return; // nothing sent for this key
        try {
            // The last sent position fills the waypoint payload of the UNTRACK packet.
            WaypointIcon icon = new WaypointIcon(WaypointIcon.ICON_STYLE_DEFAULT, null);
            TrackedWaypoint waypoint = new TrackedWaypoint(
                    Either.createRight(key), icon, new Vec3iWaypointInfo(sent));
            PacketEvents.getAPI().getPlayerManager().sendPacket(
                    viewer, new WrapperPlayServerWaypoint(
                            WrapperPlayServerWaypoint.Operation.UNTRACK, waypoint));
        } catch (Throwable ignored) {
            // Best-effort cleanup.
        }
    }

    /** Drops all bookkeeping for a viewer. */
    static void forget(UUID viewer) {
        // The trailing '|' confines the prefix match to this viewer's entries.
        SENT.keySet().removeIf(k -> k.startsWith(viewer + "|"));
    }

    /**
     * Only clears bookkeeping; no UNTRACK is sent, so later sends start over with TRACK.
     */
    static void reset() {
        SENT.clear();
    }
}
