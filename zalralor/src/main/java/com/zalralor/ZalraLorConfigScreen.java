/*
 * Provides an in-game settings screen that copies a ConfigData snapshot into editable fields,
 * shows them on nine tabs of custom-drawn buttons, sliders and text boxes, and writes them back as
 * config.yml text. Each widget edit runs through markDirtyAndPersist, which rewrites config.yml at
 * once, while Apply and Close also ask PlatformHooks to reload the runtime. init() rebuilds every
 * widget and label from the fields on each button press, tab switch or scroll step, so the fields
 * hold the real state and widgets are thrown away freely. Rendering wraps chrome, widgets and
 * foreground text in an open/close scale animation, and the actual close waits until that
 * animation ends. Profiles, clipboard export/import and the help file are plain files under the
 * config directory, written by buildYaml and read back through ConfigData.load.
 */
package com.zalralor;
import java.awt.Desktop;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.IntConsumer;
import java.util.function.IntFunction;
import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.InputWithModifiers;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import org.joml.Matrix3x2fStack;
import org.slf4j.LoggerFactory;

/** In-game config screen with an overlay preview. */
public final class ZalraLorConfigScreen extends Screen {
    /**
     * Page indices stored in page and dispatched by the switch in init. addTabs lists the same
     * numbers as literals in its order array, so renumbering a tab means changing both places; in
     * the tab row Advanced (8) is placed before Profiles (7).
     */
    private static final int TAB_GENERAL = 0;
    private static final int TAB_COMPASSES = 1;
    private static final int TAB_RECOVERY = 2;
    private static final int TAB_CLOCK = 3;
    private static final int TAB_OVERLAY = 4;
    private static final int TAB_FORMAT = 5;
    private static final int TAB_LOCATOR = 6;
    private static final int TAB_PROFILES = 7;
    private static final int TAB_ADVANCED = 8;

    /**
     * Bridge to the platform side: configSnapshot is read once by the constructor to seed the
     * fields, and reloadRuntimeFromConfigScreen is called by saveSnapshot(true) only after
     * config.yml has been written successfully, so the reload always follows the write.
     */
    public interface PlatformHooks {
        ConfigData configSnapshot();

        void reloadRuntimeFromConfigScreen();
    }

    /**
     * Text drawn directly by drawForeground instead of as a widget. Coordinates are already
     * shifted by -scroll when an entry is created; section entries are trimmed to one line with an
     * underline, other entries are word-wrapped. Both count as 18 px tall in init's page-height
     * pass and in the visibility test.
     */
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

    /**
     * Screen shown again when the deferred close runs at the end of the close animation.
     */
    private final Screen parent;
    /**
     * Base folder for config.yml, profiles/, help/, the export file and the temporary import file.
     */
    private final Path configDir;
    private final PlatformHooks hooks;

    /**
     * Index of the visible tab; tab buttons set it, reset scroll to 0 and call init.
     */
    private int page = 0;
    /**
     * Selected profile slot, kept in 1..3 by cycleProfileSlot and used by profilePath to pick the
     * slot file.
     */
    private int profileSlot = 1;
    /**
     * True after any edit; cleared when saveSnapshot(true) has reloaded the runtime or a profile
     * is saved. saveAndClose sends the saved chat line only if it was set before saving.
     */
    private boolean dirty = false;
    /**
     * Set by the first saveAndClose and never cleared, so repeated Esc presses or Close clicks
     * during the close animation do nothing.
     */
    private boolean closingHandled = false;

    // Анимация открытия/закрытия (масштаб и сдвиг).
    private long openStartMs = 0L;
    /**
     * Close animation state: once animatingClose is set, extractRenderState measures time from
     * closeStartMs and runs deferredClose when ANIM_DURATION_MS has passed.
     */
    private boolean animatingClose = false;
    private long closeStartMs = 0L;
    private Runnable deferredClose = null;
    /**
     * Shared length of the open and close animations; both divide elapsed milliseconds by it to
     * get t, which easeOutCubic clamps to 0..1.
     */
    private static final long ANIM_DURATION_MS = 160L;

    /**
     * Top of the overlay preview box; initOverlay sets it below the last settings row, including
     * the scroll shift, and drawForeground reads it only on the overlay tab.
     */
    private int overlayPreviewTop = 238;

    // Предпросмотр оверлея, раскладка и кадр анимации.
    private int overlayPreviewSubject = 0;
    /**
     * Panel left edge and width cached by init so drawChrome, the scrollbar and the overlay
     * preview line up with the widgets.
     */
    private int layoutX = 0;
    private int layoutW = 420;
    // Per-element hover/toggle lerp state (time-based, so it's framerate independent), keyed by a
    // stable per-widget id.
    private final Map<String, Float> animValues = new HashMap<>();
    /**
     * Frame timing for anim(): lastAnimMs is the previous frame's clock and animDt the elapsed
     * seconds, capped at 0.05 in extractRenderState.
     */
    private long lastAnimMs = 0L;
    private float animDt = 0.0f;

    // Контентная область (между вкладками и рядом кнопок) и прокрутка.
    // При прокрутке страница раскладывается заново со сдвигом Y на (-scroll).
    // Section headers and preview lines owned directly by the screen rather than registered
    // as widgets.
    private final List<GuiLabel> guiLabels = new ArrayList<>();
    // Page content and scroll state
    // Every widget that participates in tab content layout.
    private final List<AbstractWidget> contentWidgets = new ArrayList<>();
    /**
     * Current scroll offset in pixels, 0..maxScroll. init subtracts it from every content y, so
     * scrolling means rebuilding the page at new positions.
     */
    private int scroll = 0;
    private int maxScroll = 0;
    /**
     * Visible content band: widgets and labels lying wholly inside viewTop..viewBottom are shown,
     * all others are hidden.
     */
    private int viewTop = 82;
    private int viewBottom = 0;
    /**
     * Guards init's self-call when it clamps scroll, so the clamp-and-rebuild happens at most once
     * per outer init.
     */
    private boolean relayouting = false;


    // ===== Редактируемые на экране значения конфигурации. =====
    private String language;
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
    private String dualSeparator;
    private long updateTicks;
    private String messageOutputMode;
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
    private boolean recoveryEnabled;
    private boolean recoveryKeepAfterDeath;
    private String recoveryFormatPreset;

    /**
     * Custom templates start empty rather than null; loadFromSnapshot maps null input to empty as
     * well.
     */
    private String compassCustomFormat = "";
    private String recoveryCustomFormat = "";
    /**
     * Text boxes recreated on each init of the Format tab; these fields only hold the latest
     * instances.
     */
    private EditBox compassFormatBox;
    private EditBox recoveryFormatBox;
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
    /**
     * This screen itself only ever writes "default" or "custom" here; other values come only from
     * a loaded snapshot.
     */
    private String clockFormatPreset = "default";
    private String clockCustomFormat = "";
    private boolean dualEnabled;
    private boolean dualShowCompass;
    private boolean dualShowRecovery;
    private String dualPriority;
    private boolean locatorEnabled;
    private boolean restoreLocatorBarGameruleOnDisable;
    private boolean forceLocatorBarGamerule;
    /**
     * Range is a double; cycleRange steps it and rangeName shows it as an integer or as the
     * unlimited word.
     */
    private double locatorVisibleRange;
    private long locatorEquipPulseDelay;
    private long locatorUnequipRestoreDelay;
    private long locatorUnequipFinalRefreshDelay;
    private ConfigData.TargetRequirement locatorTargetRequirement;
    private boolean locatorRefreshAllViewersOnTargetChange;
    private long locatorRefreshAllViewersDelay;
    private boolean locatorHideBelowLowHealth;
    /**
     * Disabled worlds are kept as one comma-separated string, joined from the loaded collection
     * and written back to YAML as a single quoted string.
     */
    private String locatorDisabledWorlds;
    private EditBox clockFormatBox;

    /**
     * Loads the snapshot immediately so every field is set before the first init runs.
     */
    public ZalraLorConfigScreen(Screen parent, Path configDir, PlatformHooks hooks) {
        super(Component.literal("ZalraLor"));
        this.parent = parent;
        this.configDir = configDir;
        this.hooks = hooks;
        loadFromSnapshot(hooks.configSnapshot());
    }

    /**
     * Copies each ConfigData field into its screen field. Only the clock strings, the custom
     * formats and the disabled worlds are null-guarded here; other strings are copied as they are,
     * and escape() later writes null as an empty string. A loaded list holding the Nether and End
     * ids becomes "minecraft:the_nether, minecraft:the_end", the same text cycleDisabledWorlds
     * produces for both. page, scroll and profileSlot are untouched, so importing or loading a
     * profile keeps the current tab.
     */
    private void loadFromSnapshot(ConfigData data) {
        this.language = data.currentLanguage;
        this.debugMode = data.debugMode;
        this.debugLogEvents = data.debugLogEvents;
        this.debugLogViewerStateChanges = data.debugLogViewerStateChanges;
        this.debugLogTargetStateChanges = data.debugLogTargetStateChanges;
        this.debugLogAttributeWrites = data.debugLogAttributeWrites;
        this.debugLogActionBarText = data.debugLogActionBarText;
        this.debugLogViewerRefreshes = data.debugLogViewerRefreshes;
        this.hideF3Coordinates = data.hideF3Coordinates;
        this.checkBothHands = data.checkBothHands;
        this.useShortDirections = data.useShortDirections;
        this.clearActionbar = data.clearActionBarWhenNoCompass;
        this.sendDeathReminderOnJoin = data.sendDeathReminderOnJoin;
        this.updateActionBarOnMove = data.updateActionBarOnMove;
        this.coordinateDecimals = data.coordinateDecimals;
        this.dualSeparator = data.dualSeparator;
        this.updateTicks = data.updateTicks;
        this.messageOutputMode = data.messageOutputMode;
        this.overlayXOffset = data.overlayXOffset;
        this.overlayYOffset = data.overlayYOffset;
        this.overlayLineSpacing = data.overlayLineSpacing;
        this.overlayAnchor = data.overlayAnchor;
        this.overlayScalePercent = data.overlayScalePercent;
        this.overlayAlignment = data.overlayAlignment;
        this.overlayBackground = data.overlayBackground;
        this.overlayBackgroundOpacity = data.overlayBackgroundOpacity;
        this.overlayShadow = data.overlayShadow;
        this.compassEnabled = data.compassEnabled;
        this.compassUseLodestoneTarget = data.compassUseLodestoneTarget;
        this.compassLodestoneWaypoint = data.compassLodestoneWaypoint;
        this.compassShowBrokenLodestoneLastKnown = data.compassShowBrokenLodestoneLastKnown;
        this.compassFormatPreset = data.compassFormatPreset;
        this.showCoordinates = data.showCoordinates;
        this.showBiome = data.showBiome;
        this.showDirection = data.showDirection;
        this.showTimeOfDay = data.showTimeOfDay;
        this.showCompassWorld = data.showCompassWorld;
        this.recoveryEnabled = data.recoveryEnabled;
        this.recoveryKeepAfterDeath = data.recoveryKeepAfterDeath;
        this.recoveryFormatPreset = data.recoveryFormatPreset;
        this.showDeathWorld = data.showDeathWorld;
        this.showDeathTime = data.showDeathTime;
        this.showDeathDistance = data.showDeathDistance;
        this.showDeathHeight = data.showDeathHeight;
        this.recoveryShowDirectionArrow = data.recoveryShowDirectionArrow;
        this.recoverySyncVanillaNeedle = data.recoverySyncVanillaNeedle;
        this.recoveryLocatorWaypoint = data.recoveryLocatorWaypoint;
        this.clockEnabled = data.clockEnabled;
        this.clockShowTime = data.clockShowTime;
        this.clockShowDay = data.clockShowDay;
        this.clockUse24Hour = data.clockUse24Hour;
        this.clockShowWeather = data.clockShowWeather;
        this.clockFormatPreset = data.clockFormatPreset == null ? "default" : data.clockFormatPreset;
        this.clockCustomFormat = data.clockCustomFormat == null ? "" : data.clockCustomFormat;
        this.dualEnabled = data.dualModeEnabled;
        this.dualShowCompass = data.dualShowCompass;
        this.dualShowRecovery = data.dualShowRecovery;
        this.dualPriority = data.dualPriority;
        this.locatorEnabled = data.locatorBarEnabled;
        this.restoreLocatorBarGameruleOnDisable = data.restoreLocatorBarGameruleOnDisable;
        this.forceLocatorBarGamerule = data.forceLocatorBarGamerule;
        this.locatorVisibleRange = data.locatorVisibleRange;
        this.locatorEquipPulseDelay = data.locatorEquipPulseDelay;
        this.locatorUnequipRestoreDelay = data.locatorUnequipRestoreDelay;
        this.locatorUnequipFinalRefreshDelay = data.locatorUnequipFinalRefreshDelay;
        this.locatorTargetRequirement = data.locatorTargetRequirement;
        this.locatorRefreshAllViewersOnTargetChange = data.locatorRefreshAllViewersOnTargetChange;
        this.locatorRefreshAllViewersDelay = data.locatorRefreshAllViewersDelay;
        this.locatorHideBelowLowHealth = data.locatorHideBelowLowHealth;
        this.locatorDisabledWorlds = data.locatorDisabledWorlds == null ? "" : String.join(", ", data.locatorDisabledWorlds);
        this.compassCustomFormat = data.compassCustomFormat == null ? "" : data.compassCustomFormat;
        this.recoveryCustomFormat = data.recoveryCustomFormat == null ? "" : data.recoveryCustomFormat;
    }

    /**
     * Rebuilds the whole screen from the fields: tabs, the current page, the scroll clamp,
     * visibility and the bottom button row. Every button press, tab switch and scroll step calls
     * it, so page builders run many times and should only create widgets and labels.
     */
    @Override
    protected void init() {
        // The helper methods append to guiLabels and contentWidgets, so both lists are cleared
        // along with the widgets; otherwise each rebuild would stack duplicate labels and stale
        // widgets into the height and visibility passes.
        this.clearWidgets();
        this.guiLabels.clear();
        this.contentWidgets.clear();

        // Panel width is the screen width minus 28, capped at 420 and floored at 300; for a
        // 400-px-wide screen that is 372, centred at x = 14. Below 328 px the floor wins and the
        // panel overflows evenly on both sides.
        int fullW = Math.max(300, Math.min(420, this.width - 28));
        int x = (this.width - fullW) / 2;
        // Контент страницы (ниже вкладок, выше ряда кнопок) сдвинут на -scroll.
        // Вкладки прокрутке не подвержены и занимают свой фиксированный ряд.
        this.layoutX = x;
        this.layoutW = fullW;
        // Content starts at y 84 and moves up with scroll; with scroll 40 the first row is built
        // at y 44 and is then hidden by the visibility pass because it is above viewTop.
        int contentY = 84 - scroll;
        this.viewTop = 82;
        this.viewBottom = this.height - 38;
        // Two columns with a 12-px gutter: at full width 420 each column is 204 px and the right
        // one starts 216 px in.
        int colW = (fullW - 12) / 2;
        int leftX = x;
        int rightX = x + colW + 12;
        int h = 20;

        // Tabs are placed at a fixed y 34 and are never added to contentWidgets, so they ignore
        // scroll and the visibility pass.
        this.addTabs(x, 34, fullW);

        // A page value matching no case leaves only the tabs and the bottom buttons.
        switch (this.page) {
            case TAB_GENERAL -> this.initGeneral(leftX, rightX, contentY, colW, h);
            case TAB_OVERLAY -> this.initOverlay(leftX, rightX, contentY, colW, h);
            case TAB_COMPASSES -> this.initCompasses(leftX, rightX, contentY, colW, h);
            case TAB_FORMAT -> this.initFormat(leftX, rightX, contentY, colW, h);
            case TAB_PROFILES -> this.initProfiles(leftX, rightX, contentY, colW, h);
            case TAB_ADVANCED -> this.initAdvanced(leftX, rightX, contentY, colW, h);
            case TAB_RECOVERY -> this.initRecovery(leftX, rightX, contentY, colW, h);
            case TAB_CLOCK -> this.initClock(leftX, rightX, contentY, colW, h);
            case TAB_LOCATOR -> this.initLocator(leftX, rightX, contentY, colW, h);
        }

        // Нижняя граница контента без учёта прокрутки.
        int natTop = 84;
        // Adding scroll back gives each element's unscrolled bottom, so contentBottom is the
        // natural page height whatever the current scroll; labels count as 18 px tall.
        int contentBottom = natTop;
        for (AbstractWidget cw : this.contentWidgets) {
            contentBottom = Math.max(contentBottom, cw.getY() + cw.getHeight() + scroll);
        }
        for (GuiLabel gl : this.guiLabels) {
            contentBottom = Math.max(contentBottom, gl.y + 18 + scroll);
        }
        // Example: on a 480-px-high screen viewBottom is 442; a page ending at 500 gives maxScroll
        // 58, while a short page gives 0, which also makes mouseScrolled fall through to the
        // default handling.
        this.maxScroll = Math.max(0, contentBottom - this.viewBottom);
        // After the window grows or the content shrinks, the stored scroll can exceed the new
        // maximum; it is clamped and the page rebuilt once, then this outer pass returns because
        // the nested init has already added the bottom buttons.
        if (this.scroll > this.maxScroll && !this.relayouting) {
            this.scroll = this.maxScroll;
            this.relayouting = true;
            this.init();
            this.relayouting = false;
            return;
        }
        // Visibility is all-or-nothing: a widget that crosses either edge of the view band is
        // hidden entirely rather than clipped.
        for (AbstractWidget cw : this.contentWidgets) {
            cw.visible = cw.getY() >= this.viewTop && (cw.getY() + cw.getHeight()) <= this.viewBottom;
        }

        // Bottom button row sits 28 px above the screen bottom, below the separator that
        // drawChrome paints at height - 34.
        int bottomY = this.height - 28;
        int bgap = 6;
        // Ширины кнопок в пропорции 94/102/92 к 402; последняя забирает остаток,
        // так что ряд заполняет всю ширину.
        int bavail = fullW - bgap * 3;
        // At full width bavail is 402 and the widths come out 94, 102, 92 and 114; at the 300-px
        // floor bavail is 282, giving 66, 72, 65 and a remainder of 79.
        int bw0 = Math.round(bavail * 94f / 402f);
        int bw1 = Math.round(bavail * 102f / 402f);
        int bw2 = Math.round(bavail * 92f / 402f);
        int bw3 = bavail - bw0 - bw1 - bw2;
        int bx = x;
        // Help opens the in-game help screen; onHelpPressed checks Shift to open the help folder
        // instead.
        StyledButton helpButton = new StyledButton(bx, bottomY, bw0, h, this.text("button.help"), this::onHelpPressed);
        helpButton.setTooltip(Tooltip.create(this.text("hint.help_shift")));
        this.addRenderableWidget(helpButton);
        bx += bw0 + bgap;
        // Reset loads defaults into the fields, writes config.yml and rebuilds; the runtime is not
        // reloaded until Apply or Close.
        this.addRenderableWidget(new StyledButton(bx, bottomY, bw1, h, this.text("button.reset"), () -> {
            this.resetToDefaults();
            this.markDirtyAndPersist();
            this.init();
        }).accent(0xFFE0A24F));
        bx += bw1 + bgap;
        // Apply writes config.yml and reloads the runtime; Close does the same and then starts the
        // close animation.
        this.addRenderableWidget(new StyledButton(bx, bottomY, bw2, h, this.text("button.apply"), this::applyOnly).accent(0xFF4FC3F7));
        bx += bw2 + bgap;
        this.addRenderableWidget(new StyledButton(bx, bottomY, bw3, h, this.text("button.close"), this::saveAndClose).accent(0xFF6ED08A));
    }

    /**
     * Per-frame entry point: updates animation timing, computes the open or close transform, then
     * draws chrome, the vanilla widget pass and the foreground inside one pushed pose so
     * everything scales together.
     */
    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        long now = System.currentTimeMillis();
        // First frame: lastAnimMs starts at 0, so it is set to now and animDt becomes 0 rather
        // than the whole clock value.
        if (this.lastAnimMs == 0L) this.lastAnimMs = now;
        // Capping the delta at 0.05 s keeps anim() steps below 1 for every speed used here (16 ×
        // 0.05 = 0.8), so after a long frame the values still ease rather than jump straight to
        // the target.
        this.animDt = Math.min(0.05f, (now - this.lastAnimMs) / 1000.0f);
        this.lastAnimMs = now;
        // The open animation clock starts at the first rendered frame, not at construction.
        if (this.openStartMs == 0L) this.openStartMs = now;

        float scale;
        float slide;
        if (this.animatingClose) {
            // Close: t runs from 0 toward 1 over ANIM_DURATION_MS; at or past 1 the deferred
            // action runs and this frame draws nothing.
            float t = (now - this.closeStartMs) / (float) ANIM_DURATION_MS;
            if (t >= 1.0f) {
                // Анимация закрытия завершена — выполняем отложенное закрытие.
                Runnable r = this.deferredClose;
                // Clearing deferredClose before running it means the parent screen is set only
                // once even if another frame arrives.
                this.deferredClose = null;
                if (r != null) r.run();
                return;
            }
            // At t = 0.5 easing gives 1 − 0.5³ = 0.875, so the close scale is 1 − 0.06 × 0.875 =
            // 0.9475 and the slide 7 px.
            float e = easeOutCubic(t);
            scale = 1.0f - 0.06f * e;   // 1.00 -> 0.94
            slide = e * 8.0f;           // небольшое смещение вниз
        } else {
            float t = (now - this.openStartMs) / (float) ANIM_DURATION_MS;
            float e = easeOutCubic(t);
            // Opening mirrors it: at t = 0.5 the scale is 0.94 + 0.0525 = 0.9925 and the slide 1
            // px; once t passes 1 the clamp in easeOutCubic holds the scale at 1 and the slide at
            // 0.
            scale = 0.94f + 0.06f * e;  // 0.94 -> 1.00
            slide = (1.0f - e) * 8.0f;
        }

        // Translate to the centre, scale, translate back: this scales about the screen centre.
        // Because it is appended after the scale, the slide offset is scaled along with the
        // content.
        float cx = this.width / 2.0f;
        float cy = this.height / 2.0f;
        graphics.pose().pushMatrix();
        graphics.pose().translate(cx, cy);
        graphics.pose().scale(scale, scale);
        graphics.pose().translate(-cx, -cy);
        graphics.pose().translate(0.0f, slide);
        // Draw order: panel chrome behind the widgets, then the widgets, then labels, scrollbar
        // and preview on top.
        this.drawChrome(graphics);
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        this.drawForeground(graphics);
        graphics.pose().popMatrix();
    }

    /**
     * Cubic ease-out with t clamped to 0..1: e(0) = 0, e(0.5) = 0.875, e(1) = 1.
     */
    private static float easeOutCubic(float t) {
        if (t < 0.0f) t = 0.0f;
        if (t > 1.0f) t = 1.0f;
        float inv = 1.0f - t;
        return 1.0f - inv * inv * inv;
    }

    /**
     * Panel background extends 14 px beyond the layout on each side and from 6 px below the top to
     * 6 px above the bottom, with a 26-px title band and two separators: one at y 78 just above
     * viewTop, one at height - 34 above the buttons.
     */
    private void drawChrome(GuiGraphicsExtractor g) {
        int x = this.layoutX;
        int fullW = this.layoutW;
        int left = x - 14;
        int right = x + fullW + 14;
        int top = 6;
        int bottom = this.height - 6;
        // Фон панели, рамка, полоса заголовка и разделители.
        int border = 0x66000000;
        g.fill(left, top, right, bottom, 0xE6101319);
        g.fill(left, top, right, top + 1, 0x33FFFFFF);
        g.fill(left, bottom - 1, right, bottom, border);
        g.fill(left, top, left + 1, bottom, border);
        g.fill(right - 1, top, right, bottom, border);
        g.fill(left, top, right, top + 26, 0x1FFFFFFF);
        g.fill(left, top + 26, right, top + 27, 0x554FC3F7);
        g.fill(left + 6, 78, right - 6, 79, 0x22FFFFFF);
        g.fill(left + 6, this.height - 34, right - 6, this.height - 33, 0x22FFFFFF);
    }

    /**
     * Draws screen-owned text over the widgets: the title, visible labels, the scrollbar and, on
     * the overlay tab, the live preview. en is true only when uiLang resolves to English.
     */
    private void drawForeground(GuiGraphicsExtractor g) {
        boolean en = "en".equals(this.uiLang());
        g.centeredText(this.font, Component.literal("ZalraLor"), this.width / 2, 13, 0xFF8FE0FF);
        for (GuiLabel label : this.guiLabels) {
            // Отрисовываем только надписи, попадающие в видимую область.
            if (label.y < this.viewTop || label.y + 18 > this.viewBottom) continue;
            if (label.section) {
                // Section headers draw as a single trimmed line with an accent underline at y +
                // 17.
                g.text(this.font, Component.literal(this.trimToWidth(label.text, label.w)), label.x, label.y + 5, 0xFF8FE0FF, false);
                g.fill(label.x, label.y + 17, label.x + label.w, label.y + 18, 0x554FC3F7);
            } else {
                // Preview labels wrap to the label width and step 10 px per line; each line goes
                // through legacy() so § colour codes render as styles.
                int ly = label.y + 6;
                for (String ln : this.wrapPlain(label.text, label.w)) {
                    g.text(this.font, this.legacy(ln), label.x, ly, 0xFFBFC7D0, false);
                    ly += 10;
                }
            }
        }

        // Скроллбар контента (когда страница не влезает в видимую область).
        if (this.maxScroll > 0) {
            // Thumb size follows how much of the page fits: trackH 360 with maxScroll 120 gives
            // total 480 and thumbH 270; at scroll 60 the thumb sits 45 px below viewTop. The long
            // casts keep the products from overflowing, and Math.max(1, …) avoids division by
            // zero.
            int sbX = this.layoutX + this.layoutW + 10;
            int trackH = this.viewBottom - this.viewTop;
            int total = trackH + this.maxScroll;
            int thumbH = Math.max(16, (int) ((long) trackH * trackH / Math.max(1, total)));
            int thumbY = this.viewTop + (int) ((long) (trackH - thumbH) * this.scroll / Math.max(1, this.maxScroll));
            g.fill(sbX, this.viewTop, sbX + 2, this.viewBottom, 0x33FFFFFF);
            g.fill(sbX, thumbY, sbX + 2, thumbY + thumbH, 0xAA4FC3F7);
        }

        if (this.page == TAB_OVERLAY) {
            // The preview box fills from overlayPreviewTop to 40 px above the bottom; when less
            // than 44 px remains only the title is drawn.
            int px = this.layoutX, py = this.overlayPreviewTop, pw = this.layoutW, ph = this.height - 40 - py;
            // The title prefers an extra-language translation, then falls back to the built-in
            // English or Russian text.
            String title = GuiI18n.isExtra(this.guiLang()) ? this.gi(this.guiLang(), "overlay.live_preview", "Live preview") : (en ? "Live preview" : "Живой предпросмотр");
            g.text(this.font, Component.literal(title), px, py - 12, 0xFF8FE0FF, false);
            if (ph >= 44) drawOverlayPreview(g, px, py, pw, ph, en);
        }
    }

    /**
     * Simulates the HUD overlay inside the preview box from the current overlay fields, read on
     * every frame, so slider drags show up immediately without a rebuild.
     */
    private void drawOverlayPreview(GuiGraphicsExtractor g, int px, int py, int pw, int ph, boolean en) {
        g.fill(px, py, px + pw, py + ph, 0x55101820);
        g.fill(px, py, px + pw, py + 1, 0x66FFFFFF);
        g.fill(px, py + ph - 1, px + pw, py + ph, 0x66FFFFFF);
        g.fill(px, py, px + 1, py + ph, 0x66FFFFFF);
        g.fill(px + pw - 1, py, px + pw, py + ph, 0x66FFFFFF);
        String[] lines = previewLines(en);
        // Scale is floored at 0.5 and spacing at 8 px even if the fields hold smaller values.
        double scale = Math.max(0.5, overlayScalePercent / 100.0);
        int spacing = Math.max(8, overlayLineSpacing);
        int lineH = 9;
        int[] w = new int[lines.length];
        int maxW = 0;
        for (int i = 0; i < lines.length; i++) {
            w[i] = strWidth(lines[i]);
            if (w[i] > maxW) maxW = w[i];
        }
        // Card size in unscaled pixels: two lines with spacing 10 give a text block of 10 + 9 = 19
        // px and a card 29 px tall; the width is the widest line plus 12. The scaled sizes are
        // truncated to int and used only for anchoring.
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
        // Anchor names are matched by substring: "left" or "right" picks the horizontal edge,
        // otherwise the card is centred; a "top" prefix pins it to the top, "center" or any
        // "middle" centres it vertically, and everything else, including hotbar and the bottom
        // anchors, sits at the bottom. A null anchor is treated as hotbar.
        String anc = overlayAnchor == null ? "hotbar" : overlayAnchor;
        int cardX;
        if (anc.contains("left")) cardX = innerX;
        else if (anc.contains("right")) cardX = innerX + innerW - sCardW;
        else cardX = innerX + (innerW - sCardW) / 2;
        int cardY;
        if (anc.startsWith("top")) cardY = innerY;
        else if (anc.equals("center") || anc.contains("middle")) cardY = innerY + (innerH - sCardH) / 2;
        else cardY = innerY + innerH - sCardH;
        // Offsets are added after anchoring, in unscaled preview pixels and unclamped, so large
        // offsets can push the card past the inner frame.
        cardX += overlayXOffset;
        cardY += overlayYOffset;
        Matrix3x2fStack pose = g.pose();
        pose.pushMatrix();
        // Translate then scale makes the card's top-left corner the local origin, so all following
        // fills and text use unscaled card coordinates.
        pose.translate(cardX, cardY);
        pose.scale((float) scale, (float) scale);
        int frame = 0x66FFFFFF;
        if (overlayBackground) {
            // Opacity percent to alpha byte, clamped to 0..255: 40 % gives 40 × 255 / 100 = 102,
            // i.e. a fill colour of 0x66000000.
            int bgAlpha = Math.max(0, Math.min(255, overlayBackgroundOpacity * 255 / 100));
            g.fill(0, 0, cardW, cardH, bgAlpha << 24);
            g.fill(0, 0, cardW, 1, 0x18FFFFFF);
            g.fill(0, 0, cardW, 1, frame);
            g.fill(0, cardH - 1, cardW, cardH, frame);
            g.fill(0, 0, 1, cardH, frame);
            g.fill(cardW - 1, 0, cardW, cardH, frame);
            g.fill(0, 0, accent, cardH, 0xFF4FC3F7);
        }
        // Each line is placed within the widest line's width: with maxW 120, an 80-px line starts
        // at padX + 20 when centred and at padX + 40 when right-aligned.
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
        // Splits the text at each § followed by a recognised code, appending the pending run with
        // the style in force. A colour code replaces the whole style, a format code adds to it and
        // reset clears it, so "§cA§lB" yields red "A" and red bold "B". The code letter is
        // lowercased first; a § with an unknown or missing code stays in the text as is.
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
                // Skips the code character that was just consumed.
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
        // Each wheel notch moves 20 px (positive scrollY scrolls up), clamped to 0..maxScroll;
        // from scroll 10 one notch up gives 0. The page is rebuilt only when the value changed,
        // but the event is consumed whenever the page is scrollable.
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

    /**
     * Lays out nine tabs in a grid of five columns: at width 420 each tab is (420 − 12) / 5 = 81
     * px with an 84-px step, and the second row starts 19 px lower. order and keys are parallel
     * arrays, so the label at a position must match the page index at the same position.
     */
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

    /**
     * Each tab captures its own index; selection is fixed when the button is built, which is why
     * switching tabs goes through init.
     */
    private void addTabButton(int x, int y, int w, int h, int tabIndex, String key) {
        addRenderableWidget(new StyledButton(x, y, w, h, text(key), () -> {
            page = tabIndex;
            scroll = 0;
            init();
        }).asTab(page == tabIndex));
    }

    /**
     * General tab: a full-width header spanning both columns (w × 2 + 12), then rows 24 px apart
     * with a 28-px gap before the hint. Value texts such as "5t" are formatted now, so they change
     * only when persisting rebuilds the page.
     */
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

    /**
     * Overlay tab: sliders write straight into the overlay fields and the preview reads them each
     * frame. The message output button here edits the same field as the one on the General tab.
     */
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
        // The preview starts 10 px below the end of the last row; since y already includes
        // -scroll, the preview box scrolls with the page.
        overlayPreviewTop = y + 24 + 10;
    }

    /**
     * Compasses tab: behaviour toggles, with the locator-bar waypoint as a server toggle that is
     * locked on remote servers, then the display fields and the lodestone hint.
     */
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

    /**
     * Format tab: preset and dual-mode controls, two custom-template boxes, a hint, and sample
     * lines rendered from the current presets and templates.
     */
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
        // Template boxes accept up to 256 characters; the hint lists the placeholders
        // renderCustomSample replaces.
        compassFormatBox = new EditBox(font, leftX, y, full, 18, Component.literal(tr("label.compass_custom")));
        compassFormatBox.setMaxLength(256);
        // The value is set before the responder is attached, so filling the box on each rebuild
        // does not mark the config dirty or rewrite the file.
        compassFormatBox.setValue(compassCustomFormat == null ? "" : compassCustomFormat);
        compassFormatBox.setHint(Component.literal("{icon} {x} {y} {z} {direction} {world} {distance} {biome} {time}"));
        // Each keystroke stores the text, forces the preset to custom and rewrites config.yml. It
        // does not rebuild the page, so the preset button and sample lines keep the state from the
        // last rebuild until something else calls init.
        compassFormatBox.setResponder(sv -> {
            compassCustomFormat = sv;
            compassFormatPreset = "custom";
            markDirtyAndPersist();
        });
        // Registered in contentWidgets so the box scrolls and hides with the other page widgets.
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
        // Sample lines use the current presets; for custom presets previewCompassText and
        // previewRecoveryText substitute fixed values into the template.
        addPreview(leftX, y, full, h, Component.literal(tr("preview.compass_header") + ":  " + previewCompassText()));
        y += 18;
        addPreview(leftX, y, full, h, Component.literal(tr("preview.recovery_header") + ":  " + previewRecoveryText()));
    }

    /**
     * Profiles tab: slot selector, a state button wired to noop whose press still persists and
     * rebuilds (refreshing the saved/empty text), and file actions that also run through
     * persisting.
     */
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

    /**
     * Advanced tab: the F3 option and viewer refresh as server toggles, followed by the debug
     * logging switches, which are editable in every session.
     */
    private void initAdvanced(int leftX, int rightX, int y, int w, int h) {
        addSectionHeader(leftX, y, w * 2 + 12, h, tr("section.f3"));
        y += 24;
        addServerToggle(leftX, y, w, h, "label.hide_f3", hideF3Coordinates, () -> hideF3Coordinates = !hideF3Coordinates);
        // The F3 hint sits in the right column beside its toggle rather than below it.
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

    /**
     * Recovery tab: compass switches, death-info fields, then a header line and a sample line
     * built from previewRecoveryText.
     */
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

    /**
     * Clock tab: the custom toggle only switches clockFormatPreset between default and custom; the
     * text box below edits the template and, like the Format tab boxes, forces custom on each
     * keystroke without a rebuild.
     */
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

    /**
     * Locator tab: every control is server-authoritative and shows disabled on remote servers.
     * Timing buttons cycle fixed tick sets; a stored value outside its set jumps to the set's
     * first entry.
     */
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
        // The final refresh delay uses a longer set, 2/5/10/20 ticks, than the other timings.
        addServerValueBtn(rightX, y, w, h, "label.final_refresh_delay",
                locatorUnequipFinalRefreshDelay + "t",
                () -> locatorUnequipFinalRefreshDelay = cycleLong(locatorUnequipFinalRefreshDelay, 2L, 5L, 10L, 20L));
    }

    /**
     * Headers are only recorded; drawForeground paints them and init counts them toward the page
     * height.
     */
    private void addSectionHeader(int x, int y, int w, int h, String text) {
        guiLabels.add(new GuiLabel(x, y, w, text, true));
    }

    /**
     * Wraps a widget action so that it runs, then marks the config dirty and rewrites config.yml,
     * then rebuilds the screen. The rebuild is what refreshes toggle knobs and value texts, since
     * each button's shown state is fixed when it is constructed.
     */
    private Runnable persisting(Runnable action) {
        return () -> {
            action.run();
            markDirtyAndPersist();
            // Rebuild the widgets so labels and values reflect the change.
            init();
        };
    }

    /**
     * Toggle rows show the label with an on/off switch; the state passed in is only for drawing,
     * while the action flips the real field.
     */
    private void addToggle(int x, int y, int w, int h, String key, boolean state, Runnable action) {
        contentWidgets.add(addRenderableWidget(new StyledButton(x, y, w, h, Component.literal(tr(key)), persisting(action))
                .toggle(state)));
    }

    /**
     * Value rows show the label on the left and the current value right-aligned.
     */
    private void addValueBtn(int x, int y, int w, int h, String key, String value, Runnable action) {
        contentWidgets.add(addRenderableWidget(new StyledButton(x, y, w, h, Component.literal(tr(key)), persisting(action))
                .value(value)));
    }

    /**
     * Action buttons use the same persisting wrapper, so file actions also rewrite config.yml and
     * rebuild afterwards.
     */
    private void addActionBtn(int x, int y, int w, int h, Component label, Runnable action) {
        contentWidgets.add(addRenderableWidget(new StyledButton(x, y, w, h, label, persisting(action))
                .accent(0xFF6ED08A)));
    }

    /**
     * Locked only while a world is loaded without an integrated server; on the title screen (no
     * level) and in singleplayer these options stay editable.
     */
    private boolean serverLocked() {
        // Connected to a remote server -> server-authoritative options are locked.
        return minecraft != null && minecraft.level != null && !minecraft.hasSingleplayerServer();
    }

    /**
     * When locked, the button shows the current state but is inactive with a no-op action and a
     * muted accent; it is still added to contentWidgets so layout and visibility match the
     * unlocked page.
     */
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

    /**
     * Same locking rule as addServerToggle, for value buttons.
     */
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

    /**
     * Removes § plus the following character, whatever it is: "§aHi§r" becomes "Hi". Null becomes
     * empty.
     */
    private String stripCodes(String s) {
        return s == null ? "" : s.replaceAll("§.", "");
    }

    /**
     * Widths are measured on stripped text so colour codes take no space.
     */
    private int strWidth(String s) {
        return font.width(stripCodes(s));
    }

    /**
     * Returns stripped text, cut with a trailing ellipsis when wider than maxW; the ellipsis width
     * is reserved first, so the result fits maxW unless maxW is narrower than the ellipsis itself.
     */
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
        // A new key starts at its target, so a widget appears in its final state on first draw.
        // Example: from 0 toward 1 at speed 12 and a 16-ms frame, step is 0.192 and the value
        // becomes 0.192, then 0.347 the next frame; within 0.002 of the target it snaps.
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

    /**
     * Blends each ARGB channel linearly, truncating toward zero; >>> keeps the alpha byte
     * positive. Halfway between 0xFF000000 and 0xFFFFFFFF gives 127 per colour channel, i.e.
     * 0xFF7F7F7F.
     */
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

    /**
     * Draws an unstyled literal with the screen font.
     */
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
        // Otherwise the offset advances 1 px every 33 ms and wraps at the text width plus a 26-px
        // gap; a second copy one period to the right fills the gap, and the scissor clips both to
        // the slot. For a 100-px label the period is 126 px, so the loop repeats about every 4.2
        // s.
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
        /**
         * Callback run on press; page builders usually pass a persisting wrapper.
         */
        private final Runnable action;
        private String valueText;
        private int valueColor = 0xFFBFE6FF;
        /**
         * Null means the button is not a toggle; toggle() sets it and selects the switch
         * rendering.
         */
        private Boolean toggleState;
        private boolean tab;
        private boolean tabSelected;
        /**
         * Colour of the left rail; accent() overrides the default.
         */
        private int accentColor = 0xFF35506A;

        StyledButton(int x, int y, int w, int h, Component label, Runnable action) {
            super(x, y, w, h, label);
            this.action = action;
        }

        /**
         * Setters return this so modes can be chained at construction, e.g.
         * toggle(state).accent(color).
         */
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

        /**
         * Tab mode takes precedence over every other mode in extractContents.
         */
        StyledButton asTab(boolean selected) {
            this.tab = true;
            this.tabSelected = selected;
            return this;
        }

        /**
         * Runs the stored action for each press the widget receives.
         */
        @Override
        public void onPress(InputWithModifiers input) {
            action.run();
        }

        @Override
        protected void updateWidgetNarration(NarrationElementOutput output) {
            defaultButtonNarrationText(output);
        }

        /**
         * Chooses the look by mode in fixed order: tab, then toggle, then value, then plain. Hover
         * includes keyboard focus but is ignored on inactive buttons; ty centres 8-px text in the
         * button height.
         */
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
                // Colours blend first by hover, then toward the selected colour by ts, so a
                // selected tab looks the same whether hovered or not once ts reaches 1.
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
            // Inactive buttons use a flat dark fill and skip hover blending.
            int base = !active ? 0xFF161D26 : lerpColor(0xFF1B2532, 0xFF273B50, hv);
            graphics.fill(x, y, x + w, y + h, base);
            graphics.fill(x, y, x + w, y + 1, lerpColor(0x22ffffff, 0x55ffffff, hv)); // brighter when hovered
            graphics.fill(x, y + h - 1, x + w, y + h, 0x66000000);
            graphics.fill(x, y, x + 1, y + h, 0x44000000); // left shadow edge
            graphics.fill(x + w - 1, y, x + w, y + h, 0x44000000); // right shadow edge
            // The rail is 2 px wide and widens to 4 px as hover reaches 1; inactive buttons keep 2
            // px.
            int barW = active ? 2 + Math.round(hv * 2F) : 2;
            graphics.fill(x, y, x + barW, y + h,
                    !active ? accentColor : lerpColor(accentColor, 0xFF4FC3F7, hv));
            int textColor = active ? 0xFFE6ECF2 : 0xFF707E8C;

            if (toggleState != null) {
                boolean on = toggleState;
                // The switch track is 26×12 px inside the right padding; the 10-px knob slides
                // from 1 px to 15 px into the track as kf goes from 0 to 1, and the track and knob
                // colours blend with it.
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
                // Label room ends 4 px before the track: for a 204-px button the track starts 171
                // px in, leaving 160 px.
                int avail = (sx - (x + pad + 4)) - 0;
                drawScrollingLabel(graphics, label, x + pad, ty, avail, textColor);
            } else if (valueText != null) {
                // The value gets at most 45 % of the inner width, e.g. 85 px on a 204-px button,
                // and is right-aligned; the label scrolls within what is left minus an 8-px gap.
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
        // Only the plain string of the component is kept; § codes inside it survive and are styled
        // later by legacy().
        guiLabels.add(new GuiLabel(x, y, w, text.getString(), false));
    }

    /**
     * Sliders register like other page widgets; the setter writes the field and display formats
     * the value, e.g. v -> v + "%".
     */
    private void addSlider(int x, int y, int w, int h, String labelKey, int value, int min, int max, int step,
                           IntConsumer setter, IntFunction<String> display) {
        contentWidgets.add(addRenderableWidget(new OptionSlider(x, y, w, h, labelKey, value, min, max, step, setter, display)));
    }

    /**
     * Action for display-only buttons; pressing still persists and rebuilds through persisting.
     */
    private void noop() {
    }

    /**
     * Cycles auto → ru → en → es → de → fr → pt → it → auto; any other stored code falls back to
     * auto. Matching uses the lowercased value, so "EN" steps to "es".
     */
    private void cycleLanguage() {
        language = switch (effectiveLanguage()) {
            case "auto" -> "ru";
            case "ru" -> "en";
            case "en" -> "es";
            case "es" -> "de";
            case "de" -> "fr";
            case "fr" -> "pt";
            case "pt" -> "it";
            default -> "auto";
        };
    }

    /**
     * Cycles 1, 5, 10, 20 ticks; any other stored value jumps to 1.
     */
    private void cycleUpdateTicks() {
        updateTicks = cycleLong(updateTicks, 1L, 5L, 10L, 20L);
    }

    /**
     * Cycles 0, 1, 2; 2 wraps to 0, and a stored 4 gives 5 % 3 = 2.
     */
    private void cycleCoordinateDecimals() {
        coordinateDecimals = (coordinateDecimals + 1) % 3;
    }

    /**
     * Rotates / → ║ → | → /, each padded and prefixed with a colour code; a separator containing
     * neither / nor ║ becomes the / variant.
     */
    private void cycleSeparator() {
        dualSeparator = dualSeparator.contains("/") ? " §7║ " : dualSeparator.contains("║") ? " §7| " : " §7/ ";
    }

    /**
     * Toggles between the two priorities; null or any value other than compass_first becomes
     * compass_first.
     */
    private void cycleDualPriority() {
        dualPriority = "compass_first".equals(dualPriority) ? "recovery_first" : "compass_first";
    }

    /**
     * Rotates the three requirement constants: everyone → normal compass → any compass → everyone.
     */
    private void cycleRequirement() {
        locatorTargetRequirement = switch (locatorTargetRequirement) {
            case EVERYONE -> ConfigData.TargetRequirement.NORMAL_COMPASS;
            case NORMAL_COMPASS -> ConfigData.TargetRequirement.ANY_COMPASS;
            case ANY_COMPASS -> ConfigData.TargetRequirement.EVERYONE;
        };
    }

    /**
     * Values at or above MAX_RANGE wrap to 128; below 256 go to 512; below 1024 go to 2048;
     * anything else becomes MAX_RANGE. A stored 300 therefore steps to 2048.
     */
    private void cycleRange() {
        if (locatorVisibleRange >= ZalraLorRuntime.MAX_RANGE) locatorVisibleRange = 128D;
        else if (locatorVisibleRange < 256D) locatorVisibleRange = 512D;
        else if (locatorVisibleRange < 1024D) locatorVisibleRange = 2048D;
        else locatorVisibleRange = ZalraLorRuntime.MAX_RANGE;
    }

    /**
     * Entering custom with a blank template seeds an example written with & colour codes; an
     * existing template is kept.
     */
    private void cycleCompassFormatPreset() {
        compassFormatPreset = nextPreset(compassFormatPreset);
        if ("custom".equals(compassFormatPreset) && (compassCustomFormat == null || compassCustomFormat.isBlank())) {
            compassCustomFormat = "&7{icon} &fX:{x} &7Y:{y} &7Z:{z} &8| &7{direction}";
        }
    }

    private void cycleRecoveryFormatPreset() {
        recoveryFormatPreset = nextPreset(recoveryFormatPreset);
        if ("custom".equals(recoveryFormatPreset) && (recoveryCustomFormat == null || recoveryCustomFormat.isBlank())) {
            recoveryCustomFormat = "&7{icon} &fX:{x} &7Y:{y} &7Z:{z} &8(&7{distance}&8)";
        }
    }

    /**
     * classic → compact → minimal → custom → classic; null counts as classic, so it steps to
     * compact, and unknown values return to classic.
     */
    private String nextPreset(String current) {
        return switch (current == null ? "classic" : current) {
            case "classic" -> "compact";
            case "compact" -> "minimal";
            case "minimal" -> "custom";
            default -> "classic";
        };
    }

    /**
     * Four presets compared after trimming and ignoring case: none → Nether → End → both → none.
     * Any other list, such as one typed into config.yml, is cleared on the next press.
     */
    private void cycleDisabledWorlds() {
        String norm = locatorDisabledWorlds == null ? "" : locatorDisabledWorlds.trim();
        if (norm.isEmpty()) locatorDisabledWorlds = "minecraft:the_nether";
        else if (norm.equalsIgnoreCase("minecraft:the_nether")) locatorDisabledWorlds = "minecraft:the_end";
        else if (norm.equalsIgnoreCase("minecraft:the_end")) locatorDisabledWorlds = "minecraft:the_nether, minecraft:the_end";
        else locatorDisabledWorlds = "";
    }

    /**
     * Maps the same four presets to display names; en is true for every language except ru, and
     * extra languages use translated keys with English fallbacks. Lists outside the presets show
     * as custom.
     */
    private String disabledWorldsName() {
        String gl = guiLang();
        boolean ex = GuiI18n.isExtra(gl);
        boolean en = !"ru".equals(gl);
        String norm = locatorDisabledWorlds == null ? "" : locatorDisabledWorlds.trim();
        if (norm.isEmpty()) return ex ? gi(gl, "worlds.none", "none") : (en ? "none" : "нет");
        if (norm.equalsIgnoreCase("minecraft:the_nether")) return ex ? gi(gl, "worlds.nether", "Nether") : (en ? "Nether" : "Незер");
        if (norm.equalsIgnoreCase("minecraft:the_end")) return ex ? gi(gl, "worlds.end", "The End") : (en ? "The End" : "Энд");
        if (norm.equalsIgnoreCase("minecraft:the_nether, minecraft:the_end")) return ex ? gi(gl, "worlds.both", "Nether + End") : (en ? "Nether + End" : "Незер + Энд");
        return ex ? gi(gl, "worlds.custom", "custom") : (en ? "custom" : "своё");
    }

    /**
     * 1 → 2 → 3 → 1; values of 3 or more wrap to 1.
     */
    private void cycleProfileSlot() {
        profileSlot = profileSlot >= 3 ? 1 : profileSlot + 1;
    }

    /**
     * Returns the value after the first exact match, wrapping at the end: (5; 1,5,10,20) → 10,
     * (20; …) → 1, and a current value not in the list, such as 7, → 1.
     */
    private long cycleLong(long current, long... values) {
        for (int i = 0; i < values.length; i++) {
            if (current == values[i]) return values[(i + 1) % values.length];
        }
        return values[0];
    }

    /**
     * Writes the current fields as zalralor-export.yml in the config folder first, then copies the
     * same text to the clipboard when a keyboard handler exists; the chat line says whether the
     * clipboard got it. Any failure is reported by exception class name only.
     */
    private void exportConfigToClipboard() {
        boolean en = "en".equals(uiLang());
        try {
            String yaml = buildYaml();
            Files.createDirectories(configDir);
            Path out = configDir.resolve("zalralor-export.yml");
            Files.writeString(out, yaml, StandardCharsets.UTF_8);
            boolean clip = false;
            if (minecraft != null && minecraft.keyboardHandler != null) {
                minecraft.keyboardHandler.setClipboard(yaml);
                clip = true;
            }
            sendChatMessage("§a[ZalraLor] " + (en ? "Config exported to " : "Конфиг экспортирован в ") + out.toAbsolutePath() + (clip ? (en ? " (and clipboard)" : " (и в буфер обмена)") : ""));
        } catch (Throwable t) {
            sendChatMessage("§c[ZalraLor] " + (en ? "Export failed: " : "Ошибка экспорта: ") + t.getClass().getSimpleName());
        }
    }

    /**
     * Source order: clipboard text if it passes looksLikeConfig, otherwise zalralor-export.yml,
     * otherwise export/zalralor-config-export.yml. The chosen text is written to a temp file
     * because ConfigData.load reads from a path, then loaded into the fields, persisted to
     * config.yml and the page rebuilt.
     */
    private void importConfigFromClipboard() {
        boolean en = "en".equals(uiLang());
        try {
            String yaml = null;
            String source = en ? "clipboard" : "буфера обмена";
            if (minecraft != null && minecraft.keyboardHandler != null) {
                yaml = minecraft.keyboardHandler.getClipboard();
            }
            if (!looksLikeConfig(yaml)) {
                Path exported = configDir.resolve("zalralor-export.yml");
                Path legacy = configDir.resolve("export").resolve("zalralor-config-export.yml");
                Path use = Files.exists(exported) ? exported : (Files.exists(legacy) ? legacy : null);
                if (use != null) {
                    yaml = Files.readString(use, StandardCharsets.UTF_8);
                    source = use.getFileName().toString();
                }
            }
            if (!looksLikeConfig(yaml)) {
                sendChatMessage("§c[ZalraLor] " + (en ? "Nothing to import. Copy a config to the clipboard or put zalralor-export.yml in the config folder." : "Нечего импортировать. Скопируйте конфиг в буфер обмена или положите zalralor-export.yml в папку конфига."));
                return;
            }
            Files.createDirectories(configDir);
            // Each import overwrites the same temp file name.
            Path temp = configDir.resolve("zalralor-import-temp.yml");
            Files.writeString(temp, yaml, StandardCharsets.UTF_8);
            loadFromSnapshot(ConfigData.load(temp, LoggerFactory.getLogger("zalralor")));
            markDirtyAndPersist();
            init();
            sendChatMessage("§a[ZalraLor] " + (en ? "Config imported from " : "Конфиг импортирован из ") + source);
        } catch (Throwable t) {
            sendChatMessage("§c[ZalraLor] " + (en ? "Import failed: " : "Ошибка импорта: ") + t.getClass().getSimpleName());
        }
    }

    /**
     * Case-insensitive keyword check: null or blank text fails, and any text containing one of the
     * four markers passes, e.g. a snippet holding just "settings:".
     */
    private boolean looksLikeConfig(String yaml) {
        if (yaml == null || yaml.isBlank()) return false;
        String lower = yaml.toLowerCase(Locale.ROOT);
        return lower.contains("config-version") || lower.contains("settings:") || lower.contains("recovery_compass") || lower.contains("locator-bar");
    }

    /**
     * Writes the current fields, not the file on disk, to profiles/slotN.yml; only I/O errors are
     * reported in chat.
     */
    private void saveProfileSlot() {
        try {
            Files.createDirectories(configDir.resolve("profiles"));
            Files.writeString(profilePath(), buildYaml(), StandardCharsets.UTF_8);
            dirty = false;
        } catch (IOException e) {
            sendChatMessage("§c[ZalraLor] " + ("en".equals(uiLang()) ? "Profile save failed: " : "Ошибка сохранения профиля: ") + e.getClass().getSimpleName());
        }
    }

    /**
     * A missing slot file is ignored without a message. The loaded values replace the fields and
     * are immediately written to config.yml.
     */
    private void loadProfileSlot() {
        if (!Files.exists(profilePath())) return;
        try {
            SimpleYaml.load(profilePath()); // an unreadable file fails here instead of loading the defaults
            loadFromSnapshot(ConfigData.load(profilePath(), LoggerFactory.getLogger("zalralor")));
            markDirtyAndPersist();
        } catch (Throwable t) {
            sendChatMessage("§c[ZalraLor] " + ("en".equals(uiLang()) ? "Profile load failed: " : "Ошибка загрузки профиля: ") + t.getClass().getSimpleName());
        }
    }

    /**
     * Slot 2 resolves to configDir/profiles/slot2.yml.
     */
    private Path profilePath() {
        return configDir.resolve("profiles").resolve("slot" + profileSlot + ".yml");
    }

    private Component boolLabel(String key, boolean value) {
        return Component.literal("[" + (value ? tr("value.on") : tr("value.off")) + "] " + tr(key));
    }

    private Component valueLabel(String key, String value) {
        return Component.literal(tr(key) + ": " + value);
    }

    private Component toggleValueLabel(String key, boolean value) {
        return Component.literal(tr(key) + ": " + (value ? tr("value.on") : tr("value.off")));
    }

    /**
     * Translated label wrapped as a literal component.
     */
    private Component text(String key) {
        return Component.literal(tr(key));
    }

    /**
     * Stored language lowercased, with null treated as auto.
     */
    private String effectiveLanguage() {
        return language == null ? "auto" : language.toLowerCase(Locale.ROOT);
    }

    /**
     * Two-language choice for chat messages and built-in texts: an explicit ru or en is used as
     * is; anything else follows the game language, giving ru only when it starts with "ru". So
     * language "de" in a Russian game yields ru here while guiLang yields de.
     */
    private String uiLang() {
        String effective = effectiveLanguage();
        if ("ru".equals(effective) || "en".equals(effective)) return effective;
        String gameLang = detectMinecraftLanguage();
        return gameLang.startsWith("ru") ? "ru" : "en";
    }

    /**
     * UI language for labels: the seven supported codes pass through; auto or unknown values take
     * the game language prefix, e.g. "pt_br" → pt and "ja_jp" → en.
     */
    private String guiLang() {
        String effective = effectiveLanguage();
        switch (effective) {
            case "ru": case "en": case "es": case "de": case "fr": case "pt": case "it":
                return effective;
        }
        String g = detectMinecraftLanguage();
        if (g.startsWith("ru")) return "ru";
        if (g.startsWith("es")) return "es";
        if (g.startsWith("de")) return "de";
        if (g.startsWith("fr")) return "fr";
        if (g.startsWith("pt")) return "pt";
        if (g.startsWith("it")) return "it";
        return "en";
    }

    /** i18n lookup that falls back to a supplied string when a key is missing. */
    private String gi(String lang, String key, String fallback) {
        String t = GuiI18n.gui(lang, key);
        return t != null ? t : fallback;
    }

    /**
     * Resolve a key for the currently active GUI language: use the real translation when we have one,
     * otherwise the built-in English text for any non-Russian UI (en/es/de/fr/pt/it), and Russian only for ru.
     */
    private String extraOr(boolean en, String key, String enText, String ruText) {
        String gl = guiLang();
        if (GuiI18n.isExtra(gl)) {
            String t = GuiI18n.gui(gl, key);
            if (t != null) return t;
        }
        return "ru".equals(gl) ? ruText : enText;
    }

    /**
     * Reads the game language by reflection from the options object, trying a field named
     * languageCode and then language on its own class. A missing field moves on to the next name;
     * any other failure ends the attempt. Non-string or blank values are skipped, and the fallback
     * is the JVM default locale's language code, e.g. "en".
     */
    private String detectMinecraftLanguage() {
        try {
            if (minecraft != null && minecraft.options != null) {
                Object options = minecraft.options;
                for (String fieldName : new String[]{"languageCode", "language"}) {
                    try {
                        Field field = options.getClass().getDeclaredField(fieldName);
                        field.setAccessible(true);
                        Object value = field.get(options);
                        if (value instanceof String s && !s.isBlank()) return s.toLowerCase(Locale.ROOT);
                    } catch (NoSuchFieldException ignored) {
                    }
                }
            }
        } catch (Throwable ignored) {
        }
        return Locale.getDefault().getLanguage().toLowerCase(Locale.ROOT);
    }

    /**
     * Integer slider over min..max that snaps to step, writes through setter on every change and
     * draws in the same style as StyledButton.
     */
    private final class OptionSlider extends AbstractSliderButton {
        private final String labelKey;
        private final int min;
        private final int max;
        private final int step;
        private final IntConsumer setter;
        private final IntFunction<String> display;

        OptionSlider(
                int x,
                int y,
                int w,
                int h,
                String labelKey,
                int value,
                int min,
                int max,
                int step,
                IntConsumer setter,
                IntFunction<String> display
        ) {
            // AbstractSliderButton keeps a 0..1 fraction; the starting value maps to (value − min)
            // / (max − min), e.g. scale 100 on 50..200 gives 1/3.
            super(x, y, w, h, Component.empty(), (double) (value - min) / (max - min));
            this.labelKey = labelKey;
            this.min = min;
            this.max = max;
            // A non-positive step is treated as 1.
            this.step = step <= 0 ? 1 : step;
            this.setter = setter;
            this.display = display;
            updateMessage();
        }

        /**
         * Maps the fraction back to min..max, rounds to the nearest step counted from min, then
         * clamps. Example on 50..200 with step 5: fraction 0.34 gives 101, (101 − 50) / 5 = 10.2
         * rounds to 10, so the result is 100.
         */
        private int snap() {
            double raw = min + value * (max - min);
            int snapped = (int) (min + Math.round((raw - min) / step) * step);
            return Math.max(min, Math.min(max, snapped));
        }

        /**
         * Keeps the widget message current with the snapped value; the custom drawing below
         * composes its own label and value text.
         */
        @Override
        protected void updateMessage() {
            this.setMessage(Component.literal(tr(labelKey) + ": " + display.apply(snap())));
        }

        /**
         * Each change stores the snapped value and rewrites config.yml but does not call init, so
         * the slider being dragged is not replaced; the overlay preview reads the field on the
         * next frame.
         */
        @Override
        protected void applyValue() {
            setter.accept(snap());
            markDirtyAndPersist();
        }

        /**
         * Draws a bordered track whose fill and 6-px knob follow the fraction. With innerW 202 and
         * fraction 0.5 the fill is 101 px and the knob starts 98 px in; the knob position is
         * clamped so it stays inside the track.
         */
        @Override
        public void extractWidgetRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float a) {
            int x = getX();
            int y = getY();
            int w = getWidth();
            int h = getHeight();
            boolean hovered = isHoveredOrFocused() && active;
            float sgl = anim("s" + x + "_" + y, hovered ? 1f : 0f, 12f);

            g.fill(x, y, x + w, y + h, active ? 0xFF1B2532 : 0xFF161D26);
            g.fill(x, y, x + w, y + 1, lerpColor(0x22FFFFFF, 0x55FFFFFF, sgl));
            g.fill(x, y + h - 1, x + w, y + h, 0x66000000);
            g.fill(x, y, x + 1, y + h, 0x44000000);
            g.fill(x + w - 1, y, x + w, y + h, 0x44000000);

            int innerW = w - 2;
            int fillW = (int) Math.round(value * innerW);
            if (fillW > 0) {
                g.fill(x + 1, y + 1, x + 1 + fillW, y + h - 1, lerpColor(0x554FC3F7, 0x804FC3F7, sgl));
            }

            int knobW = 6;
            int kx = x + 1 + Math.max(0, Math.min(innerW - knobW, fillW - knobW / 2));
            g.fill(kx, y + 1, kx + knobW, y + h - 1, active ? lerpColor(0xFF4FC3F7, 0xFF8FE0FF, sgl) : 0xFF55606C);

            int pad = 7;
            int ty = y + (h - 8) / 2;
            // The value is right-aligned with shadow; the label is trimmed to the width left after
            // the value and an 8-px gap.
            String value = display.apply(snap());
            int vw = strWidth(value);
            drawString(g, value, x + w - pad - vw, ty, active ? 0xFFEAF6FF : 0xFF6E7C8A, true);
            String lbl = trimToWidth(tr(labelKey), w - pad * 2 - vw - 8);
            drawString(g, lbl, x + pad, ty, active ? 0xFFE6ECF2 : 0xFF707E8C, true);
        }
    }

    /**
     * Translation keys matched by tr's switch. Page builders pass the same keys as string
     * literals, so a key's text here and at the call site must stay identical or tr returns the
     * raw key.
     */
    private static final String TITLE = "screen.title";

    private static final String TAB_GENERAL_KEY = "tab.general";
    private static final String TAB_COMPASS = "tab.compasses";
    private static final String TAB_RECOVERY_KEY = "tab.recovery";
    private static final String TAB_CLOCK_KEY = "tab.clock";
    private static final String TAB_LOCATOR_KEY = "tab.locator";
    private static final String TAB_FORMAT_KEY = "tab.format";
    private static final String TAB_PROFILES_KEY = "tab.profiles";
    private static final String TAB_ADVANCED_KEY = "tab.advanced";

    private static final String SECTION_GENERAL = "section.general";
    private static final String SECTION_COMPASS = "section.compasses";
    private static final String SECTION_COMPASS_DISPLAY = "section.compass_display";
    private static final String SECTION_RECOVERY = "section.recovery";
    private static final String SECTION_DEATH_INFO = "section.death_info";
    private static final String SECTION_CLOCK = "section.clock";
    private static final String SECTION_LOCATOR = "section.locator";
    private static final String SECTION_FORMAT = "section.format";
    private static final String SECTION_TIMINGS = "section.timings";
    private static final String SECTION_PROFILES = "section.profiles";
    private static final String SECTION_F3 = "section.f3";
    private static final String SECTION_ADVANCED = "section.advanced";
    private static final String SECTION_DEBUG = "section.debug";

    private static final String LABEL_LANGUAGE = "label.language";
    private static final String LABEL_UPDATE_TICKS = "label.update_ticks";
    private static final String LABEL_CHECK_BOTH_HANDS = "label.check_both_hands";
    private static final String LABEL_SHORT_DIRECTIONS = "label.short_directions";
    private static final String LABEL_CLEAR_ACTIONBAR = "label.clear_actionbar";
    private static final String LABEL_DEATH_REMINDER = "label.death_reminder";
    private static final String LABEL_UPDATE_MOVE = "label.update_move";
    private static final String LABEL_COORDINATE_DECIMALS = "label.coordinate_decimals";
    private static final String LABEL_SEPARATOR = "label.separator";
    private static final String LABEL_PROFILE_SLOT = "label.profile_slot";
    private static final String LABEL_PROFILE_STATE = "label.profile_state";
    private static final String LABEL_MESSAGE_OUTPUT = "label.message_output";
    private static final String LABEL_OVERLAY_POSITION = "label.overlay_position";

    private static final String TAB_OVERLAY_KEY = "tab.overlay";
    private static final String SECTION_OVERLAY = "section.overlay";
    private static final String LABEL_OVERLAY_X = "label.overlay_x";
    private static final String LABEL_OVERLAY_SPACING = "label.overlay_spacing";
    private static final String LABEL_OVERLAY_ANCHOR = "label.overlay_anchor";
    private static final String LABEL_OVERLAY_SCALE = "label.overlay_scale";
    private static final String LABEL_OVERLAY_ALIGNMENT = "label.overlay_alignment";
    private static final String LABEL_OVERLAY_BACKGROUND = "label.overlay_background";
    private static final String LABEL_OVERLAY_BG_OPACITY = "label.overlay_bg_opacity";
    private static final String LABEL_OVERLAY_SHADOW = "label.overlay_shadow";
    private static final String LABEL_LODESTONE_LOCATOR_BAR = "label.lodestone_locator_bar";
    private static final String HINT_OVERLAY_TAB = "hint.overlay_tab";
    private static final String HINT_OVERLAY = "hint.overlay";
    private static final String LABEL_NORMAL_COMPASS = "label.normal_compass";
    private static final String LABEL_RECOVERY_COMPASS = "label.recovery_compass";
    private static final String LABEL_LODESTONE_TARGET = "label.lodestone_target";
    private static final String LABEL_KEEP_AFTER_DEATH = "label.keep_after_death";
    private static final String LABEL_KEEP_LODESTONE_COORDS = "label.keep_lodestone_coords";
    private static final String LABEL_COMPASS_PRESET = "label.compass_preset";
    private static final String LABEL_RECOVERY_PRESET = "label.recovery_preset";
    private static final String LABEL_SHOW_COORDINATES = "label.show_coordinates";
    private static final String LABEL_SHOW_BIOME = "label.show_biome";
    private static final String LABEL_SHOW_DIRECTION = "label.show_direction";
    private static final String LABEL_SHOW_WORLD = "label.show_world";
    private static final String LABEL_SHOW_TIME = "label.show_time";
    private static final String LABEL_SHOW_DEATH_WORLD = "label.show_death_world";
    private static final String LABEL_SHOW_DEATH_TIME = "label.show_death_time";
    private static final String LABEL_SHOW_DEATH_DISTANCE = "label.show_death_distance";
    private static final String LABEL_SHOW_DEATH_HEIGHT = "label.show_death_height";
    private static final String LABEL_DUAL_MODE = "label.dual_mode";
    private static final String LABEL_DUAL_PRIORITY = "label.dual_priority";
    private static final String LABEL_DUAL_SHOW_COMPASS = "label.dual_show_compass";
    private static final String LABEL_DUAL_SHOW_RECOVERY = "label.dual_show_recovery";
    private static final String LABEL_LOCATOR_BAR = "label.locator_bar";
    private static final String LABEL_RANGE = "label.range";
    private static final String LABEL_RESTORE_GAMERULE = "label.restore_gamerule";
    private static final String LABEL_FORCE_GAMERULE = "label.force_gamerule";
    private static final String LABEL_TARGET_REQUIREMENT = "label.target_requirement";
    private static final String LABEL_HIDE_LOW_HEALTH = "label.hide_low_health";
    private static final String LABEL_DISABLED_WORLDS = "label.disabled_worlds";
    private static final String LABEL_REFRESH_VIEWERS = "label.refresh_viewers";
    private static final String LABEL_EQUIP_DELAY = "label.equip_delay";
    private static final String LABEL_REFRESH_DELAY = "label.refresh_delay";
    private static final String LABEL_UNEQUIP_DELAY = "label.unequip_delay";
    private static final String LABEL_FINAL_REFRESH_DELAY = "label.final_refresh_delay";

    private static final String BUTTON_SAVE_PROFILE = "button.save_profile";
    private static final String BUTTON_LOAD_PROFILE = "button.load_profile";

    private static final String LABEL_CLOCK_ENABLED = "label.clock_enabled";
    private static final String LABEL_CLOCK_24H = "label.clock_24h";
    private static final String LABEL_CLOCK_WEATHER = "label.clock_weather";
    private static final String LABEL_RECOVERY_ARROW = "label.recovery_arrow";
    private static final String LABEL_RECOVERY_WAYPOINT = "label.recovery_waypoint";
    private static final String LABEL_SYNC_NEEDLE = "label.sync_needle";
    private static final String LABEL_CLOCK_SHOW_TIME = "label.clock_show_time";
    private static final String LABEL_CLOCK_CUSTOM = "label.clock_custom";
    private static final String LABEL_CLOCK_CUSTOM_TOGGLE = "label.clock_custom_toggle";
    private static final String LABEL_COMPASS_CUSTOM = "label.compass_custom";
    private static final String LABEL_RECOVERY_CUSTOM = "label.recovery_custom";
    private static final String LABEL_CLOCK_SHOW_DAY = "label.clock_show_day";
    private static final String HINT_CLOCK = "hint.clock";
    private static final String HINT_FORMAT_CUSTOM = "hint.format_custom";
    private static final String LABEL_PREVIEW_SUBJECT = "label.preview_subject";
    private static final String HINT_HELP_SHIFT = "hint.help_shift";
    private static final String LABEL_HIDE_F3 = "label.hide_f3";
    private static final String LABEL_REFRESH_ON_CHANGE = "label.refresh_on_change";
    private static final String LABEL_DEBUG_MODE = "label.debug_mode";
    private static final String LABEL_DEBUG_EVENTS = "label.debug_events";
    private static final String LABEL_DEBUG_VIEWER_STATE = "label.debug_viewer_state";
    private static final String LABEL_DEBUG_TARGET_STATE = "label.debug_target_state";
    private static final String LABEL_DEBUG_ATTRIBUTE = "label.debug_attribute";
    private static final String LABEL_DEBUG_ACTIONBAR = "label.debug_actionbar";
    private static final String LABEL_DEBUG_REFRESHES = "label.debug_refreshes";
    private static final String HINT_F3 = "hint.f3";
    private static final String HINT_ADVANCED = "hint.advanced";
    private static final String BUTTON_EXPORT_CONFIG = "button.export_config";
    private static final String BUTTON_IMPORT_CONFIG = "button.import_config";
    private static final String PREVIEW_HEADER_COMPASS = "preview.compass_header";
    private static final String PREVIEW_HEADER_RECOVERY = "preview.recovery_header";

    private static final String BUTTON_HELP = "button.help";
    private static final String BUTTON_RESET = "button.reset";
    private static final String BUTTON_APPLY = "button.apply";
    private static final String BUTTON_CLOSE = "button.close";
    private static final String VALUE_ON = "value.on";
    private static final String VALUE_OFF = "value.off";
    private static final String HINT_AUTO_LANGUAGE = "hint.auto_language";
    private static final String HINT_LODESTONE_ORDER = "hint.lodestone_order";
    private static final String HINT_PROFILE_USAGE = "hint.profile_usage";

    /*
     * Looks up a GUI label: an extra-language translation when one exists, otherwise the
     * built-in Russian text for "ru" and English for everything else. Unknown keys are
     * returned as they are.
     */
    private String tr(String key) {
        String gl = guiLang();
        if (com.zalralor.GuiI18n.isExtra(gl)) {
            String t = com.zalralor.GuiI18n.gui(gl, key);
            if (t != null) {
                return t;
            }
        }
        // Built-in texts: en is true for every language except ru, so es, de, fr, pt and it
        // without a GuiI18n entry get English; a key not listed falls through to default and is
        // shown verbatim.
        boolean en = !"ru".equals(gl);
        return switch (key) {
            case TITLE -> en ? "ZalraLor Settings" : "Настройки ZalraLor";
            case TAB_GENERAL_KEY -> en ? "General" : "Общее";
            case TAB_COMPASS -> en ? "Compasses" : "Компасы";
            case TAB_FORMAT_KEY -> en ? "Format" : "Формат";
            case TAB_PROFILES_KEY -> en ? "Profiles" : "Профили";
            case SECTION_GENERAL -> en ? "General settings" : "Общие настройки";
            case SECTION_COMPASS -> en ? "Compass behavior" : "Поведение компасов";
            case SECTION_FORMAT -> en ? "Display and preview" : "Отображение и предпросмотр";
            case SECTION_PROFILES -> en ? "Profiles and advanced" : "Профили и расширенные";
            case LABEL_LANGUAGE -> en ? "Language" : "Язык";
            case LABEL_UPDATE_TICKS -> en ? "Update period" : "Период обновления";
            case LABEL_CHECK_BOTH_HANDS -> en ? "Check both hands" : "Обе руки";
            case LABEL_SHORT_DIRECTIONS -> en ? "Short directions" : "Короткие направления";
            case LABEL_CLEAR_ACTIONBAR -> en ? "Clear action bar" : "Очищать action bar";
            case LABEL_DEATH_REMINDER -> en ? "Death reminder on join" : "Напоминать о смерти";
            case LABEL_UPDATE_MOVE -> en ? "Refresh while moving" : "Обновлять при движении";
            case LABEL_COORDINATE_DECIMALS -> en ? "Coordinate decimals" : "Десятичные координаты";
            case LABEL_SEPARATOR -> en ? "Dual separator" : "Разделитель dual";
            case LABEL_PROFILE_SLOT -> en ? "Profile" : "Профиль";
            case LABEL_PROFILE_STATE -> en ? "State" : "Состояние";
            case LABEL_MESSAGE_OUTPUT -> en ? "Message output" : "Вывод сообщений";
            case LABEL_OVERLAY_POSITION -> en ? "Overlay Y offset" : "Смещение Y";
            case TAB_OVERLAY_KEY -> en ? "Overlay" : "Оверлей";
            case SECTION_OVERLAY -> en ? "HUD overlay placement" : "Расположение HUD-оверлея";
            case PREVIEW_HEADER_COMPASS -> en ? "Compass preview" : "Пример обычного компаса";
            case PREVIEW_HEADER_RECOVERY -> en ? "Recovery compass preview" : "Пример компаса смерти";
            case TAB_RECOVERY_KEY -> en ? "Recovery" : "Смерть";
            case TAB_CLOCK_KEY -> en ? "Clock" : "Часы";
            case TAB_LOCATOR_KEY -> en ? "Locator" : "Локатор";
            case SECTION_COMPASS_DISPLAY -> en ? "Compass display" : "Отображение компаса";
            case SECTION_RECOVERY -> en ? "Recovery compass" : "Компас смерти";
            case SECTION_DEATH_INFO -> en ? "Death info" : "Информация о смерти";
            case SECTION_CLOCK -> en ? "Clock HUD" : "Часы (HUD)";
            case SECTION_LOCATOR -> en ? "Locator bar" : "Локатор-бар";
            case SECTION_TIMINGS -> en ? "Timings (advanced)" : "Тайминги (продвинутое)";
            case LABEL_OVERLAY_X -> en ? "Overlay X offset" : "Позиция X";
            case LABEL_OVERLAY_SPACING -> en ? "Line spacing" : "Интервал строк";
            case LABEL_OVERLAY_ANCHOR -> en ? "Anchor" : "Якорь";
            case LABEL_OVERLAY_SCALE -> en ? "Scale" : "Масштаб";
            case LABEL_OVERLAY_ALIGNMENT -> en ? "Alignment" : "Выравнивание";
            case LABEL_OVERLAY_BACKGROUND -> en ? "Background box" : "Подложка";
            case LABEL_OVERLAY_BG_OPACITY -> en ? "Background opacity" : "Прозрачность подложки";
            case LABEL_OVERLAY_SHADOW -> en ? "Text shadow" : "Тень текста";
            case LABEL_LODESTONE_LOCATOR_BAR -> en ? "Lodestone in locator bar" : "Магнетит в локатор-баре";
            case HINT_OVERLAY_TAB -> en ? "Use the Overlay tab to place it" : "Настрой на вкладке Оверлей";
            case HINT_OVERLAY -> en
                    ? "Overlay mode only. Pick an anchor, then fine-tune with X/Y offset. Scale, alignment and a background box make it readable anywhere."
                    : "Только для режима overlay. Выбери якорь, затем точно подстрой X/Y. Масштаб, выравнивание и подложка делают оверлей читаемым в любом месте.";
            case LABEL_NORMAL_COMPASS -> en ? "Normal compass" : "Обычный компас";
            case LABEL_RECOVERY_COMPASS -> en ? "Recovery compass" : "Компас смерти";
            case LABEL_LODESTONE_TARGET -> en ? "Use lodestone target" : "Использовать магнетит";
            case LABEL_KEEP_AFTER_DEATH -> en ? "Keep recovery compass" : "Не ронять компас смерти";
            case LABEL_KEEP_LODESTONE_COORDS -> en ? "Keep coordinates after break" : "Сохранять координаты после ломания";
            case LABEL_COMPASS_PRESET -> en ? "Compass preset" : "Пресет компаса";
            case LABEL_RECOVERY_PRESET -> en ? "Recovery preset" : "Пресет компаса смерти";
            case LABEL_SHOW_COORDINATES -> en ? "Show coordinates" : "Показывать координаты";
            case LABEL_SHOW_BIOME -> en ? "Show biome" : "Показывать биом";
            case LABEL_SHOW_DIRECTION -> en ? "Show direction" : "Показывать направление";
            case LABEL_SHOW_WORLD -> en ? "Show world" : "Показывать мир";
            case LABEL_SHOW_TIME -> en ? "Show time of day" : "Показывать время суток";
            case LABEL_SHOW_DEATH_WORLD -> en ? "Show death world" : "Показывать мир смерти";
            case LABEL_SHOW_DEATH_TIME -> en ? "Show death time" : "Показывать время смерти";
            case LABEL_SHOW_DEATH_DISTANCE -> en ? "Show death distance" : "Показывать дистанцию";
            case LABEL_SHOW_DEATH_HEIGHT -> en ? "Show death height" : "Показывать высоту смерти";
            case LABEL_DUAL_MODE -> en ? "Dual mode" : "Двойной режим";
            case LABEL_DUAL_PRIORITY -> en ? "Dual priority" : "Приоритет dual";
            case LABEL_DUAL_SHOW_COMPASS -> en ? "Dual: compass info" : "Dual: обычный компас";
            case LABEL_DUAL_SHOW_RECOVERY -> en ? "Dual: recovery info" : "Dual: компас смерти";
            case LABEL_LOCATOR_BAR -> en ? "Locator bar" : "Локатор-бар";
            case LABEL_RANGE -> en ? "Visible range" : "Дальность";
            case LABEL_RESTORE_GAMERULE -> en ? "Restore gamerule" : "Вернуть gamerule";
            case LABEL_FORCE_GAMERULE -> en ? "Force gamerule" : "Принудительный gamerule";
            case LABEL_TARGET_REQUIREMENT -> en ? "Target requirement" : "Требование целей";
            case LABEL_HIDE_LOW_HEALTH -> en ? "Hide on low HP" : "Скрывать при низком HP";
            case LABEL_DISABLED_WORLDS -> en ? "Disabled worlds" : "Отключённые миры";
            case LABEL_REFRESH_VIEWERS -> en ? "Refresh viewers" : "Обновлять зрителей";
            case LABEL_EQUIP_DELAY -> en ? "Equip delay" : "Задержка взятия";
            case LABEL_REFRESH_DELAY -> en ? "Refresh delay" : "Задержка refresh";
            case LABEL_UNEQUIP_DELAY -> en ? "Unequip delay" : "Задержка убирания";
            case LABEL_FINAL_REFRESH_DELAY -> en ? "Final refresh delay" : "Финальный refresh";
            case BUTTON_SAVE_PROFILE -> en ? "Save profile" : "Сохранить профиль";
            case BUTTON_LOAD_PROFILE -> en ? "Load profile" : "Загрузить профиль";
            case BUTTON_EXPORT_CONFIG -> en ? "Export (clipboard)" : "Экспорт (буфер)";
            case BUTTON_IMPORT_CONFIG -> en ? "Import (clipboard)" : "Импорт (буфер)";
            case LABEL_CLOCK_ENABLED -> en ? "Clock HUD" : "Часы (HUD)";
            case LABEL_CLOCK_24H -> en ? "24-hour time" : "24-часовой формат";
            case LABEL_CLOCK_WEATHER -> en ? "Clock weather" : "Часы: погода";
            case LABEL_RECOVERY_ARROW -> en ? "Death direction arrow" : "Стрелка к смерти";
            case LABEL_RECOVERY_WAYPOINT -> en ? "Death in locator bar" : "Смерть в локатор-баре";
            case HINT_AUTO_LANGUAGE -> en
                    ? "Auto uses the Minecraft language. If unsupported, English is used."
                    : "Авто использует язык Minecraft. Если перевода нет — используется English.";
            case HINT_LODESTONE_ORDER -> en
                    ? "Lodestone mode shows your coordinates first, then EVERY held lodestone compass: your X/Y/Z | \u23061 coords | \u23062 coords ... Each lodestone gets its own colour, matching its dot in the locator bar."
                    : "Режим магнетита показывает сначала твои координаты, а затем КАЖДЫЙ магнетитный компас в руках: твои X/Y/Z | \u23061 коорд. | \u23062 коорд. … У каждого магнетита свой цвет, совпадающий с его точкой в локатор-баре.";
            case HINT_PROFILE_USAGE -> en
                    ? "Profiles save the whole config. Use them as presets for different play styles."
                    : "Профили сохраняют весь config целиком. Используй их как пресеты для разных стилей игры.";
            case TAB_ADVANCED_KEY -> en ? "Advanced" : "Расширенные";
            case SECTION_F3 -> en ? "F3 debug screen" : "Экран отладки F3";
            case SECTION_ADVANCED -> en ? "Advanced" : "Дополнительно";
            case SECTION_DEBUG -> en ? "Debug logging" : "Отладочные логи";
            case LABEL_HIDE_F3 -> en ? "Hide coordinates in F3" : "Скрывать координаты в F3";
            case LABEL_REFRESH_ON_CHANGE -> en ? "Refresh viewers on change" : "Обновлять зрителей при смене";
            case LABEL_DEBUG_MODE -> en ? "Debug mode" : "Режим отладки";
            case LABEL_DEBUG_EVENTS -> en ? "Log events" : "Лог событий";
            case LABEL_DEBUG_VIEWER_STATE -> en ? "Log viewer state" : "Лог состояния зрителя";
            case LABEL_DEBUG_TARGET_STATE -> en ? "Log target state" : "Лог состояния цели";
            case LABEL_DEBUG_ATTRIBUTE -> en ? "Log attribute writes" : "Лог записи атрибутов";
            case LABEL_DEBUG_ACTIONBAR -> en ? "Log action bar text" : "Лог текста экшен-бара";
            case LABEL_DEBUG_REFRESHES -> en ? "Log viewer refreshes" : "Лог обновлений зрителей";
            case HINT_F3 -> en
                    ? "When the server enables this, the F3 debug screen hides coordinates (XYZ / Block / Chunk) for everyone on the server — even players without the mod."
                    : "Когда сервер включает это, экран F3 прячет координаты (XYZ / Block / Chunk) у всех игроков на сервере.";
            case HINT_ADVANCED -> en
                    ? "These switches mirror the rest of config.yml. Debug logging is only for troubleshooting and can spam the log."
                    : "Эти переключатели соответствуют остальным настройкам config.yml. Отладочные логи нужны только для диагностики и могут засорять лог.";
            case LABEL_PREVIEW_SUBJECT -> en ? "Preview item" : "Предмет превью";
            case HINT_HELP_SHIFT -> en
                    ? "Opens in-game help. Shift+click opens the help file."
                    : "Открывает справку в игре. Shift+клик откроет файл справки.";
            case BUTTON_HELP -> en ? "Help" : "Помощь";
            case BUTTON_RESET -> en ? "Reset all" : "Сбросить всё";
            case BUTTON_APPLY -> en ? "Apply" : "Применить";
            case BUTTON_CLOSE -> en ? "Close" : "Закрыть";
            case VALUE_ON -> en ? "ON" : "ВКЛ";
            case VALUE_OFF -> en ? "OFF" : "ВЫКЛ";
            case LABEL_CLOCK_SHOW_TIME -> en ? "Show time" : "Показывать время";
            case LABEL_SYNC_NEEDLE -> en ? "Sync vanilla needle" : "Синхр. ванильную стрелку";
            case LABEL_CLOCK_CUSTOM -> en ? "Custom clock format" : "Свой формат часов";
            case LABEL_CLOCK_CUSTOM_TOGGLE -> en ? "Use custom format" : "Свой формат (вкл.)";
            case LABEL_COMPASS_CUSTOM -> en ? "Custom compass format" : "Свой формат компаса";
            case LABEL_RECOVERY_CUSTOM -> en ? "Custom recovery format" : "Свой формат смерти";
            case LABEL_CLOCK_SHOW_DAY -> en ? "Show day number" : "Показывать номер дня";
            case HINT_CLOCK -> en
                    ? "The clock HUD shows the in-game time, day count and weather. Choose 12/24-hour format and what to display."
                    : "Часы (HUD) показывают игровое время, номер дня и погоду. Выбери формат 12/24 ч и что отображать.";
            case HINT_FORMAT_CUSTOM -> en
                    ? "Pick the \"Custom\" preset, then type your own format below. Placeholders: {icon} {x} {y} {z} {direction} {world} {distance} {biome} {time}. Use & for colour codes."
                    : "Выбери пресет «Свой», затем впиши свой формат ниже. Плейсхолдеры: {icon} {x} {y} {z} {direction} {world} {distance} {biome} {time}. Цвета — через &.";
            default -> key;
        };
    }

    /**
     * Only a case-insensitive "overlay" counts as overlay mode; null or anything else shows as
     * action bar.
     */
    private String messageOutputName() {
        String gl = guiLang();
        if (GuiI18n.isExtra(gl)) {
            String t = GuiI18n.gui(gl, "overlay".equalsIgnoreCase(messageOutputMode) ? "msgout.overlay" : "msgout.actionbar");
            if (t != null) return t;
        }
        boolean en = !"ru".equals(gl);
        return "overlay".equalsIgnoreCase(messageOutputMode)
                ? (en ? "overlay" : "оверлей")
                : (en ? "action bar" : "экшен-бар");
    }

    private String overlayPositionName() {
        String gl = guiLang();
        boolean ex = GuiI18n.isExtra(gl);
        boolean en = !"ru".equals(gl);
        if (overlayYOffset <= -18) return ex ? gi(gl, "overlaypos.higher", "higher") : (en ? "higher" : "выше");
        if (overlayYOffset >= 18) return ex ? gi(gl, "overlaypos.lower", "lower") : (en ? "lower" : "ниже");
        return ex ? gi(gl, "overlaypos.default", "default") : (en ? "default" : "по умолчанию");
    }

    /**
     * Writes lowercase values; any non-overlay value, including null, switches to overlay.
     */
    private void cycleMessageOutput() {
        messageOutputMode = "overlay".equalsIgnoreCase(messageOutputMode) ? "actionbar" : "overlay";
    }

    private void cycleOverlayYOffset() {
        overlayYOffset = switch (overlayYOffset) {
            case -18 -> 0;
            case 0 -> 18;
            default -> -18;
        };
    }

    private void cycleOverlayXOffset() {
        overlayXOffset = switch (overlayXOffset) {
            case -20 -> 0;
            case 0 -> 20;
            default -> -20;
        };
    }

    private void cycleOverlayLineSpacing() {
        overlayLineSpacing = switch (overlayLineSpacing) {
            case 9 -> 11;
            case 11 -> 13;
            default -> 9;
        };
    }

    /**
     * Steps through ten anchors in a fixed order; an unknown or null anchor is treated as index 0
     * (hotbar) and so becomes top_left, and bottom_right wraps to hotbar.
     */
    private void cycleOverlayAnchor() {
        String[] order = {"hotbar","top_left","top_center","top_right","middle_left","center","middle_right","bottom_left","bottom_center","bottom_right"};
        int idx = 0; for (int i=0;i<order.length;i++){ if (order[i].equals(overlayAnchor)) {idx=i;break;} }
        overlayAnchor = order[(idx+1)%order.length];
    }

    private void cycleOverlayScale() {
        overlayScalePercent = switch (overlayScalePercent) {
            case 50 -> 75;
            case 75 -> 100;
            case 100 -> 125;
            case 125 -> 150;
            case 150 -> 175;
            case 175 -> 200;
            default -> 50;
        };
    }

    /**
     * null counts as left; left → center → right → left, with unknown values returning to left.
     */
    private void cycleOverlayAlignment() {
        overlayAlignment = switch (overlayAlignment == null ? "left" : overlayAlignment) {
            case "left" -> "center";
            case "center" -> "right";
            default -> "left";
        };
    }

    private void cycleOverlayBgOpacity() {
        overlayBackgroundOpacity = switch (overlayBackgroundOpacity) {
            case 0 -> 20;
            case 20 -> 40;
            case 40 -> 60;
            case 60 -> 80;
            case 80 -> 100;
            default -> 0;
        };
    }

    /**
     * Extra languages look up "anchor." plus the id; the built-in switch maps hotbar and any
     * unknown id to the hotbar wording.
     */
    private String overlayAnchorName() {
        String gl = guiLang();
        String anc = overlayAnchor == null ? "hotbar" : overlayAnchor;
        if (GuiI18n.isExtra(gl)) {
            String t = GuiI18n.gui(gl, "anchor." + anc);
            if (t != null) return t;
        }
        boolean en = !"ru".equals(gl);
        return switch (anc) {
            case "top_left" -> en ? "top left" : "сверху слева";
            case "top_center" -> en ? "top center" : "сверху по центру";
            case "top_right" -> en ? "top right" : "сверху справа";
            case "middle_left" -> en ? "middle left" : "по центру слева";
            case "center" -> en ? "screen center" : "центр экрана";
            case "middle_right" -> en ? "middle right" : "по центру справа";
            case "bottom_left" -> en ? "bottom left" : "снизу слева";
            case "bottom_center" -> en ? "bottom center" : "снизу по центру";
            case "bottom_right" -> en ? "bottom right" : "снизу справа";
            default -> en ? "near hotbar" : "у хотбара";
        };
    }

    /**
     * Same pattern with "align." keys; null and unknown values read as left.
     */
    private String overlayAlignmentName() {
        String gl = guiLang();
        String al = overlayAlignment == null ? "left" : overlayAlignment;
        if (GuiI18n.isExtra(gl)) {
            String t = GuiI18n.gui(gl, "align." + al);
            if (t != null) return t;
        }
        boolean en = !"ru".equals(gl);
        return switch (al) {
            case "center" -> en ? "center" : "по центру";
            case "right" -> en ? "right" : "справа";
            default -> en ? "left" : "слева";
        };
    }

    private String overlayPreviewText() {
        String gl = guiLang();
        String prefix = GuiI18n.isExtra(gl) ? gi(gl, "preview.prefix", "Preview: ")
                : ("ru".equals(gl) ? "Пример: " : "Preview: ");
        return prefix + overlayAnchorName() + " · " + overlayScalePercent + "% · " + overlayAlignmentName();
    }

    /**
     * Explicit languages show their native names; auto shows a translated or built-in Auto
     * (Minecraft) label.
     */
    private String languageName() {
        return switch (effectiveLanguage()) {
            case "en" -> "English";
            case "ru" -> "Русский";
            case "es" -> "Español";
            case "de" -> "Deutsch";
            case "fr" -> "Français";
            case "pt" -> "Português";
            case "it" -> "Italiano";
            default -> {
                String gl = guiLang();
                if (GuiI18n.isExtra(gl)) {
                    String t = GuiI18n.gui(gl, "language.auto");
                    if (t != null) yield t;
                }
                yield "ru".equals(gl) ? "Авто (Minecraft)" : "Auto (Minecraft)";
            }
        };
    }

    /**
     * Resolves preset display names via "preset." keys for extra languages, falling back to
     * built-in text; null and unknown presets display as classic.
     */
    private String presetName(String preset) {
        String gl = guiLang();
        String pp = preset == null ? "classic" : preset;
        if (GuiI18n.isExtra(gl)) {
            String key = switch (pp) {
                case "compact" -> "preset.compact";
                case "minimal" -> "preset.minimal";
                case "custom" -> "preset.custom";
                default -> "preset.classic";
            };
            String t = GuiI18n.gui(gl, key);
            if (t != null) return t;
        }
        boolean en = !"ru".equals(gl);
        return switch (pp) {
            case "compact" -> en ? "Compact" : "Компактный";
            case "minimal" -> en ? "Minimal" : "Минимальный";
            case "custom" -> en ? "Custom" : "Свой";
            default -> en ? "Classic" : "Классический";
        };
    }

    /**
     * Only recovery_first is shown as recovery first; any other non-null value reads as compass
     * first.
     */
    private String dualPriorityName() {
        String gl = guiLang();
        if (GuiI18n.isExtra(gl)) {
            String t = GuiI18n.gui(gl, "recovery_first".equals(dualPriority) ? "dualpri.recovery_first" : "dualpri.compass_first");
            if (t != null) return t;
        }
        boolean en = !"ru".equals(gl);
        return switch (dualPriority) {
            case "recovery_first" -> en ? "Recovery first" : "Сначала смерть";
            default -> en ? "Compass first" : "Сначала компас";
        };
    }

    /**
     * Picks translation keys or built-in names for the three requirements; EVERYONE is reached
     * through the default branch.
     */
    private String targetRequirementName() {
        String gl = guiLang();
        if (GuiI18n.isExtra(gl)) {
            String key = switch (locatorTargetRequirement) {
                case NORMAL_COMPASS -> "target.normal";
                case ANY_COMPASS -> "target.any";
                default -> "target.everyone";
            };
            String t = GuiI18n.gui(gl, key);
            if (t != null) return t;
        }
        boolean en = !"ru".equals(gl);
        return switch (locatorTargetRequirement) {
            case NORMAL_COMPASS -> en ? "normal compass" : "обычный компас";
            case ANY_COMPASS -> en ? "any compass" : "любой компас";
            default -> en ? "everyone" : "Все";
        };
    }

    /**
     * Ranges below MAX_RANGE print their integer part, so 512.0 shows as "512"; at or above it the
     * unlimited word is shown.
     */
    private String rangeName() {
        if (locatorVisibleRange < ZalraLorRuntime.MAX_RANGE) return String.valueOf((int) locatorVisibleRange);
        String gl = guiLang();
        return GuiI18n.isExtra(gl) ? gi(gl, "range.unlimited", "unlimited")
                : ("ru".equals(gl) ? "без лимита" : "unlimited");
    }

    /**
     * Shows § as & so the colour code stays visible: " §7/ " displays as " &7/ ".
     */
    private String separatorName() {
        return dualSeparator.replace('§', '&');
    }

    /**
     * The prefix comes from translations or built-in text, followed by the slot number.
     */
    private String profileName() {
        String gl = guiLang();
        String prefix = GuiI18n.isExtra(gl) ? gi(gl, "profile.prefix", "Profile ")
                : ("ru".equals(gl) ? "Профиль " : "Profile ");
        return prefix + profileSlot;
    }

    /**
     * Checks the slot file on every build, so after the rebuild that persisting triggers the state
     * text reflects a save made from this screen.
     */
    private String profileState() {
        String gl = guiLang();
        boolean exists = Files.exists(profilePath());
        if (GuiI18n.isExtra(gl)) {
            String t = GuiI18n.gui(gl, exists ? "profile.saved" : "profile.empty");
            if (t != null) return t;
        }
        boolean en = !"ru".equals(gl);
        return exists ? (en ? "saved" : "сохранён") : (en ? "empty" : "пустой");
    }

    /**
     * Sample compass line: custom templates render through renderCustomSample, lodestone mode adds
     * a second coordinate block, and any preset other than classic or compact uses the bare-number
     * form.
     */
    private String previewCompassText() {
        if ("custom".equals(compassFormatPreset)) {
            return renderCustomSample(compassCustomFormat, false);
        }
        if (compassUseLodestoneTarget) {
            return "classic".equals(compassFormatPreset)
                    ? "➤ X: 128 Y: 64 Z: -32 | ⌂ X: 220 Y: 70 Z: -96 | East"
                    : "compact".equals(compassFormatPreset)
                    ? "➤ 128 / 64 / -32 | ⌂ 220 / 70 / -96"
                    : "➤ 128 64 -32 | ⌂ 220 70 -96";
        }
        return "classic".equals(compassFormatPreset)
                ? "➤ X: 128 Y: 64 Z: -32 | Plains | East"
                : "compact".equals(compassFormatPreset)
                ? "➤ 128 / 64 / -32 | East"
                : "➤ 128 64 -32";
    }

    /**
     * Sample recovery line; custom renders the template and any other non-null preset besides
     * compact and minimal shows the classic form.
     */
    private String previewRecoveryText() {
        if ("custom".equals(recoveryFormatPreset)) {
            return renderCustomSample(recoveryCustomFormat, true);
        }
        return switch (recoveryFormatPreset) {
            case "compact" -> "⚰ 145 / 63 / -912 (87m)";
            case "minimal" -> "⚰ 145 63 -912";
            default -> "⚰ Last death: X 145 Y 63 Z -912 (87m)";
        };
    }

    /**
     * Replaces & before a valid code character with § and lowercases the code, e.g. "&Fhi" →
     * "§fhi"; "&z" and a trailing & are left alone. Null and strings without & are returned
     * unchanged.
     */
    private static String translateAmp(String s) {
        if (s == null || s.indexOf('&') < 0) return s;
        char[] c = s.toCharArray();
        for (int i = 0; i < c.length - 1; i++) {
            if (c[i] == '&' && "0123456789abcdefklmnorABCDEFKLMNOR".indexOf(c[i + 1]) > -1) {
                c[i] = '§';
                c[i + 1] = Character.toLowerCase(c[i + 1]);
            }
        }
        return new String(c);
    }

    /**
     * Fills placeholders with fixed sample values (x 128, y 64, z −32, or −912 for recovery), then
     * converts & codes. A blank template falls back to "{icon} {x} {y} {z}"; unknown placeholders
     * stay as written.
     */
    private String renderCustomSample(String template, boolean recovery) {
        String t = template == null || template.isBlank() ? "{icon} {x} {y} {z}" : template;
        t = t.replace("{icon}", recovery ? "⚰" : "➤")
             .replace("{x}", "128").replace("{y}", "64").replace("{z}", recovery ? "-912" : "-32")
             .replace("{direction}", "East").replace("{world}", "Overworld")
             .replace("{distance}", "87m").replace("{biome}", "Plains").replace("{time}", "06:30");
        return translateAmp(t);
    }

    /**
     * Called by every edit path: writes config.yml without reloading the runtime.
     */
    private void markDirtyAndPersist() {
        dirty = true;
        saveSnapshot(false);
    }

    /**
     * Writes buildYaml() to config.yml, creating the folder if needed; when reloadRuntime is set
     * the platform hook runs and dirty is cleared, only after the write succeeded. An I/O error is
     * shown in chat and returns false, and the hook is then not reached.
     */
    private boolean saveSnapshot(boolean reloadRuntime) {
        try {
            Files.createDirectories(configDir);
            Files.writeString(configDir.resolve("config.yml"), buildYaml(), StandardCharsets.UTF_8);
            if (reloadRuntime) {
                hooks.reloadRuntimeFromConfigScreen();
                dirty = false;
            }
            return true;
        } catch (IOException e) {
            sendChatMessage("§c[ZalraLor] " + ("en".equals(uiLang()) ? "Save failed: " : "Ошибка сохранения: ") + e.getClass().getSimpleName());
            return false;
        }
    }

    /**
     * Sends the saved notice only if the save succeeded, and rebuilds either way so the labels
     * reflect the current fields.
     */
    private void applyOnly() {
        if (saveSnapshot(true)) notifySaved();
        init(); // пересобрать UI под новый текст/состояния
    }

    /**
     * Restores default values and slot 1 without writing; the reset button persists and rebuilds
     * afterwards. The tab and scroll position stay as they were.
     */
    private void resetToDefaults() {
        loadFromSnapshot(ConfigData.defaults());
        profileSlot = 1;
        dirty = true;
    }

    /**
     * Esc and other close requests go through saveAndClose; once it has run, further requests are
     * ignored while the close animation plays.
     */
    @Override
    public void onClose() {
        if (closingHandled) return;
        saveAndClose();
    }

    @Override
    public boolean shouldCloseOnEsc() {
        return true;
    }

    /**
     * Posts the saved message to the local player by reflection, trying sendSystemMessage first
     * and displayClientMessage second; if neither works or no player exists, nothing is shown.
     */
    private void notifySaved() {
        try {
            if (this.minecraft == null || this.minecraft.player == null) return;
            String gl = guiLang();
            String savedMsg = GuiI18n.isExtra(gl) ? gi(gl, "msg.saved", "ZalraLor: settings saved.")
                    : ("ru".equals(gl) ? "ZalraLor: настройки сохранены." : "ZalraLor: settings saved.");
            Component component = Component.literal(savedMsg);
            Object player = this.minecraft.player;

            try {
                player.getClass().getMethod("sendSystemMessage", Component.class).invoke(player, component);
                return;
            } catch (Throwable ignored) {
            }

            try {
                player.getClass().getMethod("displayClientMessage", Component.class, boolean.class).invoke(player, component, false);
                return;
            } catch (Throwable ignored) {
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Shift-click writes and opens the help folder; a plain click opens the help screen with this
     * screen as its parent and the current GUI language.
     */
    private void onHelpPressed() {
        if (this.minecraft != null && this.minecraft.hasShiftDown()) {
            openHelpDirectory();
            return;
        }
        if (this.minecraft != null) {
            this.minecraft.setScreen(new ZalraLorHelpScreen(this, guiLang()));
        }
    }

    /**
     * Chat output for errors and status lines. Tries displayClientMessage, then sendSystemMessage,
     * by reflection; without a player, as on the title screen, the message is dropped.
     */
    private void sendChatMessage(String text) {
        try {
            if (this.minecraft == null || this.minecraft.player == null) return;
            Component component = Component.literal(text);
            Object player = this.minecraft.player;
            try {
                player.getClass().getMethod("displayClientMessage", Component.class, boolean.class)
                        .invoke(player, component, false);
                return;
            } catch (Throwable ignored) {
            }
            try {
                player.getClass().getMethod("sendSystemMessage", Component.class).invoke(player, component);
                return;
            } catch (Throwable ignored) {
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Greedy word wrap on single spaces, measuring widths without § codes and using a limit of at
     * least 20 px. If each word measures 30 px and a space 4 px, "aaa bbb ccc" at 70 px gives "aaa
     * bbb" (64 px) and "ccc". A word wider than the limit gets a line of its own and is not split;
     * null or empty text yields one empty line.
     */
    private List<String> wrapPlain(String text, int maxW) {
        List<String> out = new ArrayList<>();
        if (text == null || text.isEmpty()) {
            out.add("");
            return out;
        }
        if (maxW < 20) {
            maxW = 20;
        }
        String[] words = text.split(" ");
        StringBuilder cur = new StringBuilder();
        for (String w : words) {
            String cand = cur.length() == 0 ? w : cur + " " + w;
            if (cur.length() > 0 && strWidth(cand) > maxW) {
                out.add(cur.toString());
                cur = new StringBuilder(w);
            } else {
                cur = new StringBuilder(cand);
            }
        }
        if (cur.length() > 0) {
            out.add(cur.toString());
        }
        return out;
    }

    /**
     * Two sample lines per preview subject, each with § colour codes that drawOverlayPreview
     * renders through legacy(); subject 0, also used for any other value, is the plain compass.
     */
    private String[] previewLines(boolean en) {
        switch (overlayPreviewSubject) {
        case 1:
            return new String[]{"§f⌂ X: 100 Y: 72 Z: -340", "§b⌂ X: 220 Y: 70 Z: -96"};
        case 2:
            return new String[]{"§c⚰ X: 145 Y: 63 Z: -912",
                    "§7" + extraOr(en, "sample.distance", "Distance 87m", "Дистанция 87м")};
        case 3:
            return new String[]{"§e⌚ " + extraOr(en, "sample.time", "Time 06:30", "Время 06:30"),
                    "§7" + extraOr(en, "sample.dayclear", "Day 42 | Clear", "День 42 | Ясно")};
        default:
            return new String[]{"§f➤ X: 100 Y: 72 Z: -340",
                    "§7" + (en ? "Plains | North" : "Равнины | Север")};
        }
    }

    /**
     * Same four subjects, named through "subject." translation keys or built-in names.
     */
    private String previewSubjectName() {
        String gl = guiLang();
        if (GuiI18n.isExtra(gl)) {
            String key;
            switch (overlayPreviewSubject) {
            case 1:
                key = "subject.lodestone";
                break;
            case 2:
                key = "subject.recovery";
                break;
            case 3:
                key = "subject.clock";
                break;
            default:
                key = "subject.compass";
                break;
            }
            String t = GuiI18n.gui(gl, key);
            if (t != null) {
                return t;
            }
        }
        boolean en = !"ru".equals(gl);
        switch (overlayPreviewSubject) {
        case 1:
            return en ? "Lodestone" : "Магнетит";
        case 2:
            return en ? "Recovery" : "Смерть";
        case 3:
            return en ? "Clock" : "Часы";
        default:
            return en ? "Compass" : "Компас";
        }
    }

    /**
     * Cycles 0..3. The subject is screen-only and is not written by buildYaml.
     */
    private void cyclePreviewSubject() {
        overlayPreviewSubject = (overlayPreviewSubject + 1) % 4;
    }

    /**
     * Regenerates the help text file for the UI language (English for en, Russian otherwise), then
     * opens the folder with explorer.exe on Windows or the desktop handler elsewhere. All failures
     * are ignored.
     */
    private void openHelpDirectory() {
        try {
            Path helpDir = configDir.resolve("help");
            Files.createDirectories(helpDir);
            String lang = uiLang();
            Path helpPath = helpDir.resolve(
                    lang.equals("en") ? "ZalraLor-Help-EN.txt" : "ZalraLor-Help-RU.txt");
            Files.writeString(helpPath, buildHelpText(lang), StandardCharsets.UTF_8);
            if (System.getProperty("os.name", "").toLowerCase(Locale.ROOT).contains("win")) {
                new ProcessBuilder("explorer.exe", helpDir.toAbsolutePath().toString()).start();
            } else if (Desktop.isDesktopSupported()) {
                Desktop.getDesktop().open(helpDir.toFile());
            }
        } catch (Throwable ignored) {
        }
    }

    // Builds the config.yml text from the current field values.
    private String buildYaml() {
        // Sections are written in a fixed order, with string values quoted through escape() and
        // booleans and numbers raw; visible-range prints as a double such as 512.0, disabled
        // worlds as one quoted comma string, and the requirement as the lowercased enum name.
        // Imports and profiles read this same text back through ConfigData.load.
        return "# ZalraLor 3.6.0 — config.yml\n"
                + "# Этот файл создаётся и перезаписывается настройками в игре, но его можно править и вручную.\n"
                + "# true = вкл, false = выкл. После ручных правок перезапусти игру или сервер.\n"
                + "config-version: \"3.6.0\"\n\n"
                + "settings:\n"
                + "  # Язык сообщений: auto / ru / en.\n"
                + "  language: \"" + escape(language) + "\"\n"
                + "  # Проверять обе руки (true) или только основную (false).\n"
                + "  check-both-hands: " + checkBothHands + "\n"
                + "  # Короткие стороны света (С/Ю/В/З) вместо полных.\n"
                + "  use-short-directions: " + useShortDirections + "\n"
                + "  # Очищать экшен-бар, когда подходящего компаса нет в руках.\n"
                + "  clear-actionbar-when-no-compass: " + clearActionbar + "\n"
                + "  # При входе напоминать, что сохранена точка смерти.\n"
                + "  send-death-reminder-on-join: " + sendDeathReminderOnJoin + "\n"
                + "  # Дополнительно обновлять экшен-бар во время движения.\n"
                + "  update-actionbar-on-move: " + updateActionBarOnMove + "\n"
                + "  # Знаков после запятой в координатах (0-2).\n"
                + "  coordinate-decimals: " + coordinateDecimals + "\n"
                + "  # Как часто обновлять экшен-бар (в тиках; 20 тиков = 1 сек).\n"
                + "  update-period-ticks: " + updateTicks + "\n"
                + "  # Куда выводить текст: actionbar или overlay (HUD справа).\n"
                + "  message-output-mode: \"" + escape(messageOutputMode) + "\"\n"
                + "  # Смещение overlay по X/Y (в пикселях).\n"
                + "  overlay-x-offset: " + overlayXOffset + "\n  overlay-y-offset: " + overlayYOffset + "\n"
                + "  # Расстояние между строками overlay.\n"
                + "  overlay-line-spacing: " + overlayLineSpacing + "\n"
                + "  # Разделитель, если в руках сразу обычный и возвратный компас.\n"
                + "  dual-compass-separator: \"" + escape(dualSeparator) + "\"\n"
                + "  # Скрывать координаты (XYZ/Block/Chunk) в F3 у ВСЕХ игроков на сервере (ванильный gamerule reducedDebugInfo).\n"
                + "  hide-f3-coordinates: " + hideF3Coordinates + "\n\n"
                + "overlay:\n"
                + "  # Настройки HUD-overlay (когда message-output-mode: overlay).\n"
                + "  # Якорь: hotbar / top_left / top_center / top_right / middle_left / center / middle_right / bottom_left / bottom_center / bottom_right.\n"
                + "  anchor: \"" + escape(overlayAnchor) + "\"\n"
                + "  # Масштаб текста в процентах (50-200).\n"
                + "  scale-percent: " + overlayScalePercent + "\n"
                + "  # Выравнивание: left / center / right.\n"
                + "  alignment: \"" + escape(overlayAlignment) + "\"\n"
                + "  # Подложка под текстом и её прозрачность (0-100).\n"
                + "  background: " + overlayBackground + "\n  background-opacity: " + overlayBackgroundOpacity + "\n"
                + "  # Тень у текста overlay.\n"
                + "  text-shadow: " + overlayShadow + "\n\n"
                + "compass:\n"
                + "  # Обычный компас: координаты/биом/направление/время.\n"
                + "  enabled: " + compassEnabled + "\n"
                + "  # Если компас привязан к магнетиту — показывать координаты магнетита.\n"
                + "  use-lodestone-target: " + compassUseLodestoneTarget + "\n"
                + "  # Показывать привязанный магнетит в локатор-баре.\n"
                + "  lodestone-locator-bar-waypoint: " + compassLodestoneWaypoint + "\n"
                + "  # Если магнетит сломан — показывать последние известные координаты.\n"
                + "  show-last-known-lodestone-when-broken: " + compassShowBrokenLodestoneLastKnown + "\n"
                + "  # Пресет формата: classic / compact / minimal / custom.\n"
                + "  format-preset: \"" + escape(compassFormatPreset) + "\"\n"
                + "  # Своя строка (при format-preset: custom). Плейсхолдеры: {icon}{x}{y}{z}{direction}{world}{biome}{time}; цвета через & или §.\n"
                + "  custom-format: \"" + escape(compassCustomFormat) + "\"\n"
                + "  # Что показывать в строке компаса.\n"
                + "  show-coordinates: " + showCoordinates + "\n  show-biome: " + showBiome + "\n"
                + "  show-direction: " + showDirection + "\n  show-time-of-day: " + showTimeOfDay + "\n"
                + "  show-world: " + showCompassWorld + "\n\n"
                + "recovery_compass:\n"
                + "  # Возвратный компас (компас смерти): инфо о последней смерти.\n"
                + "  enabled: " + recoveryEnabled + "\n"
                + "  # Возвращать компас смерти после смерти, если он был в инвентаре.\n"
                + "  keep-after-death: " + recoveryKeepAfterDeath + "\n"
                + "  # Пресет формата: classic / compact / minimal / custom.\n"
                + "  format-preset: \"" + escape(recoveryFormatPreset) + "\"\n"
                + "  # Своя строка компаса смерти (при format-preset: custom).\n"
                + "  custom-format: \"" + escape(recoveryCustomFormat) + "\"\n"
                + "  # Что показывать о точке смерти.\n"
                + "  show-death-world: " + showDeathWorld + "\n  show-death-time: " + showDeathTime
                + "\n  show-death-distance: " + showDeathDistance + "\n"
                + "  # Стрелка вверх/вниз и разница по высоте.\n"
                + "  show-death-height: " + showDeathHeight + "\n"
                + "  # Стрелка направления на точку смерти.\n"
                + "  show-direction-arrow: " + recoveryShowDirectionArrow + "\n"
                + "  # Поворачивать стрелку ванильного компаса смерти на точку.\n"
                + "  sync-vanilla-needle: " + recoverySyncVanillaNeedle + "\n"
                + "  # Показывать точку смерти в локатор-баре.\n"
                + "  locator-bar-waypoint: " + recoveryLocatorWaypoint + "\n\n"
                + "clock:\n"
                + "  # HUD-часы: пока держишь «Часы», показывать время и день.\n"
                + "  enabled: " + clockEnabled + "\n"
                + "  show-time: " + clockShowTime + "\n"
                + "  show-day: " + clockShowDay + "\n"
                + "  # 24-часовой формат (true) или 12-часовой (false).\n"
                + "  use-24-hour: " + clockUse24Hour + "\n"
                + "  # Погода (только в обычном мире).\n"
                + "  show-weather: " + clockShowWeather + "\n"
                + "  # Формат часов: default — встроенный, custom — своя строка.\n"
                + "  format-preset: \"" + escape(clockFormatPreset) + "\"\n"
                + "  # Своя строка часов (при format-preset: custom). Плейсхолдеры: {icon}{time}{day}{weather}.\n"
                + "  custom-format: \"" + escape(clockCustomFormat) + "\"\n\n"
                + "dual-mode:\n"
                + "  # Когда в руках сразу обычный и возвратный компас.\n"
                + "  enabled: " + dualEnabled + "\n"
                + "  show-compass-info: " + dualShowCompass + "\n"
                + "  show-recovery-info: " + dualShowRecovery + "\n"
                + "  # Что показывать первым: compass_first / recovery_first.\n"
                + "  priority: \"" + escape(dualPriority) + "\"\n\n"
                + "locator-bar:\n"
                + "  # Ванильный локатор-бар для обычного компаса.\n"
                + "  enabled: " + locatorEnabled + "\n"
                + "  # Вернуть прежний gamerule при выключении мода.\n"
                + "  restore-gamerule-on-disable: " + restoreLocatorBarGameruleOnDisable + "\n"
                + "  # Принудительно включать gamerule locatorBar.\n"
                + "  force-world-gamerule: " + forceLocatorBarGamerule + "\n"
                + "  # Скрывать игрока из локатор-бара при здоровье <= 20%.\n"
                + "  hide-below-health-20-percent: " + locatorHideBelowLowHealth + "\n"
                + "  # Миры, где отслеживание выключено (через запятую). Пусто = везде.\n"
                + "  disabled-worlds: \"" + escape(locatorDisabledWorlds) + "\"\n"
                + "  # Дальность видимости целей.\n"
                + "  visible-range: " + locatorVisibleRange + "\n"
                + "  timings:\n"
                + "    # Внутренние тайминги; обычно менять не нужно.\n"
                + "    equip-pulse-delay-ticks: " + locatorEquipPulseDelay + "\n"
                + "    unequip-restore-delay-ticks: " + locatorUnequipRestoreDelay + "\n"
                + "    unequip-final-refresh-delay-ticks: " + locatorUnequipFinalRefreshDelay + "\n"
                + "  targets:\n"
                + "    # Кто виден как цель: everyone / normal_compass / any_compass.\n"
                + "    requirement: \"" + locatorTargetRequirement.name().toLowerCase(Locale.ROOT) + "\"\n"
                + "    # Дополнительно обновлять зрителей при смене цели.\n"
                + "    refresh-all-viewers-on-change: " + locatorRefreshAllViewersOnTargetChange + "\n"
                + "    refresh-viewers-delay-ticks: " + locatorRefreshAllViewersDelay + "\n\n"
                + "debug:\n"
                + "  # Расширенная отладка. Включай только для диагностики — логи могут засорять консоль.\n"
                + "  enabled: " + debugMode + "\n"
                + "  log-events: " + debugLogEvents + "\n"
                + "  log-viewer-state-changes: " + debugLogViewerStateChanges + "\n"
                + "  log-target-state-changes: " + debugLogTargetStateChanges + "\n"
                + "  log-attribute-writes: " + debugLogAttributeWrites + "\n"
                + "  log-actionbar-text: " + debugLogActionBarText + "\n"
                + "  log-viewer-refreshes: " + debugLogViewerRefreshes + "\n";
    }

    /**
     * Escapes backslashes before quotes so the backslashes added for quotes are not doubled: a"b\
     * becomes a\"b\\. Null becomes empty.
     */
    private String escape(String value) {
        return value == null ? "" : value.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    /**
     * Close sequence: mark it handled, save and reload the runtime, send the saved message only if
     * there were edits and the save worked, then start the close animation. extractRenderState
     * sets the parent screen once the animation finishes; the close proceeds even if saving
     * failed.
     */
    private void saveAndClose() {
        if (closingHandled) return;
        closingHandled = true;

        // dirty is captured first because saveSnapshot(true) clears it on success.
        boolean wasDirty = dirty;
        boolean saved = saveSnapshot(true);

        if (wasDirty && saved) {
            notifySaved();
        }
        this.animatingClose = true;
        this.closeStartMs = System.currentTimeMillis();
        this.deferredClose = () -> {
            if (this.minecraft != null) this.minecraft.setScreen(parent);
        };
    }

    /**
     * English text for en, Russian for any other code; the text blocks strip their shared
     * indentation, so the written file has no leading spaces.
     */
    private String buildHelpText(String lang) {
        boolean en = "en".equals(lang);

        return en
                ? """
                ZalraLor 3.6.0 — Settings help
                Fabric 26.1.x

                1. GENERAL
                Language — interface language. Auto uses the Minecraft language. If unavailable, English is used.
                Update period — how often the compass text updates. Lower values update faster but can add more load.
                Check both hands — checks both main hand and offhand for compasses.
                Short directions — uses N/S/E/W instead of full direction names.
                Clear action bar — clears the old message when no compass is being held.
                Death reminder on join — reminds the player that a saved death point exists.
                Refresh while moving — updates text on movement, not only by timer.
                Coordinate decimals — number of decimal places in coordinates.
                Message output — action bar or overlay near the hotbar.
                Overlay X / Y / line spacing — position and spacing for overlay mode.

                2. COMPASSES
                Normal compass — enables or disables the normal compass features.
                Recovery compass — enables or disables recovery compass features.
                Use lodestone target — if the compass is bound to a lodestone, show your coordinates first and the lodestone coordinates second.
                Keep after death — removes recovery compasses from death drops and puts them back into the respawned inventory.
                Show coordinates / biome / direction / world / time of day — controls which fields are shown for the normal compass.
                Show death world / death time / death distance — controls extra fields for the recovery compass.

                3. FORMAT PRESETS
                Compass preset — Classic, Compact, or Minimal for the normal compass.
                Recovery preset — Classic, Compact, or Minimal for the recovery compass.
                Dual separator — separator between normal compass and recovery compass in dual mode.

                4. DUAL MODE
                Dual mode — shows both compass outputs together when both compasses are active.
                Dual priority — which block is shown first.
                Dual: compass info / recovery info — enables each block in dual mode.

                5. LOCATOR BAR
                Locator bar — enables locator-bar related features.
                Visible range — maximum range for visible targets.
                Restore gamerule — restores the previous gamerule when the mod stops forcing it.
                Force gamerule — forces the world gamerule needed by the locator system.
                Target requirement — who counts as a valid target.
                Refresh viewers — refreshes other viewers when a target changes state.
                Equip / refresh / unequip delays — timing controls for stable locator updates.

                6. PROFILES
                Profiles save and load the full config as presets.
                Save profile — stores the current settings in the selected slot.
                Load profile — loads settings from the selected slot.

                7. BUTTONS
                Help — opens the help folder and these help files.
                Reset all — restores default settings.
                Apply — saves settings to config.yml and reloads them immediately.
                Close — saves and closes the screen.
                """
                : """
                ZalraLor 3.6.0 — Справка по настройкам
                Fabric 26.1.x

                1. ОБЩЕЕ
                Язык — язык интерфейса. Авто использует язык Minecraft. Если перевода нет, используется English.
                Период обновления — как часто обновляется текст компаса. Чем меньше значение, тем быстрее обновление и выше нагрузка.
                Обе руки — проверять основную и вторую руку на наличие компаса.
                Короткие направления — использовать С/Ю/В/З вместо длинных названий.
                Очищать action bar — удалять старое сообщение, когда компаса в руках нет.
                Напоминать о смерти — напоминать при входе, что есть сохранённая точка смерти.
                Обновлять при движении — обновлять текст не только по таймеру, но и при движении игрока.
                Десятичные координаты — количество знаков после запятой в координатах.
                Вывод сообщений — action bar или overlay рядом с хотбаром.
                Позиция X / Y / интервал строк — положение и расстояние между строками для overlay.

                2. КОМПАСЫ
                Обычный компас — включает или выключает функции обычного компаса.
                Компас смерти — включает или выключает функции компаса смерти.
                Использовать магнетит — если компас привязан к магнетиту, сначала показываются твои координаты, затем координаты магнетита.
                Сохранять после смерти — возвращает недостающие компасы смерти после респавна.
                Показывать координаты / биом / направление / мир / время суток — управляет полями обычного компаса.
                Показывать мир смерти / время смерти / дистанцию — управляет дополнительными полями компаса смерти.

                3. ПРЕСЕТЫ ФОРМАТА
                Пресет компаса — Classic, Compact или Minimal для обычного компаса.
                Пресет компаса смерти — Classic, Compact или Minimal для компаса смерти.
                Разделитель dual — разделитель между обычным компасом и компасом смерти в двойном режиме.

                4. ДВОЙНОЙ РЕЖИМ
                Двойной режим — одновременно показывает оба компаса, когда они активны.
                Приоритет dual — какой блок показывать первым.
                Dual: обычный компас / компас смерти — включает или выключает соответствующий блок в двойном режиме.

                5. ЛОКАТОР-БАР
                Локатор-бар — включает функции, связанные с локатор-баром.
                Дальность — максимальная дальность видимости целей.
                Вернуть gamerule — вернуть прежний gamerule, когда мод перестаёт его принудительно использовать.
                Принудительный gamerule — включать нужный gamerule мира для работы локатора.
                Требование целей — кто считается допустимой целью.
                Обновлять зрителей — обновлять других игроков, если состояние цели изменилось.
                Задержки взятия / refresh / убирания — тайминги для более стабильной работы локатора.

                6. ПРОФИЛИ
                Профили сохраняют и загружают весь config как пресеты.
                Сохранить профиль — записывает текущие настройки в выбранный слот.
                Загрузить профиль — загружает настройки из выбранного слота.

                7. КНОПКИ
                Помощь — открывает папку со справкой и этими файлами.
                Сбросить всё — возвращает настройки по умолчанию.
                Применить — сохраняет config.yml и сразу применяет его.
                Закрыть — сохраняет настройки и закрывает экран.
                """;
    }
}
