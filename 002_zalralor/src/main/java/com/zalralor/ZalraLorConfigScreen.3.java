package com.zalralor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.IntConsumer;
import java.util.function.IntFunction;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.InputWithModifiers;
import net.minecraft.network.chat.Component;

public final class ZalraLorConfigScreen extends Screen {
    // Per-element hover/toggle lerp state (time-based, so it's framerate independent), keyed by a
    // stable per-widget id.
    private final Map<String, Float> animValues = new HashMap<>();
    private float animDt = 0.0F;
    // Section headers and preview lines owned directly by the screen rather than registered
    // as widgets.
    private final List<GuiLabel> guiLabels = new ArrayList<>();
    // Every widget that participates in tab content layout.
    private final List<AbstractWidget> contentWidgets = new ArrayList<>();
    private EditBox clockFormatBox;

    private boolean recoveryEnabled;
    private boolean recoveryKeepAfterDeath;
    private boolean showDeathWorld;
    private boolean showDeathTime;
    private boolean showDeathDistance;
    private boolean showDeathHeight;
    private boolean recoveryShowDirectionArrow;
    private boolean recoverySyncVanillaNeedle;
    private boolean recoveryLocatorWaypoint;

    private boolean clockEnabled;
    private boolean clockShowTime;
    private boolean clockShowDay;
    private boolean clockUse24Hour;
    private boolean clockShowWeather;
    private String clockFormatPreset = "default";
    private String clockCustomFormat = "";

    private boolean locatorEnabled;
    private boolean restoreLocatorBarGameruleOnDisable;
    private boolean forceLocatorBarGamerule;
    private long locatorEquipPulseDelay;
    private long locatorUnequipRestoreDelay;
    private long locatorUnequipFinalRefreshDelay;
    private long locatorRefreshAllViewersDelay;
    private boolean locatorHideBelowLowHealth;

    private void initRecovery(int leftX, int rightX, int y, int w, int h) {
        addSectionHeader(leftX, y, w * 2 + 12, h, tr("section.recovery"));
        y += 24;
        addToggle(leftX, y, w, h, "label.recovery_compass", recoveryEnabled,
                () -> recoveryEnabled = !recoveryEnabled);
        // Server-authoritative options: disabled when connected to a remote server,
        // togglable freely in singleplayer / on a local integrated server.
        addServerToggle(rightX, y, w, h, "label.keep_after_death", recoveryKeepAfterDeath,
                () -> recoveryKeepAfterDeath = !recoveryKeepAfterDeath);
        y += 24;
        addToggle(leftX, y, w, h, "label.recovery_arrow", recoveryShowDirectionArrow,
                () -> recoveryShowDirectionArrow = !recoveryShowDirectionArrow);
        addServerToggle(rightX, y, w, h, "label.recovery_waypoint", recoveryLocatorWaypoint,
                () -> recoveryLocatorWaypoint = !recoveryLocatorWaypoint);
        y += 24;
        addToggle(leftX, y, w, h, "label.sync_needle", recoverySyncVanillaNeedle,
                () -> recoverySyncVanillaNeedle = !recoverySyncVanillaNeedle);
        y += 28;
        addSectionHeader(leftX, y, w * 2 + 12, h, tr("section.death_info"));
        y += 24;
        addToggle(leftX, y, w, h, "label.show_death_world", showDeathWorld,
                () -> showDeathWorld = !showDeathWorld);
        addToggle(rightX, y, w, h, "label.show_death_time", showDeathTime,
                () -> showDeathTime = !showDeathTime);
        y += 24;
        addToggle(leftX, y, w, h, "label.show_death_distance", showDeathDistance,
                () -> showDeathDistance = !showDeathDistance);
        addToggle(rightX, y, w, h, "label.show_death_height", showDeathHeight,
                () -> showDeathHeight = !showDeathHeight);
        y += 28;
        addPreview(leftX, y, w * 2 + 12, h, Component.literal(tr("preview.recovery_header")));
        y += 20;
        addPreview(leftX, y, w * 2 + 12, h, Component.literal(previewRecoveryText()));
    }

    private void initClock(int leftX, int rightX, int y, int w, int h) {
        addSectionHeader(leftX, y, w * 2 + 12, h, tr("section.clock"));
        y += 24;
        addToggle(leftX, y, w, h, "label.clock_enabled", clockEnabled,
                () -> clockEnabled = !clockEnabled);
        addToggle(rightX, y, w, h, "label.clock_24h", clockUse24Hour,
                () -> clockUse24Hour = !clockUse24Hour);
        y += 24;
        addToggle(leftX, y, w, h, "label.clock_show_time", clockShowTime,
                () -> clockShowTime = !clockShowTime);
        addToggle(rightX, y, w, h, "label.clock_show_day", clockShowDay,
                () -> clockShowDay = !clockShowDay);
        y += 24;
        addToggle(leftX, y, w, h, "label.clock_weather", clockShowWeather,
                () -> clockShowWeather = !clockShowWeather);
        addToggle(rightX, y, w, h, "label.clock_custom_toggle", "custom".equals(clockFormatPreset),
                () -> clockFormatPreset = "custom".equals(clockFormatPreset) ? "default" : "custom");
        y += 26;
        addSectionHeader(leftX, y, w * 2 + 12, h, tr("label.clock_custom"));
        y += 19;
        clockFormatBox = new EditBox(font, leftX, y, w * 2 + 12, 18, Component.literal(tr("label.clock_custom")));
        clockFormatBox.setMaxLength(256);
        clockFormatBox.setValue(clockCustomFormat == null ? "" : clockCustomFormat);
        clockFormatBox.setHint(Component.literal("{icon} {time} {day} {weather}"));
        clockFormatBox.setResponder(text -> {
            clockCustomFormat = text;
            clockFormatPreset = "custom";
            markDirtyAndPersist();
        });
        contentWidgets.add(addRenderableWidget(clockFormatBox));
        y += 24;
        addPreview(leftX, y, w * 2 + 12, h, Component.literal(tr("hint.clock")));
    }

    private void initLocator(int leftX, int rightX, int y, int w, int h) {
        addSectionHeader(leftX, y, w * 2 + 12, h, tr("section.locator"));
        y += 24;
        addServerToggle(leftX, y, w, h, "label.locator_bar", locatorEnabled,
                () -> locatorEnabled = !locatorEnabled);
        addServerToggle(rightX, y, w, h, "label.hide_low_health", locatorHideBelowLowHealth,
                () -> locatorHideBelowLowHealth = !locatorHideBelowLowHealth);
        y += 24;
        addServerToggle(leftX, y, w, h, "label.force_gamerule", forceLocatorBarGamerule,
                () -> forceLocatorBarGamerule = !forceLocatorBarGamerule);
        addServerToggle(rightX, y, w, h, "label.restore_gamerule", restoreLocatorBarGameruleOnDisable,
                () -> restoreLocatorBarGameruleOnDisable = !restoreLocatorBarGameruleOnDisable);
        y += 24;
        addServerValueBtn(leftX, y, w, h, "label.range", rangeName(), this::cycleRange);
        addServerValueBtn(rightX, y, w, h, "label.target_requirement", targetRequirementName(),
                this::cycleRequirement);
        y += 24;
        addServerValueBtn(leftX, y, w, h, "label.disabled_worlds", disabledWorldsName(), this::cycleDisabledWorlds);
        y += 28;
        addSectionHeader(leftX, y, w * 2 + 12, h, tr("section.timings"));
        y += 24;
        addServerValueBtn(leftX, y, w, h, "label.equip_delay", locatorEquipPulseDelay + "t",
                () -> locatorEquipPulseDelay = cycleLong(locatorEquipPulseDelay, 1L, 2L, 5L, 10L));
        addServerValueBtn(rightX, y, w, h, "label.refresh_delay", locatorRefreshAllViewersDelay + "t",
                () -> locatorRefreshAllViewersDelay = cycleLong(locatorRefreshAllViewersDelay, 1L, 2L, 5L, 10L));
        y += 24;
        addServerValueBtn(leftX, y, w, h, "label.unequip_delay", locatorUnequipRestoreDelay + "t",
                () -> locatorUnequipRestoreDelay = cycleLong(locatorUnequipRestoreDelay, 1L, 2L, 5L, 10L));
        addServerValueBtn(rightX, y, w, h, "label.final_refresh_delay",
                locatorUnequipFinalRefreshDelay + "t",
                () -> locatorUnequipFinalRefreshDelay = cycleLong(locatorUnequipFinalRefreshDelay, 2L, 5L, 10L, 20L));
    }

    private void addSectionHeader(int x, int y, int w, int h, String text) {
        guiLabels.add(new GuiLabel(x, y, w, text, true));
    }

    private Runnable persisting(Runnable action) {
        return () -> {
            action.run();
            markDirtyAndPersist();
            // Rebuild the widgets so labels and values reflect the change.
            init();
        };
    }

    private void addToggle(int x, int y, int w, int h, String key, boolean state, Runnable action) {
        contentWidgets.add(addRenderableWidget(new StyledButton(x, y, w, h, Component.literal(tr(key)), persisting(action))
                .toggle(state)));
    }

    private void addValueBtn(int x, int y, int w, int h, String key, String value, Runnable action) {
        contentWidgets.add(addRenderableWidget(new StyledButton(x, y, w, h, Component.literal(tr(key)), persisting(action))
                .value(value)));
    }

    private void addActionBtn(int x, int y, int w, int h, Component label, Runnable action) {
        contentWidgets.add(addRenderableWidget(new StyledButton(x, y, w, h, label, persisting(action))
                .accent(0xFF6ED08A)));
    }

    private boolean serverLocked() {
        // Connected to a remote server -> server-authoritative options are locked.
        return minecraft != null && minecraft.level != null && !minecraft.hasSingleplayerServer();
    }

    private void addServerToggle(int x, int y, int w, int h, String key, boolean state, Runnable action) {
        if (serverLocked()) {
            StyledButton b = new StyledButton(x, y, w, h, Component.literal(tr(key)), () -> {})
                    .toggle(state).accent(0xFF6E7C8A);
            b.active = false;
            addRenderableWidget(b);
            contentWidgets.add(b);
        } else {
            addToggle(x, y, w, h, key, state, action);
        }
    }

    private void addServerValueBtn(int x, int y, int w, int h, String key, String value, Runnable action) {
        if (serverLocked()) {
            StyledButton b = new StyledButton(x, y, w, h, Component.literal(tr(key)), () -> {})
                    .value(value).accent(0xFF6E7C8A);
            b.active = false;
            addRenderableWidget(b);
            contentWidgets.add(b);
        } else {
            addValueBtn(x, y, w, h, key, value, action);
        }
    }

    private String stripCodes(String s) {
        return s == null ? "" : s.replaceAll("§.", "");
    }

    private int strWidth(String s) {
        return font.width(stripCodes(s));
    }

    private String trimToWidth(String s, int maxW) {
        if (s == null) {
            return "";
        }
        String plain = stripCodes(s);
        if (font.width(plain) <= maxW) {
            return plain;
        }
        int dotsW = font.width("…");
        return font.plainSubstrByWidth(plain, Math.max(0, maxW - dotsW)) + "…";
    }

    // Time-based exponential ease toward a target so hover/toggle interpolate smoothly and
    // framerate-independently.
    private float anim(String key, float target, float speed) {
        float cur = animValues.getOrDefault(key, target);
        float step = animDt * speed;
        if (step >= 1F || Math.abs(target - cur) < 0.002F) {
            cur = target;
        } else {
            cur += (target - cur) * step;
        }
        animValues.put(key, cur);
        return cur;
    }

    private static int lerpColor(int from, int to, float t) {
        if (t <= 0F) return from;
        if (t >= 1F) return to;
        int fa = from >>> 24 & 0xFF, fr = from >> 16 & 0xFF, fg = from >> 8 & 0xFF, fb = from & 0xFF;
        int ta = to >>> 24 & 0xFF, tr = to >> 16 & 0xFF, tg = to >> 8 & 0xFF, tb = to & 0xFF;
        int oa = (int) (fa + (ta - fa) * t);
        int orr = (int) (fr + (tr - fr) * t);
        int og = (int) (fg + (tg - fg) * t);
        int ob = (int) (fb + (tb - fb) * t);
        return oa << 24 | orr << 16 | og << 8 | ob;
    }

    private void drawString(GuiGraphicsExtractor graphics, String s, int x, int y, int color, boolean shadow) {
        graphics.text(font, Component.literal(s), x, y, color, shadow);
    }

    // Labels wider than their slot scroll horizontally as a marquee clipped to the slot;
    // labels that fit are drawn statically.
    private void drawScrollingLabel(GuiGraphicsExtractor graphics, String text, int x, int y, int availW, int color) {
        if (availW <= 0) {
            return;
        }
        String plain = stripCodes(text);
        int tw = font.width(plain);
        if (tw <= availW) {
            drawString(graphics, plain, x, y, color, false);
            return;
        }
        int gap = 26;
        int period = tw + gap;
        int offset = (int) ((System.currentTimeMillis() / 33L) % period);
        graphics.enableScissor(x, y - 2, x + availW, y + 10);
        drawString(graphics, plain, x - offset, y, color, false);
        drawString(graphics, plain, x - offset + period, y, color, false);
        graphics.disableScissor();
    }

    /**
     * Flat button for the config screen. Contents style is chosen by mode: tab, plain centered
     * label, value-style (label + right value), or toggle-style (label + knob).
     */
    private final class StyledButton extends AbstractButton {
        private final Runnable action;
        private String valueText;
        private int valueColor = 0xFFBFE6FF;
        private Boolean toggleState;
        private boolean tab;
        private boolean tabSelected;
        private int accentColor = 0xFF35506A;

        StyledButton(int x, int y, int w, int h, Component label, Runnable action) {
            super(x, y, w, h, label);
            this.action = action;
        }

        StyledButton value(String v) {
            this.valueText = v;
            return this;
        }

        StyledButton toggle(boolean state) {
            this.toggleState = state;
            return this;
        }

        StyledButton accent(int color) {
            this.accentColor = color;
            return this;
        }

        StyledButton asTab(boolean selected) {
            this.tab = true;
            this.tabSelected = selected;
            return this;
        }

        @Override
        public void onPress(InputWithModifiers input) {
            action.run();
        }

        @Override
        protected void updateWidgetNarration(NarrationElementOutput output) {
            defaultButtonNarrationText(output);
        }

        @Override
        protected void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
            int x = getX();
            int y = getY();
            int w = getWidth();
            int h = getHeight();
            boolean hovered = isHoveredOrFocused() && active;
            int pad = 7;
            int ty = y + (h - 8) / 2;
            String label = getMessage().getString();

            if (tab) {
                // Tab: background and text blend by hover and selection; selected tabs get an underline.
                float th = anim("t" + x + "_" + y, hovered ? 1F : 0F, 12F);
                float ts = anim("ts" + x + "_" + y, tabSelected ? 1F : 0F, 10F);
                int bg = lerpColor(lerpColor(0xFF131B25, 0xFF1B2735, th), 0xFF23344A, ts);
                graphics.fill(x, y, x + w, y + h, bg);
                graphics.fill(x, y, x + w, y + 1, 0x22ffffff); // faint top sheen
                graphics.fill(x, y + h - 1, x + w, y + h, 0x55000000);
                if (ts > 0.002F) {
                    int uw = Math.round(w * ts);
                    int ux = x + (w - uw) / 2;
                    graphics.fill(ux, y + h - 2, ux + uw, y + h, 0xFF4FC3F7); // selection underline
                }
                String lbl = trimToWidth(label, w - 8);
                int lw = strWidth(lbl);
                int tc = lerpColor(lerpColor(0xFF92A0AF, 0xFFD2DCE6, th), 0xFFEAF6FF, ts);
                drawString(graphics, lbl, x + (w - lw) / 2, ty, tc, false);
                return;
            }

            // Standard button -> bordered surface with an accent rail that widens on hover.
            float hv = anim("b" + x + "_" + y, hovered ? 1F : 0F, 12F);
            int base = !active ? 0xFF161D26 : lerpColor(0xFF1B2532, 0xFF273B50, hv);
            graphics.fill(x, y, x + w, y + h, base);
            graphics.fill(x, y, x + w, y + 1, lerpColor(0x22ffffff, 0x55ffffff, hv)); // brighter when hovered
            graphics.fill(x, y + h - 1, x + w, y + h, 0x66000000);
            graphics.fill(x, y, x + 1, y + h, 0x44000000); // left shadow edge
            graphics.fill(x + w - 1, y, x + w, y + h, 0x44000000); // right shadow edge
            int barW = active ? 2 + Math.round(hv * 2F) : 2;
            graphics.fill(x, y, x + barW, y + h,
                    !active ? accentColor : lerpColor(accentColor, 0xFF4FC3F7, hv));
            int textColor = active ? 0xFFE6ECF2 : 0xFF707E8C;

            if (toggleState != null) {
                boolean on = toggleState;
                int sw = 26;
                int sh = 12;
                int sx = x + w - pad - sw;
                int sy = y + (h - sh) / 2;
                float kf = anim("k" + x + "_" + y, on ? 1F : 0F, 16F);
                graphics.fill(sx, sy, sx + sw, sy + sh, lerpColor(0xFF6E2E2E, 0xFF2E7D46, kf));
                graphics.fill(sx, sy, sx + sw, sy + 1, 0x33ffffff); // faint pill sheen so the track has depth
                int knob = 10;
                int offX = sx + 1;
                int onX = sx + sw - knob - 1;
                int kx = Math.round(offX + (onX - offX) * kf);
                int ky = sy + 1;
                graphics.fill(kx, ky, kx + knob, ky + knob, lerpColor(0xFFE9BCBC, 0xFFBFF3C8, kf));
                int avail = (sx - (x + pad + 4)) - 0;
                drawScrollingLabel(graphics, label, x + pad, ty, avail, textColor);
            } else if (valueText != null) {
                String v = trimToWidth(valueText, (w - pad * 2) * 45 / 100);
                int vw = strWidth(v);
                drawString(graphics, v, x + w - pad - vw, ty, active ? valueColor : 0xFF6E7C8A, false);
                int labelAvail = (w - pad * 2) - vw - 8;
                drawScrollingLabel(graphics, label, x + pad, ty, labelAvail, textColor);
            } else {
                // Plain buttons: centered label, tinted when active.
                int avail = w - pad * 2;
                String plain = stripCodes(label);
                int lw = strWidth(plain);
                if (lw <= avail) {
                    drawString(graphics, plain, x + (w - lw) / 2, ty, active ? 0xFFDCEBFF : textColor, false);
                } else {
                    drawScrollingLabel(graphics, label, x + pad, ty, avail, active ? 0xFFDCEBFF : textColor);
                }
            }
        }
    }

    // Read-only preview line painted with the content.
    private void addPreview(int x, int y, int w, int h, Component text) {
        guiLabels.add(new GuiLabel(x, y, w, text.getString(), false));
    }

    private void addSlider(int x, int y, int w, int h, String labelKey, int value, int min, int max, int step,
                           IntConsumer setter, IntFunction<String> display) {
        contentWidgets.add(addRenderableWidget(new OptionSlider(x, y, w, h, labelKey, value, min, max, step, setter, display)));
    }

    private static final class GuiLabel {
        final int x;
        final int y;
        final int w;
        final String text;
        final boolean section;

        GuiLabel(int x, int y, int w, String text, boolean section) {
            this.x = x;
            this.y = y;
            this.w = w;
            this.text = text;
            this.section = section;
        }
    }
}
