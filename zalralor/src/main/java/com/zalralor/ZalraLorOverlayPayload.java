/*
 * Clientbound custom payload that carries one string, identified by the mod's "overlay_text" id.
 * Its type must be registered before it is sent.
 */
package com.zalralor;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record ZalraLorOverlayPayload(String encoded) implements CustomPacketPayload {
    public static final Identifier ID = Identifier.fromNamespaceAndPath(ZalraLorFabric.MOD_ID, "overlay_text");
    public static final CustomPacketPayload.Type<ZalraLorOverlayPayload> TYPE = new CustomPacketPayload.Type<>(ID);
    /**
     * Writes and reads the single field as a UTF-8 string, then rebuilds the record through its
     * constructor. A round trip therefore keeps exactly the encoded text.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ZalraLorOverlayPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8,
            ZalraLorOverlayPayload::encoded,
            ZalraLorOverlayPayload::new
    );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
