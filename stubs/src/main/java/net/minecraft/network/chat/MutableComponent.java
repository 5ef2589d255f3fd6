// Stand-in for Minecraft: only what ZalraLor calls.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;

public final class MutableComponent implements Component {
    private final String text;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(String text) {
        this.text = text;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent setStyle(Style style) {
        this.style = style;
        return this;
    }

    public MutableComponent withStyle(Style style) {
        // Replaces the style outright, where Minecraft's withStyle merges the given style over the
        // current one.
        return setStyle(style);
    }

    @Override
    public Style getStyle() {
        return style;
    }

    @Override
    public List<Component> getSiblings() {
        return siblings;
    }

    @Override
    public String getString() {
        StringBuilder out = new StringBuilder(text);
        for (Component sibling : siblings) out.append(sibling.getString());
        return out.toString();
    }

    @Override
    public String toLegacy() {
        StringBuilder out = new StringBuilder(text.isEmpty() ? "" : style.legacyCodes() + text);
        for (Component sibling : siblings) out.append(sibling.toLegacy());
        return out.toString();
    }
}
