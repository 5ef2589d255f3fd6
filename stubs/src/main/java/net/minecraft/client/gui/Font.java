// Stand-in for the Minecraft client: only what ZalraLor calls.
package net.minecraft.client.gui;

import net.minecraft.network.chat.FormattedText;

/** Every glyph is 6 pixels wide; section codes take no room. */
public final class Font {
    public final int lineHeight = 9;

    public int width(String text) {
        return text.replaceAll("\u00a7.", "").length() * 6;
    }

    public int width(FormattedText text) {
        return width(text.getString());
    }

    public String plainSubstrByWidth(String text, int maxWidth) {
        return text.substring(0, Math.min(text.length(), Math.max(0, maxWidth / 6)));
    }
}
