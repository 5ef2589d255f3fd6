// Stand-in for Minecraft: only what ZalraLor calls.
package net.minecraft.network.chat;

import java.util.List;

public interface Component extends FormattedText {
    static MutableComponent empty() {
        return new MutableComponent("");
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(text);
    }

    Style getStyle();

    List<Component> getSiblings();

    /** The text and its siblings as legacy section-coded text. */
    String toLegacy();
}
