package com.zalralor;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class ZalraLorConfigScreen extends Screen {
    private static final int TAB_GENERAL = 0;
    private static final int TAB_COMPASSES = 1;
    private static final int TAB_RECOVERY = 2;
    private static final int TAB_CLOCK = 3;
    private static final int TAB_OVERLAY = 4;
    private static final int TAB_FORMAT = 5;
    private static final int TAB_LOCATOR = 6;
    private static final int TAB_PROFILES = 7;
    private static final int TAB_ADVANCED = 8;

    public interface PlatformHooks {
        ConfigData configSnapshot();

        void reloadRuntimeFromConfigScreen();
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

    private final Screen parent;
    private final Path configDir;
    private final PlatformHooks hooks;

    private int page = 0;
    private int profileSlot = 1;
    private boolean dirty = false;
    private boolean closingHandled = false;

    // Анимация открытия/закрытия (масштаб и сдвиг).
    private long openStartMs = 0L;
    private boolean animatingClose = false;
    private long closeStartMs = 0L;
    private Runnable deferredClose = null;
    private static final long ANIM_DURATION_MS = 160L;

    private int overlayPreviewTop = 238;

    // Предпросмотр оверлея, раскладка и кадр анимации.
    private int overlayPreviewSubject = 0;
    private int layoutX = 0;
    private int layoutW = 420;
    private final Map<String, Float> animValues = new HashMap<>();
    private long lastAnimMs = 0L;
    private float animDt = 0.0f;

    // Контентная область (между вкладками и рядом кнопок) и прокрутка.
    // При прокрутке страница раскладывается заново со сдвигом Y на (-scroll).
    private final List<GuiLabel> guiLabels = new ArrayList<>();
    private final List<AbstractWidget> contentWidgets = new ArrayList<>();
    private int scroll = 0;
    private int maxScroll = 0;
    private int viewTop = 82;
    private int viewBottom = 0;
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

    private String compassCustomFormat = "";
    private String recoveryCustomFormat = "";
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
    private String clockFormatPreset = "default";
    private String clockCustomFormat = "";
    private boolean dualEnabled;
    private boolean dualShowCompass;
    private boolean dualShowRecovery;
    private String dualPriority;
    private boolean locatorEnabled;
    private boolean restoreLocatorBarGameruleOnDisable;
    private boolean forceLocatorBarGamerule;
    private double locatorVisibleRange;
    private long locatorEquipPulseDelay;
    private long locatorUnequipRestoreDelay;
    private long locatorUnequipFinalRefreshDelay;
    private ConfigData.TargetRequirement locatorTargetRequirement;
    private boolean locatorRefreshAllViewersOnTargetChange;
    private long locatorRefreshAllViewersDelay;
    private boolean locatorHideBelowLowHealth;
    private String locatorDisabledWorlds;
    private EditBox clockFormatBox;

    public ZalraLorConfigScreen(Screen parent, Path configDir, PlatformHooks hooks) {
        super(Component.literal("ZalraLor"));
        this.parent = parent;
        this.configDir = configDir;
        this.hooks = hooks;
        loadFromSnapshot(hooks.configSnapshot());
    }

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

    @Override
    protected void init() {
        this.clearWidgets();
        this.guiLabels.clear();
        this.contentWidgets.clear();

        int fullW = Math.max(300, Math.min(420, this.width - 28));
        int x = (this.width - fullW) / 2;
        // Контент страницы (ниже вкладок, выше ряда кнопок) сдвинут на -scroll.
        // Вкладки прокрутке не подвержены и занимают свой фиксированный ряд.
        this.layoutX = x;
        this.layoutW = fullW;
        int contentY = 84 - scroll;
        this.viewTop = 82;
        this.viewBottom = this.height - 38;
        int colW = (fullW - 12) / 2;
        int leftX = x;
        int rightX = x + colW + 12;
        int h = 20;

        this.addTabs(x, 34, fullW);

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
        int contentBottom = natTop;
        for (AbstractWidget cw : this.contentWidgets) {
            contentBottom = Math.max(contentBottom, cw.getY() + cw.getHeight() + scroll);
        }
        for (GuiLabel gl : this.guiLabels) {
            contentBottom = Math.max(contentBottom, gl.y + 18 + scroll);
        }
        this.maxScroll = Math.max(0, contentBottom - this.viewBottom);
        if (this.scroll > this.maxScroll && !this.relayouting) {
            this.scroll = this.maxScroll;
            this.relayouting = true;
            this.init();
            this.relayouting = false;
            return;
        }
        for (AbstractWidget cw : this.contentWidgets) {
            cw.visible = cw.getY() >= this.viewTop && (cw.getY() + cw.getHeight()) <= this.viewBottom;
        }

        int bottomY = this.height - 28;
        int bgap = 6;
        // Ширины кнопок в пропорции 94/102/92 к 402; последняя забирает остаток,
        // так что ряд заполняет всю ширину.
        int bavail = fullW - bgap * 3;
        int bw0 = Math.round(bavail * 94f / 402f);
        int bw1 = Math.round(bavail * 102f / 402f);
        int bw2 = Math.round(bavail * 92f / 402f);
        int bw3 = bavail - bw0 - bw1 - bw2;
        int bx = x;
        StyledButton helpButton = new StyledButton(bx, bottomY, bw0, h, this.text("button.help"), this::onHelpPressed);
        helpButton.setTooltip(Tooltip.create(this.text("hint.help_shift")));
        this.addRenderableWidget(helpButton);
        bx += bw0 + bgap;
        this.addRenderableWidget(new StyledButton(bx, bottomY, bw1, h, this.text("button.reset"), () -> {
            this.resetToDefaults();
            this.markDirtyAndPersist();
            this.init();
        }).accent(0xFFE0A24F));
        bx += bw1 + bgap;
        this.addRenderableWidget(new StyledButton(bx, bottomY, bw2, h, this.text("button.apply"), this::applyOnly).accent(0xFF4FC3F7));
        bx += bw2 + bgap;
        this.addRenderableWidget(new StyledButton(bx, bottomY, bw3, h, this.text("button.close"), this::saveAndClose).accent(0xFF6ED08A));
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        long now = System.currentTimeMillis();
        if (this.lastAnimMs == 0L) this.lastAnimMs = now;
        this.animDt = Math.min(0.05f, (now - this.lastAnimMs) / 1000.0f);
        this.lastAnimMs = now;
        if (this.openStartMs == 0L) this.openStartMs = now;

        float scale;
        float slide;
        if (this.animatingClose) {
            float t = (now - this.closeStartMs) / (float) ANIM_DURATION_MS;
            if (t >= 1.0f) {
                // Анимация закрытия завершена — выполняем отложенное закрытие.
                Runnable r = this.deferredClose;
                this.deferredClose = null;
                if (r != null) r.run();
                return;
            }
            float e = easeOutCubic(t);
            scale = 1.0f - 0.06f * e;   // 1.00 -> 0.94
            slide = e * 8.0f;           // небольшое смещение вниз
        } else {
            float t = (now - this.openStartMs) / (float) ANIM_DURATION_MS;
            float e = easeOutCubic(t);
            scale = 0.94f + 0.06f * e;  // 0.94 -> 1.00
            slide = (1.0f - e) * 8.0f;
        }

        float cx = this.width / 2.0f;
        float cy = this.height / 2.0f;
        graphics.pose().pushMatrix();
        graphics.pose().translate(cx, cy);
        graphics.pose().scale(scale, scale);
        graphics.pose().translate(-cx, -cy);
        graphics.pose().translate(0.0f, slide);
        this.drawChrome(graphics);
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        this.drawForeground(graphics);
        graphics.pose().popMatrix();
    }

    private static float easeOutCubic(float t) {
        if (t < 0.0f) t = 0.0f;
        if (t > 1.0f) t = 1.0f;
        float inv = 1.0f - t;
        return 1.0f - inv * inv * inv;
    }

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

    private void drawForeground(GuiGraphicsExtractor g) {
        boolean en = "en".equals(this.uiLang());
        g.centeredText(this.font, Component.literal("ZalraLor"), this.width / 2, 13, 0xFF8FE0FF);
        for (GuiLabel label : this.guiLabels) {
            // Отрисовываем только надписи, попадающие в видимую область.
            if (label.y < this.viewTop || label.y + 18 > this.viewBottom) continue;
            if (label.section) {
                g.text(this.font, Component.literal(this.trimToWidth(label.text, label.w)), label.x, label.y + 5, 0xFF8FE0FF, false);
                g.fill(label.x, label.y + 17, label.x + label.w, label.y + 18, 0x554FC3F7);
            } else {
                int ly = label.y + 6;
                for (String ln : this.wrapPlain(label.text, label.w)) {
                    g.text(this.font, this.legacy(ln), label.x, ly, 0xFFBFC7D0, false);
                    ly += 10;
                }
            }
        }

        // Скроллбар контента (когда страница не влезает в видимую область).
        if (this.maxScroll > 0) {
            int sbX = this.layoutX + this.layoutW + 10;
            int trackH = this.viewBottom - this.viewTop;
            int total = trackH + this.maxScroll;
            int thumbH = Math.max(16, (int) ((long) trackH * trackH / Math.max(1, total)));
            int thumbY = this.viewTop + (int) ((long) (trackH - thumbH) * this.scroll / Math.max(1, this.maxScroll));
            g.fill(sbX, this.viewTop, sbX + 2, this.viewBottom, 0x33FFFFFF);
            g.fill(sbX, thumbY, sbX + 2, thumbY + thumbH, 0xAA4FC3F7);
        }

        if (this.page == TAB_OVERLAY) {
            int px = this.layoutX, py = this.overlayPreviewTop, pw = this.layoutW, ph = this.height - 40 - py;
            String title = GuiI18n.isExtra(this.guiLang()) ? this.gi(this.guiLang(), "overlay.live_preview", "Live preview") : (en ? "Live preview" : "Живой предпросмотр");
            g.text(this.font, Component.literal(title), px, py - 12, 0xFF8FE0FF, false);
            if (ph >= 44) drawOverlayPreview(g, px, py, pw, ph, en);
        }
    }

}
