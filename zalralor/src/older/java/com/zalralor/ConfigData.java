/*
 * Holds the program's settings as one immutable snapshot, built either from hard-coded values or
 * from a config file that SimpleYaml.load parses into a nested map. load() reads each setting by a
 * dotted key and passes, in most cases, the matching value from defaults() as the fallback. It
 * clamps numeric settings into fixed ranges and runs preset and target-requirement text through
 * small normalizing parsers that map unknown input to a fallback. Colour strings are never read
 * from the file and always come from defaults(). If anything inside load() throws, the error is
 * logged and the whole result is defaults().
 */
package com.zalralor;

import java.nio.file.Path;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;

/**
 * All fields are final and the only constructor is private, so instances come only from defaults()
 * or load() and never change afterwards. Applying new settings means building a new ConfigData
 * rather than mutating an existing one.
 */
final class ConfigData {
    /**
     * Result of parsing locator-bar.targets.requirement; parseTargetRequirement turns null or
     * unrecognised text into EVERYONE, which is also the default.
     */
    enum TargetRequirement {
        EVERYONE,
        NORMAL_COMPASS,
        ANY_COMPASS
    }

    /**
     * After load(), currentLanguage is lower-cased. debugMode takes debug.enabled first, then
     * settings.debug-mode, then the default.
     */
    final String currentLanguage;
    final boolean debugMode;
    final boolean debugLogEvents;
    final boolean debugLogViewerStateChanges;
    final boolean debugLogTargetStateChanges;
    final boolean debugLogAttributeWrites;
    final boolean debugLogActionBarText;
    final boolean debugLogViewerRefreshes;
    final boolean checkBothHands;
    final boolean useShortDirections;
    final boolean clearActionBarWhenNoCompass;
    final boolean sendDeathReminderOnJoin;
    final boolean updateActionBarOnMove;
    /**
     * Clamped by load() to 0..2, so a configured 5 becomes 2 and -1 becomes 0.
     */
    final int coordinateDecimals;
    /**
     * Stored exactly as read, with no trimming or validation, like messageOutputMode and
     * dualPriority.
     */
    final String dualSeparator;
    /**
     * At least 1 after load(); a configured 0 or negative period becomes 1.
     */
    final long updateTicks;
    final String messageOutputMode;
    final int overlayXOffset;
    final int overlayYOffset;
    /**
     * Clamped by load() to 8..20, so 3 becomes 8 and 25 becomes 20. The two offsets above it are
     * not clamped.
     */
    final int overlayLineSpacing;

    /**
     * After load(), compassFormatPreset and recoveryFormatPreset hold only "classic", "compact" or
     * "minimal", because parsePreset maps anything else to the default "classic".
     */
    final boolean compassEnabled;
    final boolean compassUseLodestoneTarget;
    final boolean compassShowBrokenLodestoneLastKnown;
    final String compassFormatPreset;
    final boolean showCoordinates;
    final boolean showBiome;
    final boolean showDirection;
    final boolean showTimeOfDay;
    final boolean showCompassWorld;

    final boolean recoveryEnabled;
    final boolean recoveryKeepAfterDeath;
    final String recoveryFormatPreset;
    final boolean showDeathWorld;
    final boolean showDeathTime;
    final boolean showDeathDistance;

    /**
     * dualPriority is kept as raw text, unlike the presets, so its case and spacing are whatever
     * the file contains.
     */
    final boolean dualModeEnabled;
    final boolean dualShowCompass;
    final boolean dualShowRecovery;
    final String dualPriority;

    final boolean locatorBarEnabled;
    final boolean restoreLocatorBarGameruleOnDisable;
    final boolean forceLocatorBarGamerule;
    /**
     * Clamped to 0..60,000,000 by load(); the default sits at the upper bound.
     */
    final double locatorVisibleRange;
    /**
     * The three delays below keep minimums of 1, 1 and 2 ticks after load(). The defaults 1, 2 and
     * 5 pass through unchanged, while a configured 0 becomes 1, 1 and 2 respectively.
     */
    final long locatorEquipPulseDelay;
    final long locatorUnequipRestoreDelay;
    final long locatorUnequipFinalRefreshDelay;
    final TargetRequirement locatorTargetRequirement;
    final boolean locatorRefreshAllViewersOnTargetChange;
    /**
     * Also at least 1 after load().
     */
    final long locatorRefreshAllViewersDelay;

    /**
     * Colour fields are never read from the config file. load() copies each one from defaults(),
     * so changing them means editing defaults().
     */
    final String colorCompassIcon;
    final String colorRecoveryIcon;
    final String colorCoordinate;
    final String colorSeparator;
    final String colorBiome;
    final String colorDirection;
    final String colorWorld;
    final String colorDeathTime;
    final String colorDeathDistance;
    final String colorTimeOfDay;
    final String colorReset;

    /**
     * Takes every setting positionally, in the same order as the fields are declared. defaults()
     * and load() both call it by position, so adding or reordering a parameter means updating both
     * calls at the same position. Neighbouring parameters of the same type, such as the long runs
     * of booleans or colour strings, can be swapped without a compile error.
     */
    private ConfigData(
            String currentLanguage,
            boolean debugMode,
            boolean debugLogEvents,
            boolean debugLogViewerStateChanges,
            boolean debugLogTargetStateChanges,
            boolean debugLogAttributeWrites,
            boolean debugLogActionBarText,
            boolean debugLogViewerRefreshes,
            boolean checkBothHands,
            boolean useShortDirections,
            boolean clearActionBarWhenNoCompass,
            boolean sendDeathReminderOnJoin,
            boolean updateActionBarOnMove,
            int coordinateDecimals,
            String dualSeparator,
            long updateTicks,
            String messageOutputMode,
            int overlayXOffset,
            int overlayYOffset,
            int overlayLineSpacing,
            boolean compassEnabled,
            boolean compassUseLodestoneTarget,
            boolean compassShowBrokenLodestoneLastKnown,
            String compassFormatPreset,
            boolean showCoordinates,
            boolean showBiome,
            boolean showDirection,
            boolean showTimeOfDay,
            boolean showCompassWorld,
            boolean recoveryEnabled,
            boolean recoveryKeepAfterDeath,
            String recoveryFormatPreset,
            boolean showDeathWorld,
            boolean showDeathTime,
            boolean showDeathDistance,
            boolean dualModeEnabled,
            boolean dualShowCompass,
            boolean dualShowRecovery,
            String dualPriority,
            boolean locatorBarEnabled,
            boolean restoreLocatorBarGameruleOnDisable,
            boolean forceLocatorBarGamerule,
            double locatorVisibleRange,
            long locatorEquipPulseDelay,
            long locatorUnequipRestoreDelay,
            long locatorUnequipFinalRefreshDelay,
            TargetRequirement locatorTargetRequirement,
            boolean locatorRefreshAllViewersOnTargetChange,
            long locatorRefreshAllViewersDelay,
            String colorCompassIcon,
            String colorRecoveryIcon,
            String colorCoordinate,
            String colorSeparator,
            String colorBiome,
            String colorDirection,
            String colorWorld,
            String colorDeathTime,
            String colorDeathDistance,
            String colorTimeOfDay,
            String colorReset
    ) {
        this.currentLanguage = currentLanguage;
        this.debugMode = debugMode;
        this.debugLogEvents = debugLogEvents;
        this.debugLogViewerStateChanges = debugLogViewerStateChanges;
        this.debugLogTargetStateChanges = debugLogTargetStateChanges;
        this.debugLogAttributeWrites = debugLogAttributeWrites;
        this.debugLogActionBarText = debugLogActionBarText;
        this.debugLogViewerRefreshes = debugLogViewerRefreshes;
        this.checkBothHands = checkBothHands;
        this.useShortDirections = useShortDirections;
        this.clearActionBarWhenNoCompass = clearActionBarWhenNoCompass;
        this.sendDeathReminderOnJoin = sendDeathReminderOnJoin;
        this.updateActionBarOnMove = updateActionBarOnMove;
        this.coordinateDecimals = coordinateDecimals;
        this.dualSeparator = dualSeparator;
        this.updateTicks = updateTicks;
        this.messageOutputMode = messageOutputMode;
        this.overlayXOffset = overlayXOffset;
        this.overlayYOffset = overlayYOffset;
        this.overlayLineSpacing = overlayLineSpacing;
        this.compassEnabled = compassEnabled;
        this.compassUseLodestoneTarget = compassUseLodestoneTarget;
        this.compassShowBrokenLodestoneLastKnown = compassShowBrokenLodestoneLastKnown;
        this.compassFormatPreset = compassFormatPreset;
        this.showCoordinates = showCoordinates;
        this.showBiome = showBiome;
        this.showDirection = showDirection;
        this.showTimeOfDay = showTimeOfDay;
        this.showCompassWorld = showCompassWorld;
        this.recoveryEnabled = recoveryEnabled;
        this.recoveryKeepAfterDeath = recoveryKeepAfterDeath;
        this.recoveryFormatPreset = recoveryFormatPreset;
        this.showDeathWorld = showDeathWorld;
        this.showDeathTime = showDeathTime;
        this.showDeathDistance = showDeathDistance;
        this.dualModeEnabled = dualModeEnabled;
        this.dualShowCompass = dualShowCompass;
        this.dualShowRecovery = dualShowRecovery;
        this.dualPriority = dualPriority;
        this.locatorBarEnabled = locatorBarEnabled;
        this.restoreLocatorBarGameruleOnDisable = restoreLocatorBarGameruleOnDisable;
        this.forceLocatorBarGamerule = forceLocatorBarGamerule;
        this.locatorVisibleRange = locatorVisibleRange;
        this.locatorEquipPulseDelay = locatorEquipPulseDelay;
        this.locatorUnequipRestoreDelay = locatorUnequipRestoreDelay;
        this.locatorUnequipFinalRefreshDelay = locatorUnequipFinalRefreshDelay;
        this.locatorTargetRequirement = locatorTargetRequirement;
        this.locatorRefreshAllViewersOnTargetChange = locatorRefreshAllViewersOnTargetChange;
        this.locatorRefreshAllViewersDelay = locatorRefreshAllViewersDelay;
        this.colorCompassIcon = colorCompassIcon;
        this.colorRecoveryIcon = colorRecoveryIcon;
        this.colorCoordinate = colorCoordinate;
        this.colorSeparator = colorSeparator;
        this.colorBiome = colorBiome;
        this.colorDirection = colorDirection;
        this.colorWorld = colorWorld;
        this.colorDeathTime = colorDeathTime;
        this.colorDeathDistance = colorDeathDistance;
        this.colorTimeOfDay = colorTimeOfDay;
        this.colorReset = colorReset;
    }

    /**
     * Builds a fresh instance on each call. load() uses it both for per-key fallbacks and as the
     * result when loading fails. Each literal lines up with the constructor parameter at the same
     * position; for example, 0 is coordinateDecimals, 10L is updateTicks and 11 is
     * overlayLineSpacing.
     */
    static ConfigData defaults() {
        return new ConfigData(
                "auto",
                false,
                false,
                true,
                true,
                false,
                false,
                true,
                true,
                true,
                true,
                true,
                true,
                0,
                " §7║ ",
                10L,
                "actionbar",
                0,
                0,
                11,
                true,
                true,
                false,
                "classic",
                true,
                true,
                true,
                false,
                false,
                true,
                false,
                "classic",
                true,
                true,
                true,
                true,
                true,
                true,
                "compass_first",
                true,
                true,
                true,
                60_000_000.0D,
                1L,
                2L,
                5L,
                TargetRequirement.EVERYONE,
                true,
                1L,
                "§6",
                "§e",
                "§a",
                "§7",
                "§f",
                "§f",
                "§7",
                "§7",
                "§7",
                "§7",
                "§f"
        );
    }

    /**
     * Reads the file at path and builds a ConfigData. It does not pass exceptions to the caller:
     * any exception is caught and logged, and defaults() is returned instead.
     */
    static ConfigData load(Path path, Logger logger) {
        try {
            Map<String, Object> root = SimpleYaml.load(path);
            // Built once so every read below can use its fields as fallbacks.
            ConfigData defaults = defaults();

            // Arguments follow constructor order. Numeric values pass through Math.max and
            // Math.min, so out-of-range values are pulled to the nearest bound rather than
            // rejected. The language is lower-cased with Locale.ROOT so the result does not depend
            // on the JVM's default locale. The nested getBoolean gives debug.enabled priority over
            // settings.debug-mode. The target requirement is read with the literal "everyone" as
            // its fallback and mapped to the enum by parseTargetRequirement.
            return new ConfigData(
                    SimpleYaml.getString(root, "settings.language", defaults.currentLanguage).toLowerCase(Locale.ROOT),
                    SimpleYaml.getBoolean(root, "debug.enabled", SimpleYaml.getBoolean(root, "settings.debug-mode", defaults.debugMode)),
                    SimpleYaml.getBoolean(root, "debug.log-events", defaults.debugLogEvents),
                    SimpleYaml.getBoolean(root, "debug.log-viewer-state-changes", defaults.debugLogViewerStateChanges),
                    SimpleYaml.getBoolean(root, "debug.log-target-state-changes", defaults.debugLogTargetStateChanges),
                    SimpleYaml.getBoolean(root, "debug.log-attribute-writes", defaults.debugLogAttributeWrites),
                    SimpleYaml.getBoolean(root, "debug.log-actionbar-text", defaults.debugLogActionBarText),
                    SimpleYaml.getBoolean(root, "debug.log-viewer-refreshes", defaults.debugLogViewerRefreshes),
                    SimpleYaml.getBoolean(root, "settings.check-both-hands", defaults.checkBothHands),
                    SimpleYaml.getBoolean(root, "settings.use-short-directions", defaults.useShortDirections),
                    SimpleYaml.getBoolean(root, "settings.clear-actionbar-when-no-compass", defaults.clearActionBarWhenNoCompass),
                    SimpleYaml.getBoolean(root, "settings.send-death-reminder-on-join", defaults.sendDeathReminderOnJoin),
                    SimpleYaml.getBoolean(root, "settings.update-actionbar-on-move", defaults.updateActionBarOnMove),
                    Math.max(0, Math.min(2, SimpleYaml.getInt(root, "settings.coordinate-decimals", defaults.coordinateDecimals))),
                    SimpleYaml.getString(root, "settings.dual-compass-separator", defaults.dualSeparator),
                    Math.max(1L, SimpleYaml.getLong(root, "settings.update-period-ticks", defaults.updateTicks)),
                    SimpleYaml.getString(root, "settings.message-output-mode", defaults.messageOutputMode),
                    SimpleYaml.getInt(root, "settings.overlay-x-offset", defaults.overlayXOffset),
                    SimpleYaml.getInt(root, "settings.overlay-y-offset", defaults.overlayYOffset),
                    Math.max(8, Math.min(20, SimpleYaml.getInt(root, "settings.overlay-line-spacing", defaults.overlayLineSpacing))),
                    SimpleYaml.getBoolean(root, "compass.enabled", defaults.compassEnabled),
                    SimpleYaml.getBoolean(root, "compass.use-lodestone-target", defaults.compassUseLodestoneTarget),
                    SimpleYaml.getBoolean(root, "compass.show-last-known-lodestone-when-broken", defaults.compassShowBrokenLodestoneLastKnown),
                    parsePreset(SimpleYaml.getString(root, "compass.format-preset", defaults.compassFormatPreset), defaults.compassFormatPreset),
                    SimpleYaml.getBoolean(root, "compass.show-coordinates", defaults.showCoordinates),
                    SimpleYaml.getBoolean(root, "compass.show-biome", defaults.showBiome),
                    SimpleYaml.getBoolean(root, "compass.show-direction", defaults.showDirection),
                    SimpleYaml.getBoolean(root, "compass.show-time-of-day", defaults.showTimeOfDay),
                    SimpleYaml.getBoolean(root, "compass.show-world", defaults.showCompassWorld),
                    SimpleYaml.getBoolean(root, "recovery_compass.enabled", defaults.recoveryEnabled),
                    SimpleYaml.getBoolean(root, "recovery_compass.keep-after-death", defaults.recoveryKeepAfterDeath),
                    parsePreset(SimpleYaml.getString(root, "recovery_compass.format-preset", defaults.recoveryFormatPreset), defaults.recoveryFormatPreset),
                    SimpleYaml.getBoolean(root, "recovery_compass.show-death-world", defaults.showDeathWorld),
                    SimpleYaml.getBoolean(root, "recovery_compass.show-death-time", defaults.showDeathTime),
                    SimpleYaml.getBoolean(root, "recovery_compass.show-death-distance", defaults.showDeathDistance),
                    SimpleYaml.getBoolean(root, "dual-mode.enabled", defaults.dualModeEnabled),
                    SimpleYaml.getBoolean(root, "dual-mode.show-compass-info", defaults.dualShowCompass),
                    SimpleYaml.getBoolean(root, "dual-mode.show-recovery-info", defaults.dualShowRecovery),
                    SimpleYaml.getString(root, "dual-mode.priority", defaults.dualPriority),
                    SimpleYaml.getBoolean(root, "locator-bar.enabled", defaults.locatorBarEnabled),
                    SimpleYaml.getBoolean(root, "locator-bar.restore-gamerule-on-disable", defaults.restoreLocatorBarGameruleOnDisable),
                    SimpleYaml.getBoolean(root, "locator-bar.force-world-gamerule", defaults.forceLocatorBarGamerule),
                    Math.max(0.0D, Math.min(60_000_000.0D, SimpleYaml.getDouble(root, "locator-bar.visible-range", defaults.locatorVisibleRange))),
                    Math.max(1L, SimpleYaml.getLong(root, "locator-bar.timings.equip-pulse-delay-ticks", defaults.locatorEquipPulseDelay)),
                    Math.max(1L, SimpleYaml.getLong(root, "locator-bar.timings.unequip-restore-delay-ticks", defaults.locatorUnequipRestoreDelay)),
                    Math.max(2L, SimpleYaml.getLong(root, "locator-bar.timings.unequip-final-refresh-delay-ticks", defaults.locatorUnequipFinalRefreshDelay)),
                    parseTargetRequirement(SimpleYaml.getString(root, "locator-bar.targets.requirement", "everyone")),
                    SimpleYaml.getBoolean(root, "locator-bar.targets.refresh-all-viewers-on-change", defaults.locatorRefreshAllViewersOnTargetChange),
                    Math.max(1L, SimpleYaml.getLong(root, "locator-bar.targets.refresh-viewers-delay-ticks", defaults.locatorRefreshAllViewersDelay)),
                    defaults.colorCompassIcon,
                    defaults.colorRecoveryIcon,
                    defaults.colorCoordinate,
                    defaults.colorSeparator,
                    defaults.colorBiome,
                    defaults.colorDirection,
                    defaults.colorWorld,
                    defaults.colorDeathTime,
                    defaults.colorDeathDistance,
                    defaults.colorTimeOfDay,
                    defaults.colorReset
            );
        } catch (Exception exception) {
            // Catches failures anywhere in the try, including file reading, parsing and every
            // per-key read. One bad entry therefore replaces the entire configuration with
            // defaults, not just that key.
            logger.error("Failed to load ZalraLor config, using defaults", exception);
            return defaults();
        }
    }

    /**
     * Trims and lower-cases the text before matching, so " Compass-Only " gives NORMAL_COMPASS and
     * "ANY" gives ANY_COMPASS. Null or any other text, including a typo, yields EVERYONE without
     * any log message.
     */
    private static TargetRequirement parseTargetRequirement(String value) {
        // Checked before trim, which would throw on null.
        if (value == null) {
            return TargetRequirement.EVERYONE;
        }

        return switch (value.trim().toLowerCase(Locale.ROOT)) {
            case "normal", "normal_compass", "normal-compass", "compass_only", "compass-only" -> TargetRequirement.NORMAL_COMPASS;
            case "any", "any_compass", "any-compass" -> TargetRequirement.ANY_COMPASS;
            default -> TargetRequirement.EVERYONE;
        };
    }

    /**
     * Accepts only the three known presets, ignoring case and surrounding whitespace, and returns
     * the normalized form, so " Compact " becomes "compact". Null or an unknown name such as
     * "fancy" returns fallback unchanged.
     */
    private static String parsePreset(String value, String fallback) {
        if (value == null) {
            return fallback;
        }
        return switch (value.trim().toLowerCase(Locale.ROOT)) {
            // Returns the trimmed, lower-cased text rather than the raw value, so later code
            // comparing against lower-case preset names sees a match.
            case "classic", "compact", "minimal" -> value.trim().toLowerCase(Locale.ROOT);
            default -> fallback;
        };
    }
}
