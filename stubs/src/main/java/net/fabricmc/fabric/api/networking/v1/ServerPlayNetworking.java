// Stand-in for Fabric: only what ZalraLor calls.
package net.fabricmc.fabric.api.networking.v1;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

public final class ServerPlayNetworking {
    private ServerPlayNetworking() {}

    /** Encodes the payload with its registered codec and sends what decodes from the bytes. */
    @SuppressWarnings("unchecked")
    public static void send(ServerPlayer player, CustomPacketPayload payload) {
        StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload> codec =
                (StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload>) PayloadTypeRegistry.clientboundPlay().codec(payload.type());
        if (codec == null) throw new IllegalArgumentException("Payload type is not registered: " + payload.type().id());
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf();
        // The payload makes a round trip through the codec here, while Fabric hands the payload
        // object to the connection.
        codec.encode(buffer, payload);
        player.connection.send(new ClientboundCustomPayloadPacket(codec.decode(buffer)));
    }
}
