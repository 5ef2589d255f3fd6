/*
 * In-game settings screen that edits a private copy of the mod's configuration and writes it back
 * as YAML. The constructor copies a ConfigData snapshot from the PlatformHooks into plain fields.
 * Each button toggles or cycles one field, rewrites config.yml and calls init again so every label
 * shows the new value. Apply and Close also ask the hooks to reload the runtime from that file.
 * Profile slots store the same YAML under a profiles folder and are read back through
 * ConfigData.load. Labels come out in English or Russian, picked from the language setting or, in
 * auto mode, from the game's language.
 */
package com.zalralor;

import java.awt.Desktop;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.slf4j.LoggerFactory;

/**
 * Screen with four tabs whose widgets are rebuilt from the current field values on every change,
 * so the fields, not the widgets, hold the state.
 */
public final class ZalraLorConfigScreen extends Screen {
    /**
     * Tab indexes used by init's switch and by addTabButton to grey out the tab that is open.
     */
    private static final int TAB_GENERAL = 0;
    private static final int TAB_COMPASSES = 1;
    private static final int TAB_FORMAT = 2;
    private static final int TAB_PROFILES = 3;

    /**
     * Screen shown again when this one closes.
     */
    private final Screen parent;
    /**
     * Folder that holds config.yml, the profiles subfolder and the help subfolder.
     */
    private final Path configDir;
    /**
     * Source of the starting snapshot, and the callback that makes the running mod re-read
     * config.yml after Apply or Close.
     */
    private final PlatformHooks hooks;

    /**
     * Open tab. It is kept across the rebuilds in init, so changing a value does not jump back to
     * the first tab.
     */
    private int page = TAB_GENERAL;
    /**
     * Selected profile slot, kept in the range 1 to 3 by cycleProfileSlot and reset to 1 by
     * resetToDefaults.
     */
    private int profileSlot = 1;
    /**
     * True once an edit has been written to config.yml but the runtime has not yet reloaded it.
     * saveAndClose uses it to decide whether to post the saved message.
     */
    private boolean dirty = false;
    /**
     * Set by saveAndClose so that a second close request, from the button or from onClose, does
     * nothing.
     */
    private boolean closingHandled = false;

    /**
     * Raw language setting. "ru" and "en" force a language, and null or any other value is treated
     * as auto through effectiveLanguage.
     */
    private String language;

    /**
     * No button changes the debug flags. They are copied from the snapshot and written back by
     * buildYaml so that saving from this screen keeps them in the file.
     */
    private boolean debugMode;
    private boolean debugLogEvents;
    private boolean debugLogViewerStateChanges;
    private boolean debugLogTargetStateChanges;
    private boolean debugLogAttributeWrites;
    private boolean debugLogActionBarText;
    private boolean debugLogViewerRefreshes;

    /**
     * Settings shown on the General tab. coordinateDecimals cycles through 0 to 2 and updateTicks
     * through 1, 5, 10 and 20.
     */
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

    /**
     * Normal-compass settings from the Compasses and Format tabs. compassFormatPreset is one of
     * classic, compact or minimal when set from this screen.
     */
    private boolean compassEnabled;
    private boolean compassUseLodestoneTarget;
    private boolean compassShowBrokenLodestoneLastKnown;
    private String compassFormatPreset;
    private boolean showCoordinates;
    private boolean showBiome;
    private boolean showDirection;
    private boolean showTimeOfDay;
    private boolean showCompassWorld;

    /**
     * Recovery-compass settings. recoveryFormatPreset uses the same three preset names as the
     * normal compass.
     */
    private boolean recoveryEnabled;
    private boolean recoveryKeepAfterDeath;
    private String recoveryFormatPreset;
    private boolean showDeathWorld;
    private boolean showDeathTime;
    private boolean showDeathDistance;

    /**
     * Dual-mode settings. dualPriority is written as either compass_first or recovery_first by
     * cycleDualPriority.
     */
    private boolean dualEnabled;
    private boolean dualShowCompass;
    private boolean dualShowRecovery;
    private String dualPriority;

    /**
     * Locator-bar settings from the Format and Profiles tabs. The delays are tick counts shown
     * with a "t" suffix.
     */
    private boolean locatorEnabled;
    private boolean restoreLocatorBarGameruleOnDisable;
    private boolean forceLocatorBarGamerule;
    private double locatorVisibleRange;
    private long locatorEquipPulseDelay;
    private long locatorUnequipRestoreDelay;
    private long locatorUnequipFinalRefreshDelay;
    private ConfigData.TargetRequirement locatorTargetRequirement;
    /**
     * No button toggles this flag. It is round-tripped from the snapshot to the YAML unchanged.
     */
    private boolean locatorRefreshAllViewersOnTargetChange;
    private long locatorRefreshAllViewersDelay;

    /**
     * Reads the snapshot once, when the screen is built. Later edits change only the fields until
     * a save writes them out.
     */
    public ZalraLorConfigScreen(Screen parent, Path configDir, PlatformHooks hooks) {
        super(Component.literal("ZalraLor"));
        this.parent = parent;
        this.configDir = configDir;
        this.hooks = hooks;
        loadFromSnapshot(hooks.configSnapshot());
    }

    /**
     * Copies every ConfigData value into the matching field, so the constructor, profile load and
     * reset all replace the whole editable state at once. clearActionbar is fed from
     * clearActionBarWhenNoCompass and dualEnabled from dualModeEnabled. The open tab and the
     * profile slot are left as they are.
     */
    private void loadFromSnapshot(ConfigData data) {
        language = data.currentLanguage;
        debugMode = data.debugMode;
        debugLogEvents = data.debugLogEvents;
        debugLogViewerStateChanges = data.debugLogViewerStateChanges;
        debugLogTargetStateChanges = data.debugLogTargetStateChanges;
        debugLogAttributeWrites = data.debugLogAttributeWrites;
        debugLogActionBarText = data.debugLogActionBarText;
        debugLogViewerRefreshes = data.debugLogViewerRefreshes;

        checkBothHands = data.checkBothHands;
        useShortDirections = data.useShortDirections;
        clearActionbar = data.clearActionBarWhenNoCompass;
        sendDeathReminderOnJoin = data.sendDeathReminderOnJoin;
        updateActionBarOnMove = data.updateActionBarOnMove;
        coordinateDecimals = data.coordinateDecimals;
        dualSeparator = data.dualSeparator;
        updateTicks = data.updateTicks;
        messageOutputMode = data.messageOutputMode;
        overlayXOffset = data.overlayXOffset;
        overlayYOffset = data.overlayYOffset;
        overlayLineSpacing = data.overlayLineSpacing;

        compassEnabled = data.compassEnabled;
        compassUseLodestoneTarget = data.compassUseLodestoneTarget;
        compassShowBrokenLodestoneLastKnown = data.compassShowBrokenLodestoneLastKnown;
        compassFormatPreset = data.compassFormatPreset;
        showCoordinates = data.showCoordinates;
        showBiome = data.showBiome;
        showDirection = data.showDirection;
        showTimeOfDay = data.showTimeOfDay;
        showCompassWorld = data.showCompassWorld;

        recoveryEnabled = data.recoveryEnabled;
        recoveryKeepAfterDeath = data.recoveryKeepAfterDeath;
        recoveryFormatPreset = data.recoveryFormatPreset;
        showDeathWorld = data.showDeathWorld;
        showDeathTime = data.showDeathTime;
        showDeathDistance = data.showDeathDistance;

        dualEnabled = data.dualModeEnabled;
        dualShowCompass = data.dualShowCompass;
        dualShowRecovery = data.dualShowRecovery;
        dualPriority = data.dualPriority;

        locatorEnabled = data.locatorBarEnabled;
        restoreLocatorBarGameruleOnDisable = data.restoreLocatorBarGameruleOnDisable;
        forceLocatorBarGamerule = data.forceLocatorBarGamerule;
        locatorVisibleRange = data.locatorVisibleRange;
        locatorEquipPulseDelay = data.locatorEquipPulseDelay;
        locatorUnequipRestoreDelay = data.locatorUnequipRestoreDelay;
        locatorUnequipFinalRefreshDelay = data.locatorUnequipFinalRefreshDelay;
        locatorTargetRequirement = data.locatorTargetRequirement;
        locatorRefreshAllViewersOnTargetChange = data.locatorRefreshAllViewersOnTargetChange;
        locatorRefreshAllViewersDelay = data.locatorRefreshAllViewersDelay;
    }

    /**
     * Builds the whole layout: header, tab row, the open tab's controls and four bottom buttons.
     * Every click calls it again to redraw labels from the current fields.
     */
    @Override
    protected void init() {
        // Needed because init runs again after every click. Without it each rebuild would stack a
        // new set of buttons over the old one.
        clearWidgets();

        // Centres a 420-pixel layout. With a width of 854, x is 427 - 210 = 217, so the layout
        // spans 217 to 637.
        int x = this.width / 2 - 210;
        int headerY = 12;
        int tabY = headerY + 22;
        int contentY = tabY + 24;
        int left = x;
        // The right column starts 216 pixels in: a 204-pixel half-width button plus a 12-pixel
        // gap. Two halves plus the gap give the 420-pixel full width used by headers and previews
        // (204 * 2 + 12 = 420).
        int right = x + 216;
        int fullW = 420;
        int halfW = 204;
        int h = 20;

        addHeader(x, headerY, fullW, h);
        addTabs(x, tabY, fullW, h);

        // An unknown page value draws only the header, tabs and bottom buttons.
        switch (page) {
            case TAB_GENERAL -> initGeneral(left, right, contentY, halfW, h);
            case TAB_COMPASSES -> initCompasses(left, right, contentY, halfW, h);
            case TAB_FORMAT -> initFormat(left, right, contentY, halfW, h);
            case TAB_PROFILES -> initProfiles(left, right, contentY, halfW, h);
            default -> {}
        }

        // Bottom row widths 94, 102, 92 and 114 with 6-pixel gaps end exactly at x + 420.
        int bottomY = this.height - 28;
        this.addRenderableWidget(Button.builder(text("button.help"), b -> openHelpDirectory())
                .bounds(x, bottomY, 94, h).build());
        // Reset loads defaults, writes them to config.yml at once and rebuilds the widgets, but
        // does not reload the runtime. That waits for Apply or Close.
        this.addRenderableWidget(Button.builder(text("button.reset"), b -> {
                    resetToDefaults();
                    markDirtyAndPersist();
                    this.init();
                })
                .bounds(x + 100, bottomY, 102, h).build());
        // Apply keeps the screen open, unlike Close, which also returns to the parent screen.
        this.addRenderableWidget(Button.builder(text("button.apply"), b -> applyOnly())
                .bounds(x + 208, bottomY, 92, h).build());
        this.addRenderableWidget(Button.builder(text("button.close"), b -> saveAndClose())
                .bounds(x + 306, bottomY, 114, h).build());
    }

    /**
     * The title is drawn as a disabled button so it shares the widget styling and cannot be
     * clicked.
     */
    private void addHeader(int x, int y, int w, int h) {
        Button title = Button.builder(Component.literal(tr("screen.title")), b -> {})
                .bounds(x, y, w, h).build();
        title.active = false;
        this.addRenderableWidget(title);
    }

    /**
     * Four 102-pixel tabs at a 106-pixel stride: the last starts at x + 318 and ends at x + 420.
     */
    private void addTabs(int x, int y, int fullW, int h) {
        int tabW = 102;
        addTabButton(x, y, tabW, h, TAB_GENERAL, "tab.general");
        addTabButton(x + 106, y, tabW, h, TAB_COMPASSES, "tab.compasses");
        addTabButton(x + 212, y, tabW, h, TAB_FORMAT, "tab.format");
        addTabButton(x + 318, y, tabW, h, TAB_PROFILES, "tab.profiles");
    }

    /**
     * A click switches the page and rebuilds. Unlike addButton, it does not write config.yml,
     * because changing tabs edits no setting.
     */
    private void addTabButton(int x, int y, int w, int h, int tabIndex, String key) {
        Button button = Button.builder(text(key), b -> {
            page = tabIndex;
            this.init();
        }).bounds(x, y, w, h).build();
        // The open tab is disabled, so it both marks the current page and ignores clicks.
        button.active = page != tabIndex;
        this.addRenderableWidget(button);
    }

    /**
     * General tab: a header, six rows of paired controls 22 pixels apart, then a disabled hint
     * line about auto language.
     */
    private void initGeneral(int left, int right, int y, int w, int h) {
        addSectionHeader(left, y, w * 2 + 12, h, tr("section.general"));
        y += 24;

        addButton(left, y, w, h, valueLabel("label.language", languageName()), this::cycleLanguage);
        addButton(right, y, w, h, valueLabel("label.update_ticks", updateTicks + "t"), this::cycleUpdateTicks);
        y += 22;

        addButton(left, y, w, h, boolLabel("label.check_both_hands", checkBothHands), () -> checkBothHands = !checkBothHands);
        addButton(right, y, w, h, boolLabel("label.short_directions", useShortDirections), () -> useShortDirections = !useShortDirections);
        y += 22;

        addButton(left, y, w, h, boolLabel("label.clear_actionbar", clearActionbar), () -> clearActionbar = !clearActionbar);
        addButton(right, y, w, h, boolLabel("label.death_reminder", sendDeathReminderOnJoin), () -> sendDeathReminderOnJoin = !sendDeathReminderOnJoin);
        y += 22;

        addButton(left, y, w, h, boolLabel("label.update_move", updateActionBarOnMove), () -> updateActionBarOnMove = !updateActionBarOnMove);
        addButton(right, y, w, h, valueLabel("label.coordinate_decimals", String.valueOf(coordinateDecimals)), this::cycleCoordinateDecimals);
        y += 22;

        addButton(left, y, w, h, valueLabel("label.message_output", messageOutputName()), this::cycleMessageOutput);
        // This button shows the Y offset as higher, default or lower, and cycles it through -18, 0
        // and 18.
        addButton(right, y, w, h, valueLabel("label.overlay_position", overlayPositionName()), this::cycleOverlayYOffset);
        y += 22;
        addButton(left, y, w, h, valueLabel("label.overlay_x", String.valueOf(overlayXOffset)), this::cycleOverlayXOffset);
        addButton(right, y, w, h, valueLabel("label.overlay_spacing", String.valueOf(overlayLineSpacing)), this::cycleOverlayLineSpacing);
        y += 22;

        addPreview(left, y, w * 2 + 12, h, Component.literal(tr("hint.auto_language")));
    }

    /**
     * Compasses tab. The direction and death-distance rows have only a left button, and the
     * broken-lodestone row spans both columns.
     */
    private void initCompasses(int left, int right, int y, int w, int h) {
        addSectionHeader(left, y, w * 2 + 12, h, tr("section.compasses"));
        y += 24;

        addButton(left, y, w, h, boolLabel("label.normal_compass", compassEnabled), () -> compassEnabled = !compassEnabled);
        addButton(right, y, w, h, boolLabel("label.recovery_compass", recoveryEnabled), () -> recoveryEnabled = !recoveryEnabled);
        y += 22;

        addButton(left, y, w, h, boolLabel("label.lodestone_target", compassUseLodestoneTarget),
                () -> compassUseLodestoneTarget = !compassUseLodestoneTarget);
        addButton(right, y, w, h, boolLabel("label.keep_after_death", recoveryKeepAfterDeath),
                () -> recoveryKeepAfterDeath = !recoveryKeepAfterDeath);
        y += 22;

        // Full-width row, so it uses the "label: ON" form instead of the bracketed form of the
        // half-width toggles.
        addButton(left, y, w * 2 + 12, h, toggleValueLabel("label.keep_lodestone_coords", compassShowBrokenLodestoneLastKnown),
                () -> compassShowBrokenLodestoneLastKnown = !compassShowBrokenLodestoneLastKnown);
        y += 22;

        addButton(left, y, w, h, boolLabel("label.show_coordinates", showCoordinates), () -> showCoordinates = !showCoordinates);
        addButton(right, y, w, h, boolLabel("label.show_biome", showBiome), () -> showBiome = !showBiome);
        y += 22;

        addButton(left, y, w, h, boolLabel("label.show_direction", showDirection), () -> showDirection = !showDirection);
        y += 22;
        addButton(left, y, w, h, boolLabel("label.show_world", showCompassWorld), () -> showCompassWorld = !showCompassWorld);
        addButton(right, y, w, h, boolLabel("label.show_time", showTimeOfDay), () -> showTimeOfDay = !showTimeOfDay);
        y += 22;

        addButton(left, y, w, h, boolLabel("label.show_death_world", showDeathWorld), () -> showDeathWorld = !showDeathWorld);
        addButton(right, y, w, h, boolLabel("label.show_death_time", showDeathTime), () -> showDeathTime = !showDeathTime);
        y += 22;
        addButton(left, y, w, h, boolLabel("label.show_death_distance", showDeathDistance), () -> showDeathDistance = !showDeathDistance);
        y += 22;

        addPreview(left, y, w * 2 + 12, h, Component.literal(tr("hint.lodestone_order")));
    }

    /**
     * Format tab: preset and dual controls, then four disabled preview lines. Those lines are
     * rebuilt from the preset fields on each click, so they follow the current choices.
     */
    private void initFormat(int left, int right, int y, int w, int h) {
        addSectionHeader(left, y, w * 2 + 12, h, tr("section.format"));
        y += 24;

        addButton(left, y, w, h, valueLabel("label.compass_preset", presetName(compassFormatPreset)), this::cycleCompassFormatPreset);
        addButton(right, y, w, h, valueLabel("label.recovery_preset", presetName(recoveryFormatPreset)), this::cycleRecoveryFormatPreset);
        y += 22;

        addButton(left, y, w, h, valueLabel("label.separator", separatorName()), this::cycleSeparator);
        addButton(right, y, w, h, valueLabel("label.dual_priority", dualPriorityName()), this::cycleDualPriority);
        y += 22;

        addButton(left, y, w, h, boolLabel("label.dual_mode", dualEnabled), () -> dualEnabled = !dualEnabled);
        addButton(right, y, w, h, boolLabel("label.locator_bar", locatorEnabled), () -> locatorEnabled = !locatorEnabled);
        y += 22;

        addButton(left, y, w, h, boolLabel("label.dual_show_compass", dualShowCompass), () -> dualShowCompass = !dualShowCompass);
        addButton(right, y, w, h, boolLabel("label.dual_show_recovery", dualShowRecovery), () -> dualShowRecovery = !dualShowRecovery);
        y += 22;

        addPreview(left, y, w * 2 + 12, h, Component.literal(tr("preview.compass_header")));
        y += 22;
        addPreview(left, y, w * 2 + 12, h, Component.literal(previewCompassText()));
        y += 22;
        addPreview(left, y, w * 2 + 12, h, Component.literal(tr("preview.recovery_header")));
        y += 22;
        addPreview(left, y, w * 2 + 12, h, Component.literal(previewRecoveryText()));
    }

    /**
     * Profiles tab: slot selection, save and load, then gamerule, range, requirement and delay
     * controls for the locator bar.
     */
    private void initProfiles(int left, int right, int y, int w, int h) {
        addSectionHeader(left, y, w * 2 + 12, h, tr("section.profiles"));
        y += 24;

        addButton(left, y, w, h, valueLabel("label.profile_slot", profileName()), this::cycleProfileSlot);
        // The state button runs noop, but through addButton a click still writes config.yml and
        // rebuilds, which re-checks whether the slot file exists.
        addButton(right, y, w, h, valueLabel("label.profile_state", profileState()), this::noop);
        y += 22;

        // Save and load also go through addButton, so after either one config.yml is rewritten and
        // dirty is set to true.
        addButton(left, y, w, h, text("button.save_profile"), this::saveProfileSlot);
        addButton(right, y, w, h, text("button.load_profile"), this::loadProfileSlot);
        y += 22;

        addButton(left, y, w, h, boolLabel("label.force_gamerule", forceLocatorBarGamerule), () -> forceLocatorBarGamerule = !forceLocatorBarGamerule);
        addButton(right, y, w, h, boolLabel("label.restore_gamerule", restoreLocatorBarGameruleOnDisable), () -> restoreLocatorBarGameruleOnDisable = !restoreLocatorBarGameruleOnDisable);
        y += 22;

        addButton(left, y, w, h, valueLabel("label.range", rangeName()), this::cycleRange);
        addButton(right, y, w, h, valueLabel("label.target_requirement", targetRequirementName()), this::cycleRequirement);
        y += 22;

        // The equip and refresh delays cycle through 1, 2, 5 and 10 ticks. A stored value outside
        // that list jumps to 1.
        addButton(left, y, w, h, valueLabel("label.equip_delay", locatorEquipPulseDelay + "t"), () -> locatorEquipPulseDelay = cycleLong(locatorEquipPulseDelay, 1, 2, 5, 10));
        addButton(right, y, w, h, valueLabel("label.refresh_delay", locatorRefreshAllViewersDelay + "t"), () -> locatorRefreshAllViewersDelay = cycleLong(locatorRefreshAllViewersDelay, 1, 2, 5, 10));
        y += 22;

        addButton(left, y, w, h, valueLabel("label.unequip_delay", locatorUnequipRestoreDelay + "t"), () -> locatorUnequipRestoreDelay = cycleLong(locatorUnequipRestoreDelay, 1, 2, 5, 10));
        // The final refresh delay uses its own, longer cycle of 2, 5, 10 and 20 ticks.
        addButton(right, y, w, h, valueLabel("label.final_refresh_delay", locatorUnequipFinalRefreshDelay + "t"), () -> locatorUnequipFinalRefreshDelay = cycleLong(locatorUnequipFinalRefreshDelay, 2, 5, 10, 20));
        y += 22;

        addPreview(left, y, w * 2 + 12, h, Component.literal(tr("hint.profile_usage")));
    }

    /**
     * Section title drawn as a disabled button spanning both columns.
     */
    private void addSectionHeader(int x, int y, int w, int h, String text) {
        Button button = Button.builder(Component.literal(text), b -> {}).bounds(x, y, w, h).build();
        button.active = false;
        this.addRenderableWidget(button);
    }

    /**
     * Shared builder for every setting control. The action changes a field, and the click then
     * persists and rebuilds.
     */
    private void addButton(int x, int y, int w, int h, Component text, Runnable action) {
        // Order matters: the action must run before markDirtyAndPersist so the written YAML holds
        // the new value, and init must come last so labels read the updated fields.
        this.addRenderableWidget(Button.builder(text, b -> {
            action.run();
            markDirtyAndPersist();
            this.init();
        }).bounds(x, y, w, h).build());
    }

    /**
     * Read-only line used for hints and previews, disabled so clicks do nothing.
     */
    private void addPreview(int x, int y, int w, int h, Component text) {
        Button button = Button.builder(text, b -> {}).bounds(x, y, w, h).build();
        button.active = false;
        this.addRenderableWidget(button);
    }

    /**
     * Placeholder action for the state button, which exists only to display profileState.
     */
    private void noop() {}

    /**
     * Cycles auto, ru, en, then back to auto. It reads effectiveLanguage, so null or any unknown
     * value such as "de" moves to "auto".
     */
    private void cycleLanguage() {
        language = switch (effectiveLanguage()) {
            case "auto" -> "ru";
            case "ru" -> "en";
            default -> "auto";
        };
    }

    /**
     * Each click steps to the next of 1, 5, 10 and 20 ticks, wrapping from 20 back to 1.
     */
    private void cycleUpdateTicks() {
        updateTicks = cycleLong(updateTicks, 1, 5, 10, 20);
    }

    /**
     * Wraps through 0, 1 and 2. A stored 5 becomes (5 + 1) % 3 = 0.
     */
    private void cycleCoordinateDecimals() {
        coordinateDecimals = (coordinateDecimals + 1) % 3;
    }

    /**
     * Checks "/" first, then "║", so the cycle is slash, double bar, single bar, slash. Any
     * separator holding neither character becomes the slash form. The §7 prefix is kept in each
     * result.
     */
    private void cycleSeparator() {
        dualSeparator = dualSeparator.contains("/") ? " §7║ " : dualSeparator.contains("║") ? " §7| " : " §7/ ";
    }

    /**
     * Any value other than compass_first, including an unknown one, becomes compass_first.
     */
    private void cycleDualPriority() {
        dualPriority = "compass_first".equals(dualPriority) ? "recovery_first" : "compass_first";
    }

    /**
     * Rotates EVERYONE, NORMAL_COMPASS, ANY_COMPASS and back. The switch names all three
     * constants, so it needs no default branch.
     */
    private void cycleRequirement() {
        locatorTargetRequirement = switch (locatorTargetRequirement) {
            case EVERYONE -> ConfigData.TargetRequirement.NORMAL_COMPASS;
            case NORMAL_COMPASS -> ConfigData.TargetRequirement.ANY_COMPASS;
            case ANY_COMPASS -> ConfigData.TargetRequirement.EVERYONE;
        };
    }

    /**
     * Steps 128 to 512 to 2048 to unlimited and back to 128. Because it uses range bands, an
     * off-list value such as 300 also lands on 2048.
     */
    private void cycleRange() {
        // 6.0E7 stands for an unlimited range
        if (locatorVisibleRange >= 6.0E7D) locatorVisibleRange = 128.0D;
        else if (locatorVisibleRange < 256.0D) locatorVisibleRange = 512.0D;
        else if (locatorVisibleRange < 1024.0D) locatorVisibleRange = 2048.0D;
        else locatorVisibleRange = 6.0E7D;
    }

    /**
     * Both preset buttons share nextPreset, so they cycle through the same three names.
     */
    private void cycleCompassFormatPreset() {
        compassFormatPreset = nextPreset(compassFormatPreset);
    }

    private void cycleRecoveryFormatPreset() {
        recoveryFormatPreset = nextPreset(recoveryFormatPreset);
    }

    /**
     * classic becomes compact, compact becomes minimal, and minimal or any unknown name becomes
     * classic.
     */
    private String nextPreset(String current) {
        return switch (current) {
            case "classic" -> "compact";
            case "compact" -> "minimal";
            default -> "classic";
        };
    }

    /**
     * Wraps 1, 2, 3, 1. Any value of 3 or more resets to 1.
     */
    private void cycleProfileSlot() {
        profileSlot = profileSlot >= 3 ? 1 : profileSlot + 1;
    }

    /**
     * Returns the value after current in the list, wrapping at the end. For current 20 in (1, 5,
     * 10, 20), the index is 3 and (3 + 1) % 4 = 0, giving 1. A current value not in the list, such
     * as 3, returns the first entry.
     */
    private long cycleLong(long current, long... values) {
        for (int i = 0; i < values.length; i++) {
            if (current == values[i]) return values[(i + 1) % values.length];
        }
        // Reached only when current matches no listed value.
        return values[0];
    }

    /**
     * Writes the full current config into the selected slot file, creating the profiles folder
     * first. A save into an occupied slot replaces that file.
     */
    private void saveProfileSlot() {
        try {
            Files.createDirectories(configDir.resolve("profiles"));
            Files.writeString(profilePath(), buildYaml(), StandardCharsets.UTF_8);
            // Cleared only on a successful write. On an IOException dirty keeps its value and the
            // error is logged.
            dirty = false;
        } catch (IOException e) {
            // A write failure is only logged, so the screen stays open and the fields are
            // unchanged.
            LoggerFactory.getLogger("zalralor").error("Failed to save ZalraLor profile " + profilePath(), e);
        }
    }

    /**
     * Loading reads the slot file through the same ConfigData parser used for config.yml, then
     * copies the result into the fields.
     */
    private void loadProfileSlot() {
        // A missing slot file leaves every field as it is.
        if (!Files.exists(profilePath())) return;
        try {
            SimpleYaml.load(profilePath()); // an unreadable file fails here instead of loading the defaults
            // Copying happens only after the parse finishes, so a parse error leaves the fields
            // untouched.
            loadFromSnapshot(ConfigData.load(profilePath(), LoggerFactory.getLogger("zalralor")));
            // The loaded values are written to config.yml at once, but the runtime reloads them
            // only on Apply or Close.
            markDirtyAndPersist();
        } catch (Throwable t) {
            // Any Throwable is caught, so a corrupt profile only logs an error and cannot close
            // the screen.
            LoggerFactory.getLogger("zalralor").error("Failed to load ZalraLor profile " + profilePath(), t);
        }
    }

    /**
     * Slot 2 resolves to configDir/profiles/slot2.yml.
     */
    private Path profilePath() {
        return configDir.resolve("profiles").resolve("slot" + profileSlot + ".yml");
    }

    /**
     * Bracketed toggle label such as "[ON] Show biome", or "[ВЫКЛ] Показывать биом" in Russian.
     */
    private Component boolLabel(String key, boolean value) {
        return Component.literal("[" + (value ? tr("value.on") : tr("value.off")) + "] " + tr(key));
    }

    /**
     * Label of the form "Update period: 10t". The caller formats the value.
     */
    private Component valueLabel(String key, String value) {
        return Component.literal(tr(key) + ": " + value);
    }

    /**
     * Toggle label with the state at the end, such as "Keep coordinates after break: ON".
     */
    private Component toggleValueLabel(String key, boolean value) {
        return Component.literal(tr(key) + ": " + (value ? tr("value.on") : tr("value.off")));
    }

    private Component text(String key) {
        return Component.literal(tr(key));
    }

    /**
     * Lowercases with Locale.ROOT so "RU" and "ru" compare equal regardless of the system locale.
     * Null counts as auto.
     */
    private String effectiveLanguage() {
        return language == null ? "auto" : language.toLowerCase(Locale.ROOT);
    }

    /**
     * A forced ru or en setting wins. Otherwise the game or system language decides. This is
     * recomputed on every tr call, so switching to auto takes effect on the next rebuild.
     */
    private String uiLang() {
        String effective = effectiveLanguage();
        if ("ru".equals(effective) || "en".equals(effective)) return effective;

        String gameLang = detectMinecraftLanguage();
        // Any game language code starting with "ru" shows Russian. Every other code shows English.
        return gameLang.startsWith("ru") ? "ru" : "en";
    }

    /**
     * Reads the game's language from the options object by reflection, trying the field names
     * "languageCode" and then "language". getDeclaredField looks only at the options object's own
     * class, not its superclasses. The first non-blank String wins, lowercased.
     */
    private String detectMinecraftLanguage() {
        try {
            if (this.minecraft != null && this.minecraft.options != null) {
                Object options = this.minecraft.options;

                // If neither field exists, or both are blank or not Strings, the loop ends and the
                // JVM locale is used.
                for (String fieldName : new String[]{"languageCode", "language"}) {
                    try {
                        // A missing field is skipped so the next name can be tried. Any other
                        // error leaves through the outer catch and falls back to the JVM locale.
                        Field field = options.getClass().getDeclaredField(fieldName);
                        field.setAccessible(true);
                        Object value = field.get(options);

                        if (value instanceof String text && !text.isBlank()) {
                            return text.toLowerCase(Locale.ROOT);
                        }
                    } catch (NoSuchFieldException ignored) {
                    }
                }
            }
        } catch (Throwable ignored) {
        }

        // Fallback when the client or its options are not available, or reflection fails: the JVM
        // default locale's language, such as "en" or "ru".
        return Locale.getDefault().getLanguage().toLowerCase(Locale.ROOT);
    }

    /**
     * Maps a UI key to its English or Russian text. An unknown key is returned as it is, so a
     * missing translation shows the raw key instead of failing.
     */
    private String tr(String key) {
        // Any language other than en gets the Russian strings, because uiLang returns only ru or
        // en.
        boolean en = "en".equals(uiLang());
        return switch (key) {
            case "screen.title" -> en ? "ZalraLor Settings" : "Настройки ZalraLor";
            case "tab.general" -> en ? "General" : "Общее";
            case "tab.compasses" -> en ? "Compasses" : "Компасы";
            case "tab.format" -> en ? "Format" : "Формат";
            case "tab.profiles" -> en ? "Profiles" : "Профили";
            case "section.general" -> en ? "General settings" : "Общие настройки";
            case "section.compasses" -> en ? "Compass behavior" : "Поведение компасов";
            case "section.format" -> en ? "Display and preview" : "Отображение и предпросмотр";
            case "section.profiles" -> en ? "Profiles and advanced" : "Профили и расширенные";
            case "label.language" -> en ? "Language" : "Язык";
            case "label.update_ticks" -> en ? "Update period" : "Период обновления";
            case "label.check_both_hands" -> en ? "Check both hands" : "Обе руки";
            case "label.short_directions" -> en ? "Short directions" : "Короткие направления";
            case "label.clear_actionbar" -> en ? "Clear action bar" : "Очищать action bar";
            case "label.death_reminder" -> en ? "Death reminder on join" : "Напоминать о смерти";
            case "label.update_move" -> en ? "Refresh while moving" : "Обновлять при движении";
            case "label.coordinate_decimals" -> en ? "Coordinate decimals" : "Десятичные координаты";
            case "label.separator" -> en ? "Dual separator" : "Разделитель dual";
            case "label.profile_slot" -> en ? "Profile" : "Профиль";
            case "label.profile_state" -> en ? "State" : "Состояние";
            case "label.message_output" -> en ? "Message output" : "Вывод сообщений";
            case "label.overlay_position" -> en ? "Overlay Y position" : "Позиция Y";
            case "label.overlay_x" -> en ? "Overlay X offset" : "Позиция X";
            case "label.overlay_spacing" -> en ? "Line spacing" : "Интервал строк";
            case "label.normal_compass" -> en ? "Normal compass" : "Обычный компас";
            case "label.recovery_compass" -> en ? "Recovery compass" : "Компас смерти";
            case "label.lodestone_target" -> en ? "Use lodestone target" : "Использовать магнетит";
            case "label.keep_after_death" -> en ? "Keep recovery compass" : "Не ронять компас смерти";
            case "label.keep_lodestone_coords" -> en ? "Keep coordinates after break" : "Сохранять координаты после ломания";
            case "label.compass_preset" -> en ? "Compass preset" : "Пресет компаса";
            case "label.recovery_preset" -> en ? "Recovery preset" : "Пресет компаса смерти";
            case "label.show_coordinates" -> en ? "Show coordinates" : "Показывать координаты";
            case "label.show_biome" -> en ? "Show biome" : "Показывать биом";
            case "label.show_direction" -> en ? "Show direction" : "Показывать направление";
            case "label.show_world" -> en ? "Show world" : "Показывать мир";
            case "label.show_time" -> en ? "Show time of day" : "Показывать время суток";
            case "label.show_death_world" -> en ? "Show death world" : "Показывать мир смерти";
            case "label.show_death_time" -> en ? "Show death time" : "Показывать время смерти";
            case "label.show_death_distance" -> en ? "Show death distance" : "Показывать дистанцию";
            case "label.dual_mode" -> en ? "Dual mode" : "Двойной режим";
            case "label.dual_priority" -> en ? "Dual priority" : "Приоритет dual";
            case "label.dual_show_compass" -> en ? "Dual: compass info" : "Dual: обычный компас";
            case "label.dual_show_recovery" -> en ? "Dual: recovery info" : "Dual: компас смерти";
            case "label.locator_bar" -> en ? "Locator bar" : "Локатор-бар";
            case "label.range" -> en ? "Visible range" : "Дальность";
            case "label.restore_gamerule" -> en ? "Restore gamerule" : "Вернуть gamerule";
            case "label.force_gamerule" -> en ? "Force gamerule" : "Принудительный gamerule";
            case "label.target_requirement" -> en ? "Target requirement" : "Требование целей";
            case "label.refresh_viewers" -> en ? "Refresh viewers" : "Обновлять зрителей";
            case "label.equip_delay" -> en ? "Equip delay" : "Задержка взятия";
            case "label.refresh_delay" -> en ? "Refresh delay" : "Задержка refresh";
            case "label.unequip_delay" -> en ? "Unequip delay" : "Задержка убирания";
            case "label.final_refresh_delay" -> en ? "Final refresh delay" : "Финальный refresh";
            case "button.save_profile" -> en ? "Save profile" : "Сохранить профиль";
            case "button.load_profile" -> en ? "Load profile" : "Загрузить профиль";
            case "button.help" -> en ? "Help" : "Помощь";
            case "button.reset" -> en ? "Reset all" : "Сбросить всё";
            case "button.apply" -> en ? "Apply" : "Применить";
            case "button.close" -> en ? "Close" : "Закрыть";
            case "value.on" -> en ? "ON" : "ВКЛ";
            case "value.off" -> en ? "OFF" : "ВЫКЛ";
            case "hint.auto_language" -> en
                    ? "Auto uses the Minecraft language. If unsupported, English is used."
                    : "Авто использует язык Minecraft. Если перевода нет — используется English.";
            case "hint.lodestone_order" -> en
                    ? "Lodestone mode shows: your coordinates | lodestone coordinates. If the lodestone is broken, the mod can warn you and optionally keep the last known coordinates."
                    : "Режим магнетита показывает: сначала твои координаты | затем координаты магнетита. Если магнетит сломан, мод может предупредить об этом и при желании оставить последние известные координаты.";
            case "hint.profile_usage" -> en
                    ? "Profiles save the whole config. Use them as presets for different play styles."
                    : "Профили сохраняют весь config целиком. Используй их как пресеты для разных стилей игры.";
            case "preview.compass_header" -> en ? "Compass preview" : "Пример обычного компаса";
            case "preview.recovery_header" -> en ? "Recovery compass preview" : "Пример компаса смерти";
            // Fallback that returns the key itself.
            default -> key;
        };
    }

    /**
     * Only "overlay", compared case-insensitively, shows the overlay name. Every other stored
     * value shows as the action bar.
     */
    private String messageOutputName() {
        boolean en = "en".equals(uiLang());
        return "overlay".equalsIgnoreCase(messageOutputMode)
                ? (en ? "overlay near hotbar" : "рядом с хотбаром")
                : (en ? "action bar" : "экшен-бар");
    }

    /**
     * Buckets the offset: -18 or less reads as higher, 18 or more as lower, and anything in
     * between as default.
     */
    private String overlayPositionName() {
        boolean en = "en".equals(uiLang());
        if (overlayYOffset <= -18) return en ? "higher" : "выше";
        if (overlayYOffset >= 18) return en ? "lower" : "ниже";
        return en ? "default" : "по умолчанию";
    }

    /**
     * Toggles between overlay and actionbar. Any value that is not overlay moves to overlay.
     */
    private void cycleMessageOutput() {
        messageOutputMode = "overlay".equalsIgnoreCase(messageOutputMode) ? "actionbar" : "overlay";
    }

    /**
     * Cycles -18, 0, 18. An off-list value such as 5 goes to -18.
     */
    private void cycleOverlayYOffset() {
        overlayYOffset = switch (overlayYOffset) {
            case -18 -> 0;
            case 0 -> 18;
            default -> -18;
        };
    }

    /**
     * Same pattern as the Y offset, with a step of 20: -20, 0, 20. Off-list values go to -20.
     */
    private void cycleOverlayXOffset() {
        overlayXOffset = switch (overlayXOffset) {
            case -20 -> 0;
            case 0 -> 20;
            default -> -20;
        };
    }

    /**
     * Cycles spacing through 9, 11 and 13. Any other value resets to 9.
     */
    private void cycleOverlayLineSpacing() {
        overlayLineSpacing = switch (overlayLineSpacing) {
            case 9 -> 11;
            case 11 -> 13;
            default -> 9;
        };
    }

    /**
     * Explicit languages show their own name. Auto shows its label in the language that auto
     * currently resolves to.
     */
    private String languageName() {
        return switch (effectiveLanguage()) {
            case "en" -> "English";
            case "ru" -> "Русский";
            default -> "en".equals(uiLang()) ? "Auto (Minecraft)" : "Авто (Minecraft)";
        };
    }

    /**
     * Unknown preset names display as Classic, which matches where nextPreset sends them on the
     * next click.
     */
    private String presetName(String preset) {
        boolean en = "en".equals(uiLang());
        return switch (preset) {
            case "compact" -> en ? "Compact" : "Компактный";
            case "minimal" -> en ? "Minimal" : "Минимальный";
            default -> en ? "Classic" : "Классический";
        };
    }

    /**
     * Any value other than recovery_first displays as compass first.
     */
    private String dualPriorityName() {
        boolean en = "en".equals(uiLang());
        return switch (dualPriority) {
            case "recovery_first" -> en ? "Recovery first" : "Сначала смерть";
            default -> en ? "Compass first" : "Сначала компас";
        };
    }

    /**
     * EVERYONE is reached through the default branch.
     */
    private String targetRequirementName() {
        boolean en = "en".equals(uiLang());
        return switch (locatorTargetRequirement) {
            case NORMAL_COMPASS -> en ? "normal compass" : "обычный компас";
            case ANY_COMPASS -> en ? "any compass" : "любой компас";
            default -> en ? "everyone" : "все";
        };
    }

    /**
     * Values at or above the unlimited marker show a word. Other values are truncated to int, so
     * 512.0 shows as "512".
     */
    private String rangeName() {
        return locatorVisibleRange >= 6.0E7D
                ? ("en".equals(uiLang()) ? "unlimited" : "без лимита")
                : String.valueOf((int) locatorVisibleRange);
    }

    /**
     * Swaps the section sign for an ampersand so the colour code prints as text instead of
     * recolouring the label. For example, " §7/ " shows as " &7/ ".
     */
    private String separatorName() {
        return dualSeparator.replace('§', '&');
    }

    private String profileName() {
        return ("en".equals(uiLang()) ? "Profile " : "Профиль ") + profileSlot;
    }

    /**
     * Checks the disk on every rebuild, so a newly saved slot shows as saved after the click that
     * wrote it.
     */
    private String profileState() {
        boolean en = "en".equals(uiLang());
        return Files.exists(profilePath()) ? (en ? "saved" : "сохранён") : (en ? "empty" : "пустой");
    }

    /**
     * Fixed sample text, not the real formatter output. Only the preset name and the lodestone
     * flag change it.
     */
    private String previewCompassText() {
        if (compassUseLodestoneTarget) {
            return "classic".equals(compassFormatPreset)
                    ? "➤ X: 128 Y: 64 Z: -32 | ⌂ X: 220 Y: 70 Z: -96 | East"
                    : "compact".equals(compassFormatPreset) ? "➤ 128 / 64 / -32 | ⌂ 220 / 70 / -96"
                    : "➤ 128 64 -32 | ⌂ 220 70 -96";
        }
        // Without a lodestone target, classic adds biome and direction, compact keeps direction,
        // and any other preset gets the bare coordinates.
        return "classic".equals(compassFormatPreset) ? "➤ X: 128 Y: 64 Z: -32 | Plains | East"
                : "compact".equals(compassFormatPreset) ? "➤ 128 / 64 / -32 | East" : "➤ 128 64 -32";
    }

    /**
     * Fixed samples per preset. Any name other than compact or minimal shows the classic line.
     */
    private String previewRecoveryText() {
        return switch (recoveryFormatPreset) {
            case "compact" -> "⚰ 145 / 63 / -912 (87m)";
            case "minimal" -> "⚰ 145 63 -912";
            default -> "⚰ Last death: X 145 Y 63 Z -912 (87m)";
        };
    }

    /**
     * Called after every edit. It writes config.yml but does not reload the runtime, so dirty
     * stays true until Apply or Close reloads it.
     */
    private void markDirtyAndPersist() {
        dirty = true;
        saveSnapshot(false);
    }

    /**
     * Writes buildYaml to configDir/config.yml, creating the folder if needed. It returns true if
     * the write succeeded, and only then runs the reload when asked. False means nothing was
     * reloaded.
     */
    private boolean saveSnapshot(boolean reloadRuntime) {
        try {
            Files.createDirectories(configDir);
            Files.writeString(configDir.resolve("config.yml"), buildYaml(), StandardCharsets.UTF_8);
            // The reload runs after the write so the runtime reads the file just written. Dirty is
            // cleared only here, because only then do runtime and file match.
            if (reloadRuntime) {
                hooks.reloadRuntimeFromConfigScreen();
                dirty = false;
            }
            return true;
        } catch (IOException e) {
            LoggerFactory.getLogger("zalralor").error("Failed to save ZalraLor settings", e);
            return false;
        }
    }

    /**
     * Writes, reloads and posts the chat notice only if the write succeeded, then rebuilds so
     * labels stay current either way.
     */
    private void applyOnly() {
        if (saveSnapshot(true)) notifySaved();
        this.init();
    }

    /**
     * Replaces every field with ConfigData defaults and resets the profile slot to 1. The open tab
     * stays. The caller persists the result.
     */
    private void resetToDefaults() {
        loadFromSnapshot(ConfigData.defaults());
        profileSlot = 1;
        dirty = true;
    }

    /**
     * Route for closing outside the Close button, such as Escape. It saves and reloads just like
     * the button, unless closing was already handled.
     */
    @Override
    public void onClose() {
        if (closingHandled) return;
        saveAndClose();
    }

    /**
     * Lets Escape close this screen, which sends it through onClose and therefore through the
     * save.
     */
    @Override
    public boolean shouldCloseOnEsc() {
        return true;
    }

    /**
     * Posts a confirmation to the local player, trying sendSystemMessage(Component) first and then
     * displayClientMessage(Component, boolean). Both are looked up by reflection, and every
     * failure is swallowed so a missing method never breaks saving.
     */
    private void notifySaved() {
        try {
            // With no player, for example when opened from the title menu, there is no one to
            // message, so nothing is sent.
            if (this.minecraft == null || this.minecraft.player == null) return;

            Component message = Component.literal(
                    "en".equals(uiLang())
                            ? "ZalraLor: settings saved."
                            : "ZalraLor: настройки сохранены."
            );

            // Held as Object so both methods are found at run time by name instead of being bound
            // at compile time.
            Object player = this.minecraft.player;

            // Returns after the first method succeeds, so the message is never shown twice.
            try {
                player.getClass()
                        .getMethod("sendSystemMessage", Component.class)
                        .invoke(player, message);
                return;
            } catch (Throwable ignored) {}

            // Second attempt, passing false as the boolean argument. If this also fails the notice
            // is silently skipped.
            try {
                player.getClass()
                        .getMethod("displayClientMessage", Component.class, boolean.class)
                        .invoke(player, message, false);
            } catch (Throwable ignored) {}
        } catch (Throwable ignored) {}
    }

    /**
     * Rewrites the help text file for the current UI language into configDir/help, then opens that
     * folder. The file is overwritten on each click. Any failure, in writing or launching, is
     * swallowed.
     */
    private void openHelpDirectory() {
        try {
            Path helpDir = configDir.resolve("help");
            Files.createDirectories(helpDir);

            String lang = uiLang();
            // Only the file matching the current UI language is written, so switching language and
            // pressing Help again adds the other file beside it.
            Path helpPath = helpDir.resolve(lang.equals("en")
                    ? "ZalraLor-Help-EN.txt"
                    : "ZalraLor-Help-RU.txt");

            Files.writeString(helpPath, buildHelpText(lang), StandardCharsets.UTF_8);

            // When os.name contains "win", Explorer opens the folder directly. Elsewhere the AWT
            // Desktop API is used when supported. If neither path applies, the file is written but
            // no folder opens.
            if (System.getProperty("os.name", "").toLowerCase(Locale.ROOT).contains("win")) {
                new ProcessBuilder("explorer.exe", helpDir.toAbsolutePath().toString()).start();
            } else if (Desktop.isDesktopSupported()) {
                Desktop.getDesktop().open(helpDir.toFile());
            }
        } catch (Throwable ignored) {}
    }

    /**
     * Returns one of two fixed text blocks. Any language other than en gets the Russian text.
     */
    private String buildHelpText(String lang) {
        boolean en = "en".equals(lang);

        return en
                ? """
                ZalraLor 3.5.0 — Settings help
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
                ZalraLor 3.5.0 — Справка по настройкам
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

    /**
     * Shared close path for the Close button and onClose. It writes, reloads, optionally notifies,
     * then returns to the parent screen. The closingHandled flag makes a second call return at
     * once.
     */
    private void saveAndClose() {
        if (closingHandled) return;
        closingHandled = true;

        // Must be read before saveSnapshot, because a successful reload there sets dirty to false.
        boolean wasDirty = dirty;
        // Reload is requested even when nothing changed, so closing always leaves the runtime
        // matching config.yml.
        boolean saved = saveSnapshot(true);

        // The notice appears only if something was edited since the last reload and the write
        // worked.
        if (wasDirty && saved) {
            notifySaved();
        }
        // The parent is restored even if the save failed. In that case the failure is only logged.
        if (this.minecraft != null) this.minecraft.setScreen(parent);
    }

    /**
     * Serialises every field into one YAML document, used both for config.yml and for profile
     * slots, so a profile is a complete config file. Strings are quoted after passing through
     * escape. Booleans and numbers are printed with Java's toString, so a range of 128.0 writes
     * 128.0 and the unlimited marker writes 6.0E7. The requirement enum is written lowercased, for
     * example ANY_COMPASS as "any_compass".
     */
    private String buildYaml() {
        return "# ZalraLor config generated by in-game settings\n" +
                "config-version: \"3.5.0\"\n\n" +
                "settings:\n" +
                "  language: \"" + escape(language) + "\"\n" +
                "  check-both-hands: " + checkBothHands + "\n" +
                "  use-short-directions: " + useShortDirections + "\n" +
                "  clear-actionbar-when-no-compass: " + clearActionbar + "\n" +
                "  send-death-reminder-on-join: " + sendDeathReminderOnJoin + "\n" +
                "  update-actionbar-on-move: " + updateActionBarOnMove + "\n" +
                "  coordinate-decimals: " + coordinateDecimals + "\n" +
                "  update-period-ticks: " + updateTicks + "\n" +
                "  message-output-mode: \"" + escape(messageOutputMode) + "\"\n" +
                "  overlay-x-offset: " + overlayXOffset + "\n" +
                "  overlay-y-offset: " + overlayYOffset + "\n" +
                "  overlay-line-spacing: " + overlayLineSpacing + "\n" +
                "  dual-compass-separator: \"" + escape(dualSeparator) + "\"\n\n" +
                "compass:\n" +
                "  enabled: " + compassEnabled + "\n" +
                "  use-lodestone-target: " + compassUseLodestoneTarget + "\n" +
                "  show-last-known-lodestone-when-broken: " + compassShowBrokenLodestoneLastKnown + "\n" +
                "  format-preset: \"" + escape(compassFormatPreset) + "\"\n" +
                "  show-coordinates: " + showCoordinates + "\n" +
                "  show-biome: " + showBiome + "\n" +
                "  show-direction: " + showDirection + "\n" +
                "  show-time-of-day: " + showTimeOfDay + "\n" +
                "  show-world: " + showCompassWorld + "\n\n" +
                "recovery_compass:\n" +
                "  enabled: " + recoveryEnabled + "\n" +
                "  keep-after-death: " + recoveryKeepAfterDeath + "\n" +
                "  format-preset: \"" + escape(recoveryFormatPreset) + "\"\n" +
                "  show-death-world: " + showDeathWorld + "\n" +
                "  show-death-time: " + showDeathTime + "\n" +
                "  show-death-distance: " + showDeathDistance + "\n\n" +
                "dual-mode:\n" +
                "  enabled: " + dualEnabled + "\n" +
                "  show-compass-info: " + dualShowCompass + "\n" +
                "  show-recovery-info: " + dualShowRecovery + "\n" +
                "  priority: \"" + escape(dualPriority) + "\"\n\n" +
                "locator-bar:\n" +
                "  enabled: " + locatorEnabled + "\n" +
                "  restore-gamerule-on-disable: " + restoreLocatorBarGameruleOnDisable + "\n" +
                "  force-world-gamerule: " + forceLocatorBarGamerule + "\n" +
                "  visible-range: " + locatorVisibleRange + "\n" +
                "  timings:\n" +
                "    equip-pulse-delay-ticks: " + locatorEquipPulseDelay + "\n" +
                "    unequip-restore-delay-ticks: " + locatorUnequipRestoreDelay + "\n" +
                "    unequip-final-refresh-delay-ticks: " + locatorUnequipFinalRefreshDelay + "\n" +
                "  targets:\n" +
                "    requirement: \"" + locatorTargetRequirement.name().toLowerCase(Locale.ROOT) + "\"\n" +
                "    refresh-all-viewers-on-change: " + locatorRefreshAllViewersOnTargetChange + "\n" +
                "    refresh-viewers-delay-ticks: " + locatorRefreshAllViewersDelay + "\n\n" +
                "debug:\n" +
                "  enabled: " + debugMode + "\n" +
                "  log-events: " + debugLogEvents + "\n" +
                "  log-viewer-state-changes: " + debugLogViewerStateChanges + "\n" +
                "  log-target-state-changes: " + debugLogTargetStateChanges + "\n" +
                "  log-attribute-writes: " + debugLogAttributeWrites + "\n" +
                "  log-actionbar-text: " + debugLogActionBarText + "\n" +
                "  log-viewer-refreshes: " + debugLogViewerRefreshes + "\n";
    }

    /**
     * Backslashes are doubled before quotes are escaped, so the backslashes added for quotes are
     * not doubled again. For example, a"b becomes a\"b. Null becomes an empty string.
     */
    private String escape(String value) {
        return value == null ? "" : value.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    /**
     * Link to the running mod. configSnapshot supplies the starting values, and
     * reloadRuntimeFromConfigScreen is called after config.yml is written on Apply or Close.
     */
    public interface PlatformHooks {
        /**
         * Read once, in the constructor.
         */
        ConfigData configSnapshot();
        /**
         * Called only after a successful write in saveSnapshot, so the runtime re-reads the file
         * this screen just produced.
         */
        void reloadRuntimeFromConfigScreen();
    }
}
