/*
 * Holds all settings as one immutable snapshot, built either from hard-coded defaults or from a
 * YAML file. load reads the file through SimpleYaml and looks up each dotted key, with the
 * matching defaults() value as the fallback. It clamps numeric settings to fixed ranges and
 * normalizes some strings through parsePreset, parseTargetRequirement and parseWorldList. It then
 * passes every value by position to the private constructor. Any exception during loading discards
 * the whole file and yields defaults(), and callers read the result through the package-private
 * final fields.
 */
package com.zalralor;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;

/**
 * Instances exist only through defaults() or load(), because the constructor is private; every
 * field is final, so a snapshot never changes after it is built and a reload means building a new
 * object.
 */
final class ConfigData {

    /**
     * Tells who counts as a locator bar target; load maps the raw
     * "locator-bar.targets.requirement" string onto these constants through
     * parseTargetRequirement.
     */
    enum TargetRequirement {
        /**
         * Chosen for null, for "everyone" and for any spelling parseTargetRequirement does not
         * recognize, so it is the catch-all as well as the default.
         */
        EVERYONE,
        /**
         * Matched from "normal", "normal_compass", "normal-compass", "compass-only" or
         * "compass_only", after trimming and lower-casing.
         */
        NORMAL_COMPASS,
        /**
         * Matched from "any", "any_compass" or "any-compass", after trimming and lower-casing.
         */
        ANY_COMPASS
    }

    /**
     * Lower-cased with Locale.ROOT in load, so "EN_US" in the file is stored as "en_us"; the
     * default is "auto".
     */
    final String currentLanguage;
    /**
     * In load, "debug.enabled" wins; when it is absent, "settings.debug-mode" is consulted, and
     * only then the default false.
     */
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
     * Clamped by load to 0..2, so a file value of 5 becomes 2 and -1 becomes 0.
     */
    final int coordinateDecimals;
    final String dualSeparator;
    /**
     * Floored at 1 by load, so 0 or a negative value in the file becomes 1; the default is 10.
     */
    final long updateTicks;
    /**
     * Stored exactly as read, with no trimming or case change, unlike currentLanguage,
     * overlayAnchor and overlayAlignment.
     */
    final String messageOutputMode;
    final int overlayXOffset;
    final int overlayYOffset;
    /**
     * Clamped by load to 8..20, so 4 becomes 8 and 30 becomes 20; the default is 11.
     */
    final int overlayLineSpacing;
    final boolean compassEnabled;
    final boolean compassUseLodestoneTarget;
    final boolean compassShowBrokenLodestoneLastKnown;
    /**
     * Always one of "classic", "compact", "minimal" or "custom" after load, because parsePreset
     * replaces any other value with the default "classic"; recoveryFormatPreset follows the same
     * rule.
     */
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
    final boolean dualModeEnabled;
    final boolean dualShowCompass;
    final boolean dualShowRecovery;
    /**
     * Kept as written, with "compass_first" as the default; load does not check it against a fixed
     * set.
     */
    final String dualPriority;
    final boolean locatorBarEnabled;
    final boolean restoreLocatorBarGameruleOnDisable;
    final boolean forceLocatorBarGamerule;
    /**
     * Clamped by load between 0 and ZalraLorRuntime.MAX_RANGE, which is also the default, so a
     * file can only narrow the range, never widen it.
     */
    final double locatorVisibleRange;
    /**
     * Delays here are tick counts read from "locator-bar.timings"; load floors the equip and
     * unequip-restore delays at 1 and the final refresh delay at 2, and their defaults are 1, 2
     * and 5.
     */
    final long locatorEquipPulseDelay;
    final long locatorUnequipRestoreDelay;
    final long locatorUnequipFinalRefreshDelay;
    /**
     * Read with the literal fallback "everyone" rather than from defaults(), which gives the same
     * EVERYONE result through parseTargetRequirement.
     */
    final TargetRequirement locatorTargetRequirement;
    final boolean locatorRefreshAllViewersOnTargetChange;
    /**
     * Floored at 1 tick by load; the default is 1.
     */
    final long locatorRefreshAllViewersDelay;
    /**
     * The color fields hold section-sign formatting codes; load copies them from defaults() and
     * reads no color keys from the file.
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
    final boolean showDeathHeight;
    final boolean locatorHideBelowLowHealth;
    /**
     * Holds trimmed world names from a comma-separated string; the default is an immutable
     * List.of(), while load supplies a fresh ArrayList.
     */
    final List<String> locatorDisabledWorlds;
    final boolean clockEnabled;
    final boolean clockShowTime;
    final boolean clockShowDay;
    final boolean clockUse24Hour;
    final boolean recoveryShowDirectionArrow;
    final boolean recoverySyncVanillaNeedle;
    final boolean recoveryLocatorWaypoint;
    final boolean clockShowWeather;
    final String overlayAnchor;
    /**
     * Clamped by load to 50..200, so 300 becomes 200 and 10 becomes 50.
     */
    final int overlayScalePercent;
    final String overlayAlignment;
    final boolean overlayBackground;
    /**
     * Clamped by load to 0..100; the default is 40.
     */
    final int overlayBackgroundOpacity;
    final boolean overlayShadow;
    final boolean compassLodestoneWaypoint;
    final String compassCustomFormat;
    final String recoveryCustomFormat;
    final boolean hideF3Coordinates;
    /**
     * Read as a plain string, not through parsePreset, so it is kept as written; its default
     * "default" is not one of the names parsePreset accepts.
     */
    final String clockFormatPreset;
    final String clockCustomFormat;

    /**
     * Takes every setting by position. defaults() and load() must list their arguments in exactly
     * this order, because many neighbouring parameters share a type and a swapped pair of booleans
     * or strings would still compile.
     */
    private ConfigData(String currentLanguage,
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
                      String colorReset,
                      boolean showDeathHeight,
                      boolean locatorHideBelowLowHealth,
                      List<String> locatorDisabledWorlds,
                      boolean clockEnabled,
                      boolean clockShowTime,
                      boolean clockShowDay,
                      boolean clockUse24Hour,
                      boolean recoveryShowDirectionArrow,
                      boolean recoverySyncVanillaNeedle,
                      boolean recoveryLocatorWaypoint,
                      boolean clockShowWeather,
                      String overlayAnchor,
                      int overlayScalePercent,
                      String overlayAlignment,
                      boolean overlayBackground,
                      int overlayBackgroundOpacity,
                      boolean overlayShadow,
                      boolean compassLodestoneWaypoint,
                      String compassCustomFormat,
                      String recoveryCustomFormat,
                      boolean hideF3Coordinates,
                      String clockFormatPreset,
                      String clockCustomFormat) {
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
        this.showDeathHeight = showDeathHeight;
        this.locatorHideBelowLowHealth = locatorHideBelowLowHealth;
        // Assigns the given list reference without copying it, so the field shares the list that
        // defaults() or parseWorldList produced.
        this.locatorDisabledWorlds = locatorDisabledWorlds;
        this.clockEnabled = clockEnabled;
        this.clockShowTime = clockShowTime;
        this.clockShowDay = clockShowDay;
        this.clockUse24Hour = clockUse24Hour;
        this.recoveryShowDirectionArrow = recoveryShowDirectionArrow;
        this.recoverySyncVanillaNeedle = recoverySyncVanillaNeedle;
        this.recoveryLocatorWaypoint = recoveryLocatorWaypoint;
        this.clockShowWeather = clockShowWeather;
        this.overlayAnchor = overlayAnchor;
        this.overlayScalePercent = overlayScalePercent;
        this.overlayAlignment = overlayAlignment;
        this.overlayBackground = overlayBackground;
        this.overlayBackgroundOpacity = overlayBackgroundOpacity;
        this.overlayShadow = overlayShadow;
        this.compassLodestoneWaypoint = compassLodestoneWaypoint;
        this.compassCustomFormat = compassCustomFormat;
        this.recoveryCustomFormat = recoveryCustomFormat;
        this.hideF3Coordinates = hideF3Coordinates;
        this.clockFormatPreset = clockFormatPreset;
        this.clockCustomFormat = clockCustomFormat;
    }

    /**
     * Builds a fresh snapshot from literal values on every call; load() uses it as the fallback
     * source for each key and as the whole result when loading fails.
     */
    static ConfigData defaults() {
        // The literals follow the constructor's parameter order one for one, so adding a setting
        // means inserting its default at the same position here and in load().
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
            ZalraLorRuntime.MAX_RANGE,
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
                "§f",
                false,
                false,
                List.of(),
            true,
            true,
            true,
            true,
            true,
            true,
            true,
            true,
            "top_left",
            100,
            "left",
            false,
            40,
            true,
            true,
            "",
            "",
            true,
            "default",
            ""
        );
    }

    /**
     * Returns a snapshot built from the YAML at file. Each lookup falls back to the default for
     * that setting, so a partial file yields its own values plus defaults for the rest. On any
     * exception the error is logged and a full defaults() snapshot is returned, so one bad value
     * discards every setting in the file.
     */
    static ConfigData load(Path file, Logger logger) {
        try {
            // Reads the whole file into a nested map before any value is converted; an exception
            // here ends up in the catch block below.
            Map<String, Object> yaml = SimpleYaml.load(file);
            // One defaults snapshot supplies the fallback for every key below, keeping the
            // fallbacks identical to what defaults() returns.
            ConfigData defaults = defaults();

            // The arguments follow the constructor's order. Several settings are clamped inline
            // with Math.max and Math.min, for example update period at least 1 and overlay scale
            // 50..200. Language, anchor and alignment are lower-cased, and the two format presets
            // pass through parsePreset.
            return new ConfigData(
                    SimpleYaml.getString(yaml, "settings.language", defaults.currentLanguage).toLowerCase(Locale.ROOT),
                    SimpleYaml.getBoolean(yaml, "debug.enabled", SimpleYaml.getBoolean(yaml, "settings.debug-mode", defaults.debugMode)),
                    SimpleYaml.getBoolean(yaml, "debug.log-events", defaults.debugLogEvents),
                    SimpleYaml.getBoolean(yaml, "debug.log-viewer-state-changes", defaults.debugLogViewerStateChanges),
                    SimpleYaml.getBoolean(yaml, "debug.log-target-state-changes", defaults.debugLogTargetStateChanges),
                    SimpleYaml.getBoolean(yaml, "debug.log-attribute-writes", defaults.debugLogAttributeWrites),
                    SimpleYaml.getBoolean(yaml, "debug.log-actionbar-text", defaults.debugLogActionBarText),
                    SimpleYaml.getBoolean(yaml, "debug.log-viewer-refreshes", defaults.debugLogViewerRefreshes),
                    SimpleYaml.getBoolean(yaml, "settings.check-both-hands", defaults.checkBothHands),
                    SimpleYaml.getBoolean(yaml, "settings.use-short-directions", defaults.useShortDirections),
                    SimpleYaml.getBoolean(yaml, "settings.clear-actionbar-when-no-compass", defaults.clearActionBarWhenNoCompass),
                    SimpleYaml.getBoolean(yaml, "settings.send-death-reminder-on-join", defaults.sendDeathReminderOnJoin),
                    SimpleYaml.getBoolean(yaml, "settings.update-actionbar-on-move", defaults.updateActionBarOnMove),
                    Math.max(0, Math.min(2, SimpleYaml.getInt(yaml, "settings.coordinate-decimals", defaults.coordinateDecimals))),
                    SimpleYaml.getString(yaml, "settings.dual-compass-separator", defaults.dualSeparator),
                    Math.max(1L, SimpleYaml.getLong(yaml, "settings.update-period-ticks", defaults.updateTicks)),
                    SimpleYaml.getString(yaml, "settings.message-output-mode", defaults.messageOutputMode),
                    SimpleYaml.getInt(yaml, "settings.overlay-x-offset", defaults.overlayXOffset),
                    SimpleYaml.getInt(yaml, "settings.overlay-y-offset", defaults.overlayYOffset),
                    Math.max(8, Math.min(20, SimpleYaml.getInt(yaml, "settings.overlay-line-spacing", defaults.overlayLineSpacing))),
                    SimpleYaml.getBoolean(yaml, "compass.enabled", defaults.compassEnabled),
                    SimpleYaml.getBoolean(yaml, "compass.use-lodestone-target", defaults.compassUseLodestoneTarget),
                    SimpleYaml.getBoolean(yaml, "compass.show-last-known-lodestone-when-broken", defaults.compassShowBrokenLodestoneLastKnown),
                    parsePreset(SimpleYaml.getString(yaml, "compass.format-preset", defaults.compassFormatPreset), defaults.compassFormatPreset),
                    SimpleYaml.getBoolean(yaml, "compass.show-coordinates", defaults.showCoordinates),
                    SimpleYaml.getBoolean(yaml, "compass.show-biome", defaults.showBiome),
                    SimpleYaml.getBoolean(yaml, "compass.show-direction", defaults.showDirection),
                    SimpleYaml.getBoolean(yaml, "compass.show-time-of-day", defaults.showTimeOfDay),
                    SimpleYaml.getBoolean(yaml, "compass.show-world", defaults.showCompassWorld),
                    SimpleYaml.getBoolean(yaml, "recovery_compass.enabled", defaults.recoveryEnabled),
                    SimpleYaml.getBoolean(yaml, "recovery_compass.keep-after-death", defaults.recoveryKeepAfterDeath),
                    parsePreset(SimpleYaml.getString(yaml, "recovery_compass.format-preset", defaults.recoveryFormatPreset), defaults.recoveryFormatPreset),
                    SimpleYaml.getBoolean(yaml, "recovery_compass.show-death-world", defaults.showDeathWorld),
                    SimpleYaml.getBoolean(yaml, "recovery_compass.show-death-time", defaults.showDeathTime),
                    SimpleYaml.getBoolean(yaml, "recovery_compass.show-death-distance", defaults.showDeathDistance),
                    SimpleYaml.getBoolean(yaml, "dual-mode.enabled", defaults.dualModeEnabled),
                    SimpleYaml.getBoolean(yaml, "dual-mode.show-compass-info", defaults.dualShowCompass),
                    SimpleYaml.getBoolean(yaml, "dual-mode.show-recovery-info", defaults.dualShowRecovery),
                    SimpleYaml.getString(yaml, "dual-mode.priority", defaults.dualPriority),
                    SimpleYaml.getBoolean(yaml, "locator-bar.enabled", defaults.locatorBarEnabled),
                    SimpleYaml.getBoolean(yaml, "locator-bar.restore-gamerule-on-disable", defaults.restoreLocatorBarGameruleOnDisable),
                    SimpleYaml.getBoolean(yaml, "locator-bar.force-world-gamerule", defaults.forceLocatorBarGamerule),
                    Math.max(0D, Math.min(ZalraLorRuntime.MAX_RANGE, SimpleYaml.getDouble(yaml, "locator-bar.visible-range", defaults.locatorVisibleRange))),
                    Math.max(1L, SimpleYaml.getLong(yaml, "locator-bar.timings.equip-pulse-delay-ticks", defaults.locatorEquipPulseDelay)),
                    Math.max(1L, SimpleYaml.getLong(yaml, "locator-bar.timings.unequip-restore-delay-ticks", defaults.locatorUnequipRestoreDelay)),
                    Math.max(2L, SimpleYaml.getLong(yaml, "locator-bar.timings.unequip-final-refresh-delay-ticks", defaults.locatorUnequipFinalRefreshDelay)),
                    parseTargetRequirement(SimpleYaml.getString(yaml, "locator-bar.targets.requirement", "everyone")),
                    SimpleYaml.getBoolean(yaml, "locator-bar.targets.refresh-all-viewers-on-change", defaults.locatorRefreshAllViewersOnTargetChange),
                    Math.max(1L, SimpleYaml.getLong(yaml, "locator-bar.targets.refresh-viewers-delay-ticks", defaults.locatorRefreshAllViewersDelay)),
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
                    defaults.colorReset,
                    SimpleYaml.getBoolean(yaml, "recovery_compass.show-death-height", defaults.showDeathHeight),
                    SimpleYaml.getBoolean(yaml, "locator-bar.hide-below-health-20-percent", defaults.locatorHideBelowLowHealth),
                    parseWorldList(SimpleYaml.getString(yaml, "locator-bar.disabled-worlds", "")),
                    SimpleYaml.getBoolean(yaml, "clock.enabled", defaults.clockEnabled),
                    SimpleYaml.getBoolean(yaml, "clock.show-time", defaults.clockShowTime),
                    SimpleYaml.getBoolean(yaml, "clock.show-day", defaults.clockShowDay),
                    SimpleYaml.getBoolean(yaml, "clock.use-24-hour", defaults.clockUse24Hour),
                    SimpleYaml.getBoolean(yaml, "recovery_compass.show-direction-arrow", defaults.recoveryShowDirectionArrow),
                    SimpleYaml.getBoolean(yaml, "recovery_compass.sync-vanilla-needle", defaults.recoverySyncVanillaNeedle),
                    SimpleYaml.getBoolean(yaml, "recovery_compass.locator-bar-waypoint", defaults.recoveryLocatorWaypoint),
                    SimpleYaml.getBoolean(yaml, "clock.show-weather", defaults.clockShowWeather),
                    SimpleYaml.getString(yaml, "overlay.anchor", defaults.overlayAnchor).toLowerCase(Locale.ROOT),
                    Math.max(50, Math.min(200, SimpleYaml.getInt(yaml, "overlay.scale-percent", defaults.overlayScalePercent))),
                    SimpleYaml.getString(yaml, "overlay.alignment", defaults.overlayAlignment).toLowerCase(Locale.ROOT),
                    SimpleYaml.getBoolean(yaml, "overlay.background", defaults.overlayBackground),
                    Math.max(0, Math.min(100, SimpleYaml.getInt(yaml, "overlay.background-opacity", defaults.overlayBackgroundOpacity))),
                    SimpleYaml.getBoolean(yaml, "overlay.text-shadow", defaults.overlayShadow),
                    SimpleYaml.getBoolean(yaml, "compass.lodestone-locator-bar-waypoint", defaults.compassLodestoneWaypoint),
                    SimpleYaml.getString(yaml, "compass.custom-format", defaults.compassCustomFormat),
                    SimpleYaml.getString(yaml, "recovery_compass.custom-format", defaults.recoveryCustomFormat),
                    SimpleYaml.getBoolean(yaml, "settings.hide-f3-coordinates", defaults.hideF3Coordinates),
                    SimpleYaml.getString(yaml, "clock.format-preset", defaults.clockFormatPreset),
                    SimpleYaml.getString(yaml, "clock.custom-format", defaults.clockCustomFormat)
            );
        } catch (Exception e) {
            // Logs the exception with its stack trace before falling back, so the reason the file
            // was ignored stays visible.
            logger.error("Failed to load ZalraLor config, using defaults", e);
            // A new defaults snapshot is built here, not a partly loaded one, so values read
            // before the failure are dropped.
            return defaults();
        }
    }

    /**
     * Maps a free-form requirement string onto a TargetRequirement; it never throws for unknown
     * text and returns EVERYONE instead.
     */
    private static TargetRequirement parseTargetRequirement(String raw) {
        // Null maps straight to EVERYONE, so the trim and lower-case calls below always get a
        // string.
        if (raw == null) {
            return TargetRequirement.EVERYONE;
        }
        // Trims and lower-cases with Locale.ROOT before matching, so " Compass-Only " is read as
        // "compass-only" and gives NORMAL_COMPASS.
        return switch (raw.trim().toLowerCase(Locale.ROOT)) {
            case "normal", "normal_compass", "normal-compass", "compass-only", "compass_only" -> TargetRequirement.NORMAL_COMPASS;
            case "any", "any_compass", "any-compass" -> TargetRequirement.ANY_COMPASS;
            // Unrecognized spellings, such as a typo like "normall", silently select EVERYONE
            // rather than failing the load.
            default -> TargetRequirement.EVERYONE;
        };
    }

    /**
     * Splits a comma-separated string into trimmed, non-empty world names and always returns a new
     * mutable ArrayList, empty for null or blank input.
     */
    private static List<String> parseWorldList(String raw) {
        List<String> worlds = new ArrayList<>();
        // Returns early for null, "" or whitespace-only input, so those give an empty list rather
        // than a list with one blank name.
        if (raw == null || raw.isBlank()) return worlds;
        // Splitting "world_nether, ,end " on commas gives "world_nether", " " and "end ", which
        // the trim and empty check below turn into ["world_nether", "end"].
        for (String part : raw.split(",")) {
            String trimmed = part.trim();
            // Skips empty pieces left by doubled or trailing commas, so "a,,b," yields only "a"
            // and "b"; duplicate names are kept as they appear.
            if (!trimmed.isEmpty()) worlds.add(trimmed);
        }
        return worlds;
    }

    /**
     * Accepts only the four known preset names and otherwise returns fallback, so the stored
     * preset is either a known name or the default.
     */
    private static String parsePreset(String raw, String fallback) {
        // A null value returns fallback without being matched.
        if (raw == null) return fallback;
        return switch (raw.trim().toLowerCase(Locale.ROOT)) {
            // Returns the normalized form, not the raw text, so " Compact " is stored as
            // "compact".
            case "classic", "compact", "minimal", "custom" -> raw.trim().toLowerCase(Locale.ROOT);
            // Any other name, such as "fancy", returns fallback; the bad value goes unlogged and
            // the default preset is used.
            default -> fallback;
        };
    }

}
