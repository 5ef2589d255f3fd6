/*
 * Client side of the overlay. It swaps each received payload into an immutable OverlayState and
 * draws that state every frame as a HUD layer. Lines may contain legacy section-sign formatting
 * codes. They are word-wrapped to the space right of the hotbar, with any active colour and format
 * codes carried onto continuation lines, and then turned into styled Components. The encoded form
 * is "x;y;spacing|line|line...", using backslash escapes for the separators; "clear", blank input,
 * or input with no non-blank lines hides the overlay.
 */
package com.zalralor;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.minecraft.ChatFormatting;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.Identifier;

public final class ZalraLorClient implements ClientModInitializer {
    /**
     * Replaced as a whole and never mutated, so a reader always sees one complete snapshot.
     */
    private static volatile OverlayState state = OverlayState.clear();

    @Override
    public void onInitializeClient() {
        ClientPlayNetworking.registerGlobalReceiver(
                ZalraLorOverlayPayload.TYPE,
                (payload, context) -> context.client().execute(() -> state = OverlayState.decode(payload.encoded()))
        );

        // Attached before the vanilla chat layer, so chat draws on top of the overlay.
        HudElementRegistry.attachElementBefore(
                VanillaHudElements.CHAT,
                Identifier.fromNamespaceAndPath(ZalraLorFabric.MOD_ID, "compass_overlay_text"),
                ZalraLorClient::renderOverlay
        );
    }

    private static void renderOverlay(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        // Read once into a local so the whole frame uses a single state even if a new payload
        // arrives.
        OverlayState current = state;
        if (!current.visible || current.lines.isEmpty()) {
            return;
        }

        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft == null || minecraft.options.hideGui || minecraft.font == null) {
            return;
        }

        int screenWidth = minecraft.getWindow().getGuiScaledWidth();
        int screenHeight = minecraft.getWindow().getGuiScaledHeight();

        // Place text to the right of the hotbar by default.
        int hotbarRight = (screenWidth / 2) + 91;
        // Example with a scaled width of 320: hotbarRight is 251, so x = 257 + xOffset, clamped to
        // [4, 312]. availableWidth is then max(40, 320 - 257 - 6) = 57.
        int x = Math.max(4, Math.min(screenWidth - 8, hotbarRight + 6 + current.xOffset));
        int availableWidth = Math.max(40, screenWidth - x - 6);

        List<String> lines = fitLinesToWidth(minecraft, current.lines, availableWidth);
        if (lines.isEmpty()) {
            return;
        }

        // The spacing is floored at 1, so a zero or negative value still stacks lines downward.
        // With 3 lines at spacing 11, totalHeight is 22; with height 240 and yOffset 0, startY =
        // 206 - 11 = 195.
        int totalHeight = ((lines.size() - 1) * Math.max(1, current.lineSpacing));
        // Anchor block near the hotbar row and center it vertically around that point.
        int startY = (screenHeight - 34) + current.yOffset - (totalHeight / 2);
        // Only the top is clamped; a tall block can still run past the bottom edge.
        startY = Math.max(4, startY);

        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i);
            int y = startY + (i * Math.max(1, current.lineSpacing));
            // Opaque white is only the base colour; colour codes in the parsed component override
            // it per segment.
            graphics.text(minecraft.font, parseLegacyComponent(line), x, y, 0xFFFFFFFF, true);
        }
    }

    /**
     * Trims each line, skips null and blank ones, and never wraps narrower than 20 pixels.
     */
    private static List<String> fitLinesToWidth(Minecraft minecraft, List<String> sourceLines, int maxWidth) {
        List<String> out = new ArrayList<>();
        if (minecraft == null || minecraft.font == null || sourceLines == null || sourceLines.isEmpty()) {
            return out;
        }

        int safeWidth = Math.max(20, maxWidth);
        for (String rawLine : sourceLines) {
            if (rawLine == null) {
                continue;
            }
            String line = rawLine.trim();
            if (line.isEmpty()) {
                continue;
            }
            appendWrappedLegacyLine(minecraft, out, line, safeWidth);
        }
        return out;
    }

    /**
     * Greedy word wrap measured on rendered width, so formatting codes take no space. A line that
     * already fits is kept as is, including its inner spacing. A single word wider than maxWidth
     * is never split and stays alone on its own line.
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
            String candidate = current.isEmpty() ? wordForLine : (current + " " + word);

            // A break happens only when the line being built is non-empty, so the first word of
            // each line is always accepted.
            if (!current.isEmpty() && visibleWidth(minecraft, candidate) > maxWidth) {
                out.add(current.toString());
                // Replays the emitted line's codes, so the next line starts in the same colour.
                // For example, "§aone two" broken after "one" continues as "§atwo".
                carry = legacyStateAfter(current.toString());
                current.setLength(0);
                current.append(carry.isEmpty() ? word : (carry + word));
                continue;
            }

            current.setLength(0);
            current.append(candidate);
        }

        if (!current.isEmpty()) {
            out.add(current.toString());
        }
    }

    private static int visibleWidth(Minecraft minecraft, String legacyText) {
        return minecraft.font.width(parseLegacyComponent(legacyText));
    }

    /**
     * Splits on whitespace while keeping each two-character code pair whole. Codes seen before any
     * visible character stay pending and attach to the next word, so "§a §lhi" yields the single
     * word "§a§lhi". A lone trailing § counts as a visible character.
     */
    private static List<String> tokenizeLegacyWords(String line) {
        List<String> words = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        boolean hasVisible = false;

        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (c == '§' && i + 1 < line.length()) {
                current.append(c).append(line.charAt(i + 1));
                i++;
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
     * Computes the formatting still active at the end of raw. A colour code clears earlier format
     * codes, r clears everything, and k to o accumulate without duplicates. Example: "§ab§lc§nd"
     * gives "§a§l§n".
     */
    private static String legacyStateAfter(String raw) {
        String color = "";
        List<Character> formats = new ArrayList<>();

        for (int i = 0; i < raw.length(); i++) {
            char c = raw.charAt(i);
            if (c != '§' || i + 1 >= raw.length()) {
                continue;
            }
            // Lowercased, so upper- and lower-case codes behave the same and the carried prefix is
            // always lowercase.
            char code = Character.toLowerCase(raw.charAt(i + 1));
            i++;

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

        StringBuilder out = new StringBuilder(color);
        for (char format : formats) {
            out.append('§').append(format);
        }
        return out.toString();
    }

    /**
     * Each code pair closes the current text run and changes the style for the text that follows.
     * The pair is consumed even when the code is unknown, and a trailing lone § is kept as literal
     * text.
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
                char code = Character.toLowerCase(text.charAt(i + 1));
                style = applyLegacyCode(style, code);
                i++;
                continue;
            }
            segment.append(c);
        }

        appendSegment(root, segment, style);
        return root;
    }

    private static void appendSegment(MutableComponent root, StringBuilder segment, Style style) {
        if (segment.isEmpty()) {
            return;
        }
        root.append(Component.literal(segment.toString()).withStyle(style));
        segment.setLength(0);
    }

    /**
     * An unknown code leaves the style unchanged, and reset starts again from an empty style
     * instead of layering on top.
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
     * Immutable snapshot of one decoded payload; updatedAt records when it was built.
     */
    private static final class OverlayState {
        final boolean visible;
        final int xOffset;
        final int yOffset;
        final int lineSpacing;
        final long updatedAt;
        final List<String> lines;

        private OverlayState(boolean visible, int xOffset, int yOffset, int lineSpacing, List<String> lines) {
            this.visible = visible;
            this.xOffset = xOffset;
            this.yOffset = yOffset;
            this.lineSpacing = lineSpacing;
            this.lines = lines;
            this.updatedAt = System.currentTimeMillis();
        }

        static OverlayState clear() {
            // Uses spacing 11, the same default that decode falls back to.
            return new OverlayState(false, 0, 0, 11, List.of());
        }

        static OverlayState decode(String encoded) {
            if (encoded == null || encoded.isBlank() || encoded.equals("clear")) {
                return clear();
            }

            // Literal pipes inside lines arrive escaped as "\p", so only real separators split
            // here. Trailing empty parts are dropped by split.
            String[] parts = encoded.split("\\|");
            if (parts.length == 0) {
                return clear();
            }

            // The -1 limit keeps empty fields. Parsing stops at the first bad field, so "5;x;9"
            // gives x=5, with y=0 and spacing 11 left at their defaults.
            String[] head = parts[0].split(";", -1);
            int x = 0;
            int y = 0;
            int spacing = 11;
            try {
                if (head.length > 0) {
                    x = Integer.parseInt(head[0]);
                }
                if (head.length > 1) {
                    y = Integer.parseInt(head[1]);
                }
                if (head.length > 2) {
                    spacing = Integer.parseInt(head[2]);
                }
            } catch (RuntimeException ignored) {
            }

            List<String> lines = new ArrayList<>();
            for (int i = 1; i < parts.length; i++) {
                String line = unescape(parts[i]);
                if (!line.isBlank()) {
                    lines.add(line);
                }
            }

            // A header with no non-blank lines hides the overlay instead of showing an empty
            // block.
            return lines.isEmpty() ? clear() : new OverlayState(true, x, y, spacing, lines);
        }

        /**
         * "\p" becomes "|", "\s" becomes ";", a backslash before any other character yields that
         * character, and a dangling final backslash is kept.
         */
        private static String unescape(String text) {
            StringBuilder out = new StringBuilder();
            boolean escape = false;
            for (int i = 0; i < text.length(); i++) {
                char c = text.charAt(i);
                if (escape) {
                    if (c == 'p') out.append('|');
                    else if (c == 's') out.append(';');
                    else out.append(c);
                    escape = false;
                } else if (c == '\\') {
                    escape = true;
                } else {
                    out.append(c);
                }
            }
            if (escape) out.append('\\');
            return out.toString();
        }
    }
}
