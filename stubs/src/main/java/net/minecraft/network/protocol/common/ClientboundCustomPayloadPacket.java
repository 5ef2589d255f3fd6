// Stand-in for Minecraft: only what ZalraLor calls.
package net.minecraft.network.protocol.common;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record ClientboundCustomPayloadPacket(CustomPacketPayload payload) implements Packet<Object> {
    @Override
    public String toString() {
        // This text form belongs to the stub, where the game's record prints its default form.
        return "payload " + payload.type().id() + " " + payload;
    }
}
