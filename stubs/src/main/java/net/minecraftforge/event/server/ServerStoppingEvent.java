// Stand-in for Forge: only what ZalraLor calls.
package net.minecraftforge.event.server;

import net.minecraft.server.MinecraftServer;

public final class ServerStoppingEvent {
    private final MinecraftServer server;

    public ServerStoppingEvent(MinecraftServer server) {
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }
}
