// Stand-in for Fabric: only what ZalraLor calls.
package net.fabricmc.fabric.api.entity.event.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.level.ServerPlayer;

public final class ServerPlayerEvents {
    /**
     * Unlike Fabric's event, this one has no invoker; the host calls each listener.
     */
    public static final Event<AfterRespawn> AFTER_RESPAWN = new Event<>();

    private ServerPlayerEvents() {}

    public interface AfterRespawn {
        void afterRespawn(ServerPlayer oldPlayer, ServerPlayer newPlayer, boolean alive);
    }
}
