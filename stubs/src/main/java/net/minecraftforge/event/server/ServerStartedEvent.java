// Stand-in for Forge: only what ZalraLor calls.
package net.minecraftforge.event.server;

import net.minecraft.server.MinecraftServer;

public final class ServerStartedEvent {
    private final MinecraftServer server;

    public ServerStartedEvent(MinecraftServer server) {
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }
}
