package com.zalralor;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;

import org.joml.Matrix3x2fStack;

public final class ZalraLorConfigScreen extends Screen {
    private int page = 0;
    private int overlayPreviewTop = 238;

    // Page content and scroll state
    private final List<AbstractWidget> contentWidgets = new ArrayList<>();
    private int scroll = 0;
    private int maxScroll = 0;

    private boolean debugMode;
    private boolean debugLogEvents;
    private boolean debugLogViewerStateChanges;
    private boolean debugLogTargetStateChanges;
    private boolean debugLogAttributeWrites;
    private boolean debugLogActionBarText;
    private boolean debugLogViewerRefreshes;
    private boolean hideF3Coordinates;
    private boolean checkBothHands;
    private boolean useShortDirections;
    private boolean clearActionbar;
    private boolean sendDeathReminderOnJoin;
    private boolean updateActionBarOnMove;
    private int coordinateDecimals;
    private long updateTicks;

    private int overlayXOffset;
    private int overlayYOffset;
    private int overlayLineSpacing;
    private String overlayAnchor;
    private int overlayScalePercent;
    private String overlayAlignment;
    private boolean overlayBackground;
    private int overlayBackgroundOpacity;
    private boolean overlayShadow;

    private boolean compassEnabled;
    private boolean compassUseLodestoneTarget;
    private boolean compassLodestoneWaypoint;
    private boolean compassShowBrokenLodestoneLastKnown;
    private String compassFormatPreset;

    private boolean showCoordinates;
    private boolean showBiome;
    private boolean showDirection;
    private boolean showTimeOfDay;
    private boolean showCompassWorld;

    private String recoveryFormatPreset;
    private String compassCustomFormat = "";
    private String recoveryCustomFormat = "";

    private EditBox compassFormatBox;
    private EditBox recoveryFormatBox;

    private boolean dualEnabled;
    private boolean dualShowCompass;
    private boolean dualShowRecovery;

    private boolean locatorRefreshAllViewersOnTargetChange;

    private void drawOverlayPreview(GuiGraphicsExtractor g, int px, int py, int pw, int ph, boolean en) {
        g.fill(px, py, px + pw, py + ph, 0x55101820);
        g.fill(px, py, px + pw, py + 1, 0x66FFFFFF);
        g.fill(px, py + ph - 1, px + pw, py + ph, 0x66FFFFFF);
        g.fill(px, py, px + 1, py + ph, 0x66FFFFFF);
        g.fill(px + pw - 1, py, px + pw, py + ph, 0x66FFFFFF);
        String[] lines = previewLines(en);
        double scale = Math.max(0.5, overlayScalePercent / 100.0);
        int spacing = Math.max(8, overlayLineSpacing);
        int lineH = 9;
        int[] w = new int[lines.length];
        int maxW = 0;
        for (int i = 0; i < lines.length; i++) {
            w[i] = strWidth(lines[i]);
            if (w[i] > maxW) maxW = w[i];
        }
        int blockH = (lines.length - 1) * spacing + lineH;
        int padX = 6, padY = 5, accent = 2;
        int cardW = maxW + padX * 2;
        int cardH = blockH + padY * 2;
        int sCardW = (int) (cardW * scale);
        int sCardH = (int) (cardH * scale);
        int innerX = px + 8;
        int innerY = py + 8;
        int innerW = pw - 16;
        int innerH = ph - 16;
        String anc = overlayAnchor == null ? "hotbar" : overlayAnchor;
        int cardX;
        if (anc.contains("left")) cardX = innerX;
        else if (anc.contains("right")) cardX = innerX + innerW - sCardW;
        else cardX = innerX + (innerW - sCardW) / 2;
        int cardY;
        if (anc.startsWith("top")) cardY = innerY;
        else if (anc.equals("center") || anc.contains("middle")) cardY = innerY + (innerH - sCardH) / 2;
        else cardY = innerY + innerH - sCardH;
        cardX += overlayXOffset;
        cardY += overlayYOffset;
        Matrix3x2fStack pose = g.pose();
        pose.pushMatrix();
        pose.translate(cardX, cardY);
        pose.scale((float) scale, (float) scale);
        int frame = 0x66FFFFFF;
        if (overlayBackground) {
            int bgAlpha = Math.max(0, Math.min(255, overlayBackgroundOpacity * 255 / 100));
            g.fill(0, 0, cardW, cardH, bgAlpha << 24);
            g.fill(0, 0, cardW, 1, 0x18FFFFFF);
            g.fill(0, 0, cardW, 1, frame);
            g.fill(0, cardH - 1, cardW, cardH, frame);
            g.fill(0, 0, 1, cardH, frame);
            g.fill(cardW - 1, 0, cardW, cardH, frame);
            g.fill(0, 0, accent, cardH, 0xFF4FC3F7);
        }
        String align = overlayAlignment == null ? "left" : overlayAlignment;
        for (int i = 0; i < lines.length; i++) {
            int tx;
            if (align.equals("center")) tx = padX + (maxW - w[i]) / 2;
            else if (align.equals("right")) tx = padX + (maxW - w[i]);
            else tx = padX;
            g.text(font, legacy(lines[i]), tx, padY + i * spacing, 0xFFFFFFFF, overlayShadow);
        }
        pose.popMatrix();
    }

    /** Convert § colour codes into styled text. */
    private Component legacy(String s) {
        MutableComponent root = Component.empty();
        StringBuilder buf = new StringBuilder();
        Style style = Style.EMPTY;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            ChatFormatting fmt;
            if (c == '§' && i + 1 < s.length()
                    && (fmt = ChatFormatting.getByCode(Character.toLowerCase(s.charAt(i + 1)))) != null) {
                if (buf.length() > 0) {
                    root.append(Component.literal(buf.toString()).setStyle(style));
                    buf.setLength(0);
                }
                if (fmt == ChatFormatting.RESET) style = Style.EMPTY;
                else if (fmt.isColor()) style = Style.EMPTY.withColor(fmt);
                else style = style.applyFormat(fmt);
                i++;
            } else {
                buf.append(c);
            }
        }
        if (buf.length() > 0) root.append(Component.literal(buf.toString()).setStyle(style));
        return root;
    }

    /** Mouse-wheel scrolls the long settings pages. */
    @Override
    public boolean mouseScrolled(double mx, double my, double scrollX, double scrollY) {
        if (maxScroll > 0) {
            int ns = (int) Math.max(0, Math.min(maxScroll, scroll - scrollY * 20));
            if (ns != scroll) {
                scroll = ns;
                init();
            }
            return true;
        }
        return super.mouseScrolled(mx, my, scrollX, scrollY);
    }

    private void addTabs(int x, int y, int fullW) {
        // Tabs in rows of five, evenly sized.
        int[] order = {0, 1, 2, 3, 4,
                5, 6, 8, 7};
        String[] keys = {"tab.general", "tab.compasses", "tab.recovery", "tab.clock", "tab.overlay",
                "tab.format", "tab.locator", "tab.advanced", "tab.profiles"};
        int cols = 5;
        int gap = 3;
        int rowH = 16;
        int tabW = (fullW - gap * (cols - 1)) / cols;
        int stepX = tabW + gap;
        for (int i = 0; i < order.length; i++) {
            int col = i % cols;
            int row = i / cols;
            addTabButton(x + col * stepX, y + row * (rowH + 3), tabW, rowH, order[i], keys[i]);
        }
    }

    private void addTabButton(int x, int y, int w, int h, int tabIndex, String key) {
        addRenderableWidget(new StyledButton(x, y, w, h, text(key), () -> {
            page = tabIndex;
            scroll = 0;
            init();
        }).asTab(page == tabIndex));
    }

    private void initGeneral(int leftX, int rightX, int y, int w, int h) {
        addSectionHeader(leftX, y, w * 2 + 12, h, tr("section.general"));
        y += 24;
        addValueBtn(leftX, y, w, h, "label.language", languageName(), this::cycleLanguage);
        addValueBtn(rightX, y, w, h, "label.update_ticks", updateTicks + "t", this::cycleUpdateTicks);
        y += 24;
        addToggle(leftX, y, w, h, "label.check_both_hands", checkBothHands, () -> checkBothHands = !checkBothHands);
        addToggle(rightX, y, w, h, "label.short_directions", useShortDirections, () -> useShortDirections = !useShortDirections);
        y += 24;
        addToggle(leftX, y, w, h, "label.clear_actionbar", clearActionbar, () -> clearActionbar = !clearActionbar);
        addToggle(rightX, y, w, h, "label.death_reminder", sendDeathReminderOnJoin, () -> sendDeathReminderOnJoin = !sendDeathReminderOnJoin);
        y += 24;
        addToggle(leftX, y, w, h, "label.update_move", updateActionBarOnMove, () -> updateActionBarOnMove = !updateActionBarOnMove);
        addValueBtn(rightX, y, w, h, "label.coordinate_decimals", String.valueOf(coordinateDecimals), this::cycleCoordinateDecimals);
        y += 24;
        addValueBtn(leftX, y, w, h, "label.message_output", messageOutputName(), this::cycleMessageOutput);
        y += 28;
        addPreview(leftX, y, w * 2 + 12, h, Component.literal(tr("hint.auto_language")));
    }

    private void initOverlay(int leftX, int rightX, int y, int w, int h) {
        addSectionHeader(leftX, y, w * 2 + 12, h, tr("section.overlay"));
        y += 24;
        addValueBtn(leftX, y, w, h, "label.message_output", messageOutputName(), this::cycleMessageOutput);
        addValueBtn(rightX, y, w, h, "label.overlay_anchor", overlayAnchorName(), this::cycleOverlayAnchor);
        y += 24;
        addSlider(leftX, y, w, h, "label.overlay_scale", overlayScalePercent, 50, 200, 5, v -> overlayScalePercent = v, v -> v + "%");
        addValueBtn(rightX, y, w, h, "label.overlay_alignment", overlayAlignmentName(), this::cycleOverlayAlignment);
        y += 24;
        addSlider(leftX, y, w, h, "label.overlay_x", overlayXOffset, -40, 40, 1, v -> overlayXOffset = v, String::valueOf);
        addSlider(rightX, y, w, h, "label.overlay_position", overlayYOffset, -40, 40, 1, v -> overlayYOffset = v, String::valueOf);
        y += 24;
        addSlider(leftX, y, w, h, "label.overlay_spacing", overlayLineSpacing, 8, 16, 1, v -> overlayLineSpacing = v, String::valueOf);
        addToggle(rightX, y, w, h, "label.overlay_shadow", overlayShadow, () -> overlayShadow = !overlayShadow);
        y += 24;
        addToggle(leftX, y, w, h, "label.overlay_background", overlayBackground, () -> overlayBackground = !overlayBackground);
        addSlider(rightX, y, w, h, "label.overlay_bg_opacity", overlayBackgroundOpacity, 0, 100, 5, v -> overlayBackgroundOpacity = v, v -> v + "%");
        y += 24;
        addValueBtn(leftX, y, w, h, "label.preview_subject", previewSubjectName(), this::cyclePreviewSubject);
        overlayPreviewTop = y + 24 + 10;
    }

    private void initCompasses(int leftX, int rightX, int y, int w, int h) {
        addSectionHeader(leftX, y, w * 2 + 12, h, tr("section.compasses"));
        y += 24;
        addToggle(leftX, y, w, h, "label.normal_compass", compassEnabled, () -> compassEnabled = !compassEnabled);
        addToggle(rightX, y, w, h, "label.lodestone_target", compassUseLodestoneTarget, () -> compassUseLodestoneTarget = !compassUseLodestoneTarget);
        y += 24;
        addToggle(leftX, y, w, h, "label.keep_lodestone_coords", compassShowBrokenLodestoneLastKnown, () -> compassShowBrokenLodestoneLastKnown = !compassShowBrokenLodestoneLastKnown);
        addServerToggle(rightX, y, w, h, "label.lodestone_locator_bar", compassLodestoneWaypoint, () -> compassLodestoneWaypoint = !compassLodestoneWaypoint);
        y += 28;
        addSectionHeader(leftX, y, w * 2 + 12, h, tr("section.compass_display"));
        y += 24;
        addToggle(leftX, y, w, h, "label.show_coordinates", showCoordinates, () -> showCoordinates = !showCoordinates);
        addToggle(rightX, y, w, h, "label.show_biome", showBiome, () -> showBiome = !showBiome);
        y += 24;
        addToggle(leftX, y, w, h, "label.show_direction", showDirection, () -> showDirection = !showDirection);
        addToggle(rightX, y, w, h, "label.show_world", showCompassWorld, () -> showCompassWorld = !showCompassWorld);
        y += 24;
        addToggle(leftX, y, w, h, "label.show_time", showTimeOfDay, () -> showTimeOfDay = !showTimeOfDay);
        y += 28;
        addPreview(leftX, y, w * 2 + 12, h, Component.literal(tr("hint.lodestone_order")));
    }

    private void initFormat(int leftX, int rightX, int y, int w, int h) {
        addSectionHeader(leftX, y, w * 2 + 12, h, tr("section.format"));
        y += 24;
        addValueBtn(leftX, y, w, h, "label.compass_preset", presetName(compassFormatPreset), this::cycleCompassFormatPreset);
        addValueBtn(rightX, y, w, h, "label.recovery_preset", presetName(recoveryFormatPreset), this::cycleRecoveryFormatPreset);
        y += 24;
        addValueBtn(leftX, y, w, h, "label.separator", separatorName(), this::cycleSeparator);
        addValueBtn(rightX, y, w, h, "label.dual_priority", dualPriorityName(), this::cycleDualPriority);
        y += 24;
        addToggle(leftX, y, w, h, "label.dual_mode", dualEnabled, () -> dualEnabled = !dualEnabled);
        y += 24;
        addToggle(leftX, y, w, h, "label.dual_show_compass", dualShowCompass, () -> dualShowCompass = !dualShowCompass);
        addToggle(rightX, y, w, h, "label.dual_show_recovery", dualShowRecovery, () -> dualShowRecovery = !dualShowRecovery);
        y += 26;
        // Custom templates; edits switch the preset to custom and are saved as they are typed.
        int full = w * 2 + 12;
        addSectionHeader(leftX, y, full, h, tr("label.compass_custom"));
        y += 19;
        compassFormatBox = new EditBox(font, leftX, y, full, 18, Component.literal(tr("label.compass_custom")));
        compassFormatBox.setMaxLength(256);
        compassFormatBox.setValue(compassCustomFormat == null ? "" : compassCustomFormat);
        compassFormatBox.setHint(Component.literal("{icon} {x} {y} {z} {direction} {world} {distance} {biome} {time}"));
        compassFormatBox.setResponder(sv -> {
            compassCustomFormat = sv;
            compassFormatPreset = "custom";
            markDirtyAndPersist();
        });
        contentWidgets.add(addRenderableWidget(compassFormatBox));
        y += 22;
        addSectionHeader(leftX, y, full, h, tr("label.recovery_custom"));
        y += 19;
        recoveryFormatBox = new EditBox(font, leftX, y, full, 18, Component.literal(tr("label.recovery_custom")));
        recoveryFormatBox.setMaxLength(256);
        recoveryFormatBox.setValue(recoveryCustomFormat == null ? "" : recoveryCustomFormat);
        recoveryFormatBox.setHint(Component.literal("{icon} {x} {y} {z} {world} {distance} {time}"));
        recoveryFormatBox.setResponder(sv -> {
            recoveryCustomFormat = sv;
            recoveryFormatPreset = "custom";
            markDirtyAndPersist();
        });
        contentWidgets.add(addRenderableWidget(recoveryFormatBox));
        y += 24;
        addPreview(leftX, y, full, h, Component.literal(tr("hint.format_custom")));
        y += 26;
        addPreview(leftX, y, full, h, Component.literal(tr("preview.compass_header") + ":  " + previewCompassText()));
        y += 18;
        addPreview(leftX, y, full, h, Component.literal(tr("preview.recovery_header") + ":  " + previewRecoveryText()));
    }

    private void initProfiles(int leftX, int rightX, int y, int w, int h) {
        addSectionHeader(leftX, y, w * 2 + 12, h, tr("section.profiles"));
        y += 24;
        addValueBtn(leftX, y, w, h, "label.profile_slot", profileName(), this::cycleProfileSlot);
        addValueBtn(rightX, y, w, h, "label.profile_state", profileState(), this::noop);
        y += 24;
        addActionBtn(leftX, y, w, h, text("button.save_profile"), this::saveProfileSlot);
        addActionBtn(rightX, y, w, h, text("button.load_profile"), this::loadProfileSlot);
        y += 24;
        addActionBtn(leftX, y, w, h, text("button.export_config"), this::exportConfigToClipboard);
        addActionBtn(rightX, y, w, h, text("button.import_config"), this::importConfigFromClipboard);
        y += 28;
        addPreview(leftX, y, w * 2 + 12, h, Component.literal(tr("hint.profile_usage")));
    }

    private void initAdvanced(int leftX, int rightX, int y, int w, int h) {
        addSectionHeader(leftX, y, w * 2 + 12, h, tr("section.f3"));
        y += 24;
        addServerToggle(leftX, y, w, h, "label.hide_f3", hideF3Coordinates, () -> hideF3Coordinates = !hideF3Coordinates);
        addPreview(rightX, y, w, h, Component.literal(tr("hint.f3")));
        y += 28;
        addSectionHeader(leftX, y, w * 2 + 12, h, tr("section.advanced"));
        y += 24;
        addServerToggle(leftX, y, w, h, "label.refresh_on_change", locatorRefreshAllViewersOnTargetChange,
                () -> locatorRefreshAllViewersOnTargetChange = !locatorRefreshAllViewersOnTargetChange);
        y += 28;
        addSectionHeader(leftX, y, w * 2 + 12, h, tr("section.debug"));
        y += 24;
        addToggle(leftX, y, w, h, "label.debug_mode", debugMode, () -> debugMode = !debugMode);
        addToggle(rightX, y, w, h, "label.debug_events", debugLogEvents, () -> debugLogEvents = !debugLogEvents);
        y += 24;
        addToggle(leftX, y, w, h, "label.debug_viewer_state", debugLogViewerStateChanges, () -> debugLogViewerStateChanges = !debugLogViewerStateChanges);
        addToggle(rightX, y, w, h, "label.debug_target_state", debugLogTargetStateChanges, () -> debugLogTargetStateChanges = !debugLogTargetStateChanges);
        y += 24;
        addToggle(leftX, y, w, h, "label.debug_attribute", debugLogAttributeWrites, () -> debugLogAttributeWrites = !debugLogAttributeWrites);
        addToggle(rightX, y, w, h, "label.debug_actionbar", debugLogActionBarText, () -> debugLogActionBarText = !debugLogActionBarText);
        y += 24;
        addToggle(leftX, y, w, h, "label.debug_refreshes", debugLogViewerRefreshes, () -> debugLogViewerRefreshes = !debugLogViewerRefreshes);
        y += 28;
        addPreview(leftX, y, w * 2 + 12, h, Component.literal(tr("hint.advanced")));
    }

}
