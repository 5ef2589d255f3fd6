// Stand-in for com.github.retrooper.packetevents.PacketEvents: only what ZalraLor calls.
package com.github.retrooper.packetevents;

import java.util.function.BiConsumer;

public final class PacketEvents {
    private static final PacketEventsAPI API = new PacketEventsAPI();

    private PacketEvents() {}

    public static PacketEventsAPI getAPI() {
        return API;
    }

    public static final class PacketEventsAPI {
        private final PlayerManager playerManager = new PlayerManager();

        public PlayerManager getPlayerManager() {
            return playerManager;
        }
    }

    /** Hands each packet to the connection that the host set up. */
    public static final class PlayerManager {
        private BiConsumer<Object, Object> connection = (player, packet) -> { };

        public void setConnection(BiConsumer<Object, Object> connection) {
            this.connection = connection;
        }

        public void sendPacket(Object player, Object packet) {
            // Passes the packet to the host's BiConsumer, a no-op by default, where PacketEvents
            // writes it to the player's connection.
            connection.accept(player, packet);
        }
    }
}
