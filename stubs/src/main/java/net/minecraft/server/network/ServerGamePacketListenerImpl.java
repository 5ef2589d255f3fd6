// Stand-in for Minecraft: only what ZalraLor calls.
package net.minecraft.server.network;

import java.util.function.Consumer;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;

/** The connection of one player: what is sent goes to the receiver that the host set. */
public final class ServerGamePacketListenerImpl {
    private final ServerPlayer player;
    private final Consumer<Packet<?>> receiver;

    public ServerGamePacketListenerImpl(ServerPlayer player, Consumer<Packet<?>> receiver) {
        this.player = player;
        this.receiver = receiver;
    }

    public ServerPlayer getPlayer() {
        return player;
    }

    public void send(Packet<?> packet) {
        receiver.accept(packet);
    }
}
