// Stand-in for Minecraft: only what ZalraLor calls.
package net.minecraft.network.chat;

import java.util.EnumSet;
import java.util.Set;
import net.minecraft.ChatFormatting;

/** A colour and a set of formats. */
public final class Style {
    public static final Style EMPTY = new Style(null, EnumSet.noneOf(ChatFormatting.class));

    /**
     * Colour is only a ChatFormatting here, and the click, hover, font and insertion parts of the
     * game's Style are absent.
     */
    private final ChatFormatting color;
    private final Set<ChatFormatting> formats;

    private Style(ChatFormatting color, Set<ChatFormatting> formats) {
        this.color = color;
        this.formats = formats;
    }

    public Style withColor(ChatFormatting color) {
        return new Style(color, formats);
    }

    public Style applyFormat(ChatFormatting format) {
        if (format.isColor()) return withColor(format);
        Set<ChatFormatting> set = EnumSet.noneOf(ChatFormatting.class);
        set.addAll(formats);
        set.add(format);
        return new Style(color, set);
    }

    public Style applyLegacyFormat(ChatFormatting format) {
        if (format == ChatFormatting.RESET) return EMPTY;
        return format.isColor() ? new Style(format, EnumSet.noneOf(ChatFormatting.class)) : applyFormat(format);
    }

    /** The style as legacy section codes. */
    public String legacyCodes() {
        StringBuilder out = new StringBuilder();
        if (color != null) out.append(color);
        for (ChatFormatting format : formats) out.append(format);
        return out.toString();
    }
}
