/*
 * Keeps a text overlay on the in-game HUD in step with overlay payloads sent by the server, and
 * opens a settings screen from an unbound key. A network receiver decodes each payload into an
 * immutable OverlayState and swaps it into one shared field on the client thread. The HUD callback
 * reads that field once per frame, works out an anchor point, wraps the lines to the room left at
 * that point, then draws an optional panel and the lines under a scaled pose. Text uses legacy
 * section-sign codes, which are carried across wrapped lines and parsed into styled components
 * just before drawing or measuring.
 */
package com.zalralor;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.ChatFormatting;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.Identifier;

import org.lwjgl.glfw.GLFW;

public final class ZalraLorClient implements ClientModInitializer {
    /**
     * Replaced as a whole by the network receiver and read by renderOverlay; volatile makes each
     * new reference visible to the render callback, and because OverlayState is immutable a reader
     * always sees one complete state.
     */
    private static volatile OverlayState state = OverlayState.clear();
    // Unbound by default
    public static final KeyMapping OPEN_SETTINGS = new KeyMapping(
            "key.zalralor.open_settings",
            GLFW.GLFW_KEY_UNKNOWN,
            KeyMapping.Category.MISC
    );

    @Override
    public void onInitializeClient() {
        // The decode runs inside client().execute, so the swap happens on the client thread rather
        // than the network thread; a blank, "clear" or line-less payload turns the overlay off.
        ClientPlayNetworking.registerGlobalReceiver(
                ZalraLorOverlayPayload.TYPE,
                (payload, context) -> context.client().execute(() -> state = OverlayState.decode(payload.encoded()))
        );

        // Registered to draw just before the vanilla chat element, under a fixed zalralor
        // identifier.
        HudElementRegistry.attachElementBefore(
                VanillaHudElements.CHAT,
                Identifier.fromNamespaceAndPath("zalralor", "compass_overlay_text"),
                ZalraLorClient::renderOverlay
        );

        KeyMappingHelper.registerKeyMapping(OPEN_SETTINGS);
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // The while loop drains every queued press in one tick; since it only opens a screen
            // when none is showing, the settings screen always gets a null parent here.
            while (OPEN_SETTINGS.consumeClick()) {
                // Open the config screen only when no other screen is open
                if (client.screen == null) client.setScreen(buildSettingsScreen(client.screen));
            }
        });

        // Failures while reading the language at startup are swallowed so the rest of
        // initialisation still happens; renderOverlay refreshes the value on every drawn frame
        // anyway.
        try {
            Minecraft mc = Minecraft.getInstance();
            if (mc != null && mc.options != null) {
                ZalraLorRuntime.clientLanguageCode = mc.options.languageCode;
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Config files live in a "zalralor" folder under the Fabric config directory, and both hooks
     * hand off to ZalraLorFabric for the current config and for reloading after the screen saves.
     */
    private static Screen buildSettingsScreen(Screen parent) {
        Path configDir = FabricLoader.getInstance().getConfigDir().resolve("zalralor");
        return new ZalraLorConfigScreen(parent, configDir, new ZalraLorConfigScreen.PlatformHooks() {
            @Override
            public ConfigData configSnapshot() {
                return ZalraLorFabric.configSnapshot();
            }

            @Override
            public void reloadRuntimeFromConfigScreen() {
                ZalraLorFabric.reloadRuntimeFromConfigScreen();
            }
        });
    }

    private static void renderOverlay(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        // Read the volatile field once so every value used in this frame comes from the same state
        // even if a payload arrives mid-draw.
        OverlayState current = state;
        if (!current.visible || current.lines.isEmpty()) {
            return;
        }

        Minecraft minecraft = Minecraft.getInstance();
        // Nothing is drawn while the player has the GUI hidden.
        if (minecraft == null || minecraft.options.hideGui || minecraft.font == null) {
            return;
        }
        ZalraLorRuntime.clientLanguageCode = minecraft.options.languageCode;

        int screenWidth = minecraft.getWindow().getGuiScaledWidth();
        int screenHeight = minecraft.getWindow().getGuiScaledHeight();

        // Scale factor from scalePercent, at least 0.25
        double scale = Math.max(0.25, current.scalePercent / 100.0);

        // Virtual layout dimensions (scaled coordinates)
        int vsw = (int) Math.floor(screenWidth / scale);
        // All layout below is done in these virtual units so that, after the pose is scaled, it
        // lands on real pixels; e.g. a 640x360 GUI at 150% gives a 426x240 virtual screen.
        int vsh = (int) Math.floor(screenHeight / scale);

        String anchor = current.anchor == null ? "hotbar" : current.anchor;
        // "hotbar" is its own layout, always left-aligned beside the hotbar; any other anchor
        // string is split into a horizontal and a vertical part.
        boolean hotbar = anchor.equals("hotbar");

        // A spacing below 1 would stack lines on top of each other, so it is raised to 1.
        int spacing = Math.max(1, current.lineSpacing);
        int lineHeight = minecraft.font.lineHeight;
        int margin = 4;

        // Decide anchorX in VIRTUAL coords and compute availableWidth in virtual coords
        final int anchorX;
        String effectiveAlign;
        int availableWidth;

        if (hotbar) {
            // With vsw 480 this gives 240 + 91 = 331, and with xOffset 0 the anchor becomes 337,
            // clamped between the margin and vsw - 8.
            int edge = vsw / 2 + 91;
            anchorX = Math.max(margin, Math.min(vsw - margin * 2, edge + 6 + current.xOffset));
            effectiveAlign = "left";
            // For vsw 480 and anchorX 337 this leaves max(40, 480 - 337 - 6) = 137 virtual units
            // for text.
            availableWidth = Math.max(40, vsw - anchorX - (margin + 2));
        } else {
            String h = horizontalOf(anchor);
            switch (h) {
                case "left" -> {
                    anchorX = margin + current.xOffset;
                    effectiveAlign = "left";
                    availableWidth = Math.max(40, vsw - anchorX - margin);
                }
                case "center" -> {
                    anchorX = vsw / 2 + current.xOffset;
                    effectiveAlign = normalizeAlign(current.alignment, "center");
                    // The width is twice the distance to the nearer screen edge minus both
                    // margins, so centred text cannot run off either side; anchorX 240 on vsw 480
                    // gives 472.
                    availableWidth = Math.max(40, Math.min(anchorX, vsw - anchorX) * 2 - (margin * 2));
                }
                default -> {
                    // Any horizontal part other than left or center lands here and is
                    // right-aligned against the right margin.
                    anchorX = vsw - margin + current.xOffset;
                    effectiveAlign = "right";
                    availableWidth = Math.max(40, anchorX - margin);
                }
            }
        }

        // Wrap/fit lines to available width (this works in virtual coordinates here)
        List<String> lines = fitLinesToWidth(minecraft, current.lines, availableWidth);
        // Wrapping drops blank lines, so a state with only whitespace lines draws nothing.
        if (lines.isEmpty()) return;

        // Height from the top of the first line to the bottom of the last; 3 lines, spacing 11 and
        // font height 9 give 33 - 2 = 31.
        int blockHeight = lines.size() * spacing - (spacing - lineHeight);
        int startY;
        if (hotbar) {
            // The block is centred vertically on a point 34 units above the bottom; with vsh 270,
            // 3 lines and spacing 11 this is 270 - 34 - 11 = 225.
            startY = vsh - 34 + current.yOffset - (lines.size() - 1) * spacing / 2;
        } else {
            String v = verticalOf(anchor);
            switch (v) {
                case "top" -> startY = margin + current.yOffset;
                case "middle" -> startY = vsh / 2 - blockHeight / 2 + current.yOffset;
                default -> startY = vsh - margin - blockHeight + current.yOffset;
            }
        }
        // Keeps the first line on screen: startY ends between the margin and vsh - margin -
        // lineHeight, and large yOffsets are cut off there.
        startY = Math.max(margin, Math.min(Math.max(margin, vsh - margin - lineHeight), startY));

        // Widths are measured on the wrapped lines, so per-line alignment and the panel width
        // match what is actually drawn.
        int[] widths = new int[lines.size()];
        int maxLineWidth = 0;
        for (int i = 0; i < lines.size(); i++) {
            widths[i] = visibleWidth(minecraft, lines.get(i));
            if (widths[i] > maxLineWidth) {
                maxLineWidth = widths[i];
            }
        }

        // compute block origin based on alignment (virtual coords)
        final int blockLeftOrigin;
        // The panel uses the widest line, while each line below is aligned on its own width, so
        // short centred lines sit inside a panel sized for the longest.
        if (effectiveAlign.equals("center")) {
            blockLeftOrigin = anchorX - maxLineWidth / 2;
        } else if (effectiveAlign.equals("right")) {
            blockLeftOrigin = anchorX - maxLineWidth;
        } else { // left
            blockLeftOrigin = anchorX;
        }

        // Push and scale the pose matrix when not at 100%
        var pose = graphics.pose();
        // The pose is only pushed when the scale differs from 1 by more than 0.001, and the same
        // flag decides the pop at the end so the two always pair.
        boolean scaled = Math.abs(scale - 1.0) > 0.001;
        if (scaled) {
            pose.pushMatrix();
            pose.scale((float) scale, (float) scale);
        }

        // Background: predict position (virtual coords) and draw subtle panel behind text
        if (maxLineWidth > 0 && current.background) {
            final int bgPadX = 6;
            final int bgPadY = 5;
            final int accentWidth = 2;
            int bgX = blockLeftOrigin - bgPadX;
            int bgY = startY - bgPadY;
            int bgRight = blockLeftOrigin + maxLineWidth + bgPadX;
            int bgBottom = startY + blockHeight + bgPadY;

            // Config uses 0..100, we map to 0..255 for actual opacity
            int bgAlpha = Math.max(0, Math.min(255, (current.backgroundOpacity * 255) / 100));
            graphics.fill(bgX, bgY, bgRight, bgBottom, (bgAlpha << 24));
            graphics.fill(bgX + accentWidth, bgY, bgRight, bgY + 1, 0x18FFFFFF);
            int borderColor = 0x66FFFFFF;
            graphics.fill(bgX, bgY, bgRight, bgY + 1, borderColor);
            graphics.fill(bgX, bgBottom - 1, bgRight, bgBottom, borderColor);
            graphics.fill(bgX, bgY, bgX + 1, bgBottom, borderColor);
            graphics.fill(bgRight - 1, bgY, bgRight, bgBottom, borderColor);
            graphics.fill(bgX, bgY, bgX + accentWidth, bgBottom, 0xFF4FC3F7);
        }

        // Draw lines (virtual coords)
        for (int i = 0; i < lines.size(); i++) {
            int drawX;
            if (effectiveAlign.equals("center")) {
                drawX = anchorX - widths[i] / 2;
            } else if (effectiveAlign.equals("right")) {
                drawX = anchorX - widths[i];
            } else { // left
                drawX = anchorX;
            }
            int y = startY + i * spacing;
            // Each line is drawn in opaque white; colours in the line come from the legacy codes
            // parsed into its component styles.
            graphics.text(
                    minecraft.font,
                    parseLegacyComponent(lines.get(i)),
                    drawX,
                    y,
                    0xFFFFFFFF,
                    current.shadow);
        }

        // Restore previous matrix if we pushed it
        if (scaled) pose.popMatrix();
    }

    /**
     * "top_right" gives right and "center" or "middle_center" give center; anything unknown or
     * without a suffix falls back to left.
     */
    private static String horizontalOf(String anchor) {
        if (anchor == null) return "left";
        if (anchor.endsWith("_left")) return "left";
        if (anchor.endsWith("_right")) return "right";
        if (anchor.equals("center") || anchor.endsWith("_center")) return "center";
        return "left";
    }

    /**
     * Only "top_" and "bottom_" prefixes count, so "center" or "middle_left" give middle.
     */
    private static String verticalOf(String anchor) {
        if (anchor == null) return "middle";
        if (anchor.startsWith("top_")) return "top";
        if (anchor.startsWith("bottom_")) return "bottom";
        return "middle";
    }

    /**
     * Used only for the centred anchor; an unknown or null alignment falls back to the given
     * default.
     */
    private static String normalizeAlign(String align, String fallback) {
        if (align == null) return fallback;
        return switch (align) {
            case "left", "center", "right" -> align;
            default -> fallback;
        };
    }

    /**
     * Lines are trimmed and null or empty ones skipped before wrapping, and the width is never
     * taken below 20 units.
     */
    private static List<String> fitLinesToWidth(Minecraft minecraft, List<String> sourceLines, int maxWidth) {
        List<String> out = new ArrayList<>();
        if (minecraft == null || minecraft.font == null || sourceLines == null || sourceLines.isEmpty()) return out;

        int safeWidth = Math.max(20, maxWidth);
        for (String rawLine : sourceLines) {
            if (rawLine == null) continue;
            String line = rawLine.trim();
            if (line.isEmpty()) continue;

            appendWrappedLegacyLine(minecraft, out, line, safeWidth);
        }

        return out;
    }

    /**
     * Breaks a too-wide line at whitespace, greedily filling each output line; the style codes
     * active at a break are prefixed to the next line so colours and formats continue.
     */
    private static void appendWrappedLegacyLine(Minecraft minecraft, List<String> out, String line, int maxWidth) {
        if (visibleWidth(minecraft, line) <= maxWidth) {
            out.add(line);
            return;
        }

        List<String> words = tokenizeLegacyWords(line);
        if (words.isEmpty()) {
            out.add(line);
            return;
        }

        StringBuilder current = new StringBuilder();
        String carry = "";

        for (String word : words) {
            String wordForLine = current.isEmpty() && !carry.isEmpty() ? carry + word : word;
            String candidate = current.isEmpty() ? wordForLine : current + " " + word;

            // The check is skipped while the line is empty, so a single word wider than maxWidth
            // becomes its own line and is never split.
            if (!current.isEmpty() && visibleWidth(minecraft, candidate) > maxWidth) {
                out.add(current.toString());
                // E.g. words [aa, bb, cc] where "aa bb cc" is too wide: "aa bb" is emitted, and
                // the next line starts as the carried codes plus "cc".
                carry = legacyStateAfter(current.toString());
                current.setLength(0);
                current.append(carry.isEmpty() ? word : carry + word);
                continue;
            }

            current.setLength(0);
            current.append(candidate);
        }

        if (!current.isEmpty()) {
            out.add(current.toString());
        }
    }

    /**
     * Width is measured on the parsed component so section codes themselves take no space.
     */
    private static int visibleWidth(Minecraft minecraft, String legacyText) {
        return minecraft.font.width(parseLegacyComponent(legacyText));
    }

    /**
     * Splits on whitespace while keeping each section sign glued to its code character; codes seen
     * before a word's first visible character stay at the start of that word, and codes after the
     * last word are dropped.
     */
    private static List<String> tokenizeLegacyWords(String line) {
        List<String> words = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        boolean hasVisible = false;

        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            // A section sign with no following character is kept as an ordinary visible character.
            if (c == '§' && i + 1 < line.length()) {
                current.append(c).append(line.charAt(++i));
                continue;
            }

            if (Character.isWhitespace(c)) {
                if (hasVisible) {
                    words.add(current.toString());
                    current.setLength(0);
                    hasVisible = false;
                }
                continue;
            }

            current.append(c);
            hasVisible = true;
        }

        if (hasVisible) {
            words.add(current.toString());
        }

        return words;
    }

    /**
     * Replays the codes in a string to get the style still active at its end; "§c§l§oX" gives
     * "§c§l§o", while "§l§cX" gives "§c" because a colour clears earlier formats.
     */
    private static String legacyStateAfter(String raw) {
        String color = "";
        List<Character> formats = new ArrayList<>();

        for (int i = 0; i < raw.length(); i++) {
            char c = raw.charAt(i);
            if (c == '§' && i + 1 < raw.length()) {
                char code = Character.toLowerCase(raw.charAt(++i));
                // A reset clears both colour and formats; k to o formats are kept once each in
                // first-seen order, and other codes are ignored.
                if (code == 'r') {
                    color = "";
                    formats.clear();
                } else if ((code >= '0' && code <= '9') || (code >= 'a' && code <= 'f')) {
                    color = "§" + code;
                    formats.clear();
                } else if (code >= 'k' && code <= 'o' && !formats.contains(code)) {
                    formats.add(code);
                }
            }
        }

        StringBuilder out = new StringBuilder(color);
        for (char format : formats) {
            out.append('§').append(format);
        }
        return out.toString();
    }

    /**
     * Splits the text at each section code into literal segments, each appended with the style
     * built up so far.
     */
    private static Component parseLegacyComponent(String text) {
        MutableComponent root = Component.empty();
        if (text == null || text.isEmpty()) {
            return root;
        }

        StringBuilder segment = new StringBuilder();
        Style style = Style.EMPTY;

        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '§' && i + 1 < text.length()) {
                appendSegment(root, segment, style);
                // The code character is consumed either way, so an unknown code simply disappears
                // from the displayed text.
                char code = Character.toLowerCase(text.charAt(++i));
                style = applyLegacyCode(style, code);
                continue;
            }
            segment.append(c);
        }

        appendSegment(root, segment, style);
        return root;
    }

    /**
     * Empty segments are skipped so back-to-back codes add no empty children; the builder is
     * cleared for reuse.
     */
    private static void appendSegment(MutableComponent root, StringBuilder segment, Style style) {
        if (segment.isEmpty()) {
            return;
        }
        root.append(Component.literal(segment.toString()).withStyle(style));
        segment.setLength(0);
    }

    /**
     * Codes ChatFormatting does not know leave the style unchanged, and a reset returns to the
     * empty style instead of being layered on.
     */
    private static Style applyLegacyCode(Style current, char code) {
        ChatFormatting format = ChatFormatting.getByCode(code);
        if (format == null) {
            return current;
        }
        if (format == ChatFormatting.RESET) {
            return Style.EMPTY;
        }
        return current.applyLegacyFormat(format);
    }

    /**
     * Immutable snapshot of everything the renderer needs; a new instance is built for each
     * payload rather than changing fields.
     */
    private static final class OverlayState {
        final boolean visible;
        final int xOffset;
        final int yOffset;
        final int lineSpacing;
        final String anchor;
        final int scalePercent;
        final String alignment;
        final boolean background;
        final int backgroundOpacity;
        final boolean shadow;
        final long updatedAt;
        final List<String> lines;

        private OverlayState(boolean visible, int xOffset, int yOffset, int lineSpacing, String anchor, int scalePercent,
                             String alignment, boolean background, int backgroundOpacity, boolean shadow, List<String> lines) {
            this.visible = visible;
            this.xOffset = xOffset;
            this.yOffset = yOffset;
            this.lineSpacing = lineSpacing;
            this.anchor = anchor;
            this.scalePercent = scalePercent;
            this.alignment = alignment;
            this.background = background;
            this.backgroundOpacity = backgroundOpacity;
            this.shadow = shadow;
            this.updatedAt = System.currentTimeMillis();
            this.lines = lines;
        }

        static OverlayState clear() {
            // Defaults match the fallbacks decode uses, but with visible false and no lines, so
            // renderOverlay returns at once.
            return new OverlayState(false, 0, 0, 11, "hotbar", 100, "left", false, 40, true, List.of());
        }

        /**
         * Format is a meta block followed by escaped text lines, all separated by '|'.
         */
        static OverlayState decode(String encoded) {
            // fast reject
            if (encoded == null || encoded.isBlank() || encoded.equals("clear")) return clear();

            // split on every '|' (meta|line|line...)
            String[] parts = encoded.split("\\|");
            // String.split drops trailing empty parts, so "meta|" yields only the meta part and
            // falls through to clear().
            if (parts.length == 0) return clear();

            // meta part: x;y;spacing;anchor;scalePercent;align;bg;bgOpacity;shadow
            String meta = parts[0];
            // The -1 limit keeps empty fields, so ";;5" still puts 5 in the spacing slot and the
            // blank slots keep their defaults.
            String[] m = meta.split(";", -1); // keep empty fields

            int xOffset = 0;
            int yOffset = 0;
            int lineSpacing = 11;
            String anchor = "hotbar";
            int scalePercent = 100;
            String align = "left";
            boolean background = false;
            int backgroundOpacity = 40;
            boolean shadow = true;

            // Fields are read in order, so the first malformed number stops parsing: earlier
            // fields keep their values and every later one stays at its default.
            try {
                if (m.length > 0 && !m[0].isBlank()) xOffset = Integer.parseInt(m[0].trim());
                if (m.length > 1 && !m[1].isBlank()) yOffset = Integer.parseInt(m[1].trim());
                if (m.length > 2 && !m[2].isBlank()) lineSpacing = Integer.parseInt(m[2].trim());
                if (m.length > 3 && !m[3].isBlank()) anchor = m[3].trim();
                if (m.length > 4 && !m[4].isBlank()) scalePercent = Integer.parseInt(m[4].trim());
                if (m.length > 5 && !m[5].isBlank()) align = m[5].trim();
                // Only the exact text "1" turns background or shadow on; any other non-blank value
                // turns it off.
                if (m.length > 6 && !m[6].isBlank()) background = m[6].trim().equals("1");
                if (m.length > 7 && !m[7].isBlank()) backgroundOpacity = Integer.parseInt(m[7].trim());
                if (m.length > 8 && !m[8].isBlank()) shadow = m[8].trim().equals("1");
            } catch (RuntimeException ignored) {
            }

            // Scale ends up between 50 and 200 and opacity between 0 and 100; offsets and spacing
            // are not limited here.
            scalePercent = Math.max(50, Math.min(200, scalePercent));
            backgroundOpacity = Math.max(0, Math.min(100, backgroundOpacity));

            // decode lines (single-pass unescape)
            List<String> lines = new ArrayList<>();
            // Index 0 is the meta block, so text lines start at 1; lines that are blank after
            // unescaping are dropped.
            for (int i = 1; i < parts.length; i++) {
                String raw = unescape(parts[i]);
                if (!raw.isBlank()) lines.add(raw);
            }
            if (lines.isEmpty()) return clear();

            return new OverlayState(true, xOffset, yOffset, lineSpacing, anchor, scalePercent, align, background, backgroundOpacity, shadow, lines);
        }

        // single-pass unescape: \p -> |, \s -> ;, everything after backslash literal
        private static String unescape(String s) {
            // E.g. "a\pb\sc" becomes "a|b;c" and "\\" becomes a single backslash.
            StringBuilder out = new StringBuilder();
            boolean esc = false;
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                if (esc) {
                    if (c == 'p') out.append('|');
                    else if (c == 's') out.append(';');
                    else out.append(c);
                    esc = false;
                } else if (c == '\\') {
                    esc = true;
                } else {
                    out.append(c);
                }
            }
            // A lone backslash at the end has nothing to escape and is kept as is.
            if (esc) out.append('\\');
            return out.toString();
        }
    }
}
