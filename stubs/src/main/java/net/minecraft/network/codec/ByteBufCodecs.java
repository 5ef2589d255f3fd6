// Stand-in for Minecraft: only what ZalraLor calls.
package net.minecraft.network.codec;

import net.minecraft.network.FriendlyByteBuf;

public final class ByteBufCodecs {
    /**
     * Uses this stub buffer's four-byte length prefix, not Minecraft's VarInt.
     */
    public static final StreamCodec<FriendlyByteBuf, String> STRING_UTF8 = new StreamCodec<>() {
        @Override
        public String decode(FriendlyByteBuf buffer) {
            return buffer.readUtf();
        }

        @Override
        public void encode(FriendlyByteBuf buffer, String value) {
            buffer.writeUtf(value);
        }
    };

    private ByteBufCodecs() {}
}
