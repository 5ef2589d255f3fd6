/*
 * Holds the localized text, format templates and color codes used to render compass and
 * recovery-compass readouts, plus translation maps for biomes, worlds and directions. defaultsRu
 * builds a fully populated Russian instance in code. load starts from those defaults and overrides
 * each value found in a YAML file read through SimpleYaml. Callers read the package-private fields
 * directly once load returns, and any failure while loading falls back to the untouched defaults.
 */
package com.zalralor;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;

/**
 * Mutable value holder whose fields are package-private and assigned only by the two factory
 * methods here.
 */
final class LanguageData {
    /**
     * Keyed by message identifiers such as "death-saved". Values may carry §-prefixed formatting
     * codes.
     */
    final Map<String, String> messages = new HashMap<>();
    final Map<String, String> timeFormats = new HashMap<>();
    /**
     * Each template takes one %d argument, so "%d мин" formatted with 5 gives "5 мин".
     */
    final Map<String, String> recoveryTimeFormats = new HashMap<>();
    final Map<String, String> biomeTranslations = new HashMap<>();
    final Map<String, String> worldTranslations = new HashMap<>();
    final Map<String, String> directions = new HashMap<>();
    /**
     * Uses the same keys as directions (north, south, east, west) but holds single-letter labels.
     */
    final Map<String, String> shortDirections = new HashMap<>();

    /**
     * Template with {icon}, {x}, {y}, {z}, {biome} and {direction} placeholders. The substitution
     * happens outside this class.
     */
    String compassFormat;
    String compassIcon;
    String recoveryFormat;
    String recoveryDualFormat;
    String noDeathFormat;
    String recoveryIcon;
    String distanceFormat;

    String colorCompassIcon;
    String colorRecoveryIcon;
    String colorCoordinate;
    String colorSeparator;
    String colorBiome;
    String colorDirection;
    String colorWorld;
    String colorDeathTime;
    String colorDeathDistance;
    String colorTimeOfDay;
    String colorReset;

    /**
     * Returns a new instance on each call, so a caller that mutates the result does not change
     * later defaults. biomeTranslations and worldTranslations stay empty here and are filled only
     * from a file.
     */
    static LanguageData defaultsRu() {
        LanguageData data = new LanguageData();
        data.messages.put("death-saved", "§e☠ §fМесто смерти сохранено!");
        data.messages.put("death-reminder", "§e☠ §fУ вас есть сохраненное место смерти! Возьмите возвратный компас");
        data.messages.put("unknown", "Неизвестно");
        data.messages.put("meters", "м");
        data.messages.put("kilometers", "км");
        data.messages.put("lodestone-broken", "Магнетит сломан");

        data.compassFormat = "{icon} §fX: §a{x} §fY: §a{y} §fZ: §a{z} §7| §f{biome} §7| §f{direction}";
        data.compassIcon = "§6➤";
        data.recoveryFormat = "{icon} §fПоследняя смерть: §aX: {x} §7Y: {y} §aZ: {z}{world}{time}{distance}";
        data.recoveryDualFormat = "{icon} §fСмерть: §aX: {x} §7Y: {y} §aZ: {z}{world}";
        data.noDeathFormat = "{icon} §fНет сохраненной смерти";
        data.recoveryIcon = "§e⚰";
        // Takes one %s argument, the already-formatted distance text.
        data.distanceFormat = " §7(%s§7)";

        data.colorCompassIcon = "§6";
        data.colorRecoveryIcon = "§e";
        data.colorCoordinate = "§a";
        data.colorSeparator = "§7";
        data.colorBiome = "§f";
        data.colorDirection = "§f";
        data.colorWorld = "§7";
        data.colorDeathTime = "§7";
        data.colorDeathDistance = "§7";
        data.colorTimeOfDay = "§7";
        data.colorReset = "§f";

        data.timeFormats.put("morning", "🌅 Утро");
        data.timeFormats.put("day", "☀ День");
        data.timeFormats.put("evening", "🌇 Вечер");
        data.timeFormats.put("night", "🌙 Ночь");

        data.recoveryTimeFormats.put("seconds", "%d сек");
        data.recoveryTimeFormats.put("minutes", "%d мин");
        data.recoveryTimeFormats.put("hours", "%d ч");
        data.recoveryTimeFormats.put("days", "%d дн");

        data.directions.put("north", "Север");
        data.directions.put("south", "Юг");
        data.directions.put("east", "Восток");
        data.directions.put("west", "Запад");
        data.shortDirections.put("north", "С");
        data.shortDirections.put("south", "Ю");
        data.shortDirections.put("east", "В");
        data.shortDirections.put("west", "З");

        return data;
    }

    /**
     * Never returns null. Success yields defaults overlaid with file values, and failure yields
     * plain defaults.
     */
    static LanguageData load(Path path, Logger logger) {
        try {
            Map<String, Object> yaml = SimpleYaml.load(path);
            // Defaults are created first so that every key or section absent from the file keeps
            // its built-in value.
            LanguageData data = defaultsRu();

            // putAll merges rather than replaces, so file entries override matching default keys
            // and add new ones while the remaining defaults stay.
            data.messages.putAll(flatten(SimpleYaml.section(yaml, "messages")));

            // Each getString call passes the current default as its fallback argument.
            data.compassFormat = SimpleYaml.getString(yaml, "compass.format", data.compassFormat);
            data.compassIcon = SimpleYaml.getString(yaml, "compass.icon", data.compassIcon);

            data.recoveryFormat = SimpleYaml.getString(yaml, "recovery_compass.format", data.recoveryFormat);
            data.recoveryDualFormat = SimpleYaml.getString(yaml, "recovery_compass.dual-format", data.recoveryDualFormat);
            data.noDeathFormat = SimpleYaml.getString(yaml, "recovery_compass.no-death-format", data.noDeathFormat);
            data.recoveryIcon = SimpleYaml.getString(yaml, "recovery_compass.icon", data.recoveryIcon);
            data.distanceFormat = SimpleYaml.getString(yaml, "recovery_compass.distance-format", data.distanceFormat);

            data.colorCompassIcon = SimpleYaml.getString(yaml, "colors.compass-icon", data.colorCompassIcon);
            data.colorRecoveryIcon = SimpleYaml.getString(yaml, "colors.recovery-icon", data.colorRecoveryIcon);
            data.colorCoordinate = SimpleYaml.getString(yaml, "colors.coordinate", data.colorCoordinate);
            data.colorSeparator = SimpleYaml.getString(yaml, "colors.separator", data.colorSeparator);
            data.colorBiome = SimpleYaml.getString(yaml, "colors.biome", data.colorBiome);
            data.colorDirection = SimpleYaml.getString(yaml, "colors.direction", data.colorDirection);
            data.colorWorld = SimpleYaml.getString(yaml, "colors.world", data.colorWorld);
            data.colorDeathTime = SimpleYaml.getString(yaml, "colors.death-time", data.colorDeathTime);
            data.colorDeathDistance = SimpleYaml.getString(yaml, "colors.death-distance", data.colorDeathDistance);
            data.colorTimeOfDay = SimpleYaml.getString(yaml, "colors.time-of-day", data.colorTimeOfDay);
            data.colorReset = SimpleYaml.getString(yaml, "colors.reset", data.colorReset);

            data.timeFormats.putAll(flatten(SimpleYaml.section(yaml, "compass.time-formats")));
            data.recoveryTimeFormats.putAll(flatten(SimpleYaml.section(yaml, "recovery_compass.time-formats")));
            data.biomeTranslations.putAll(flatten(SimpleYaml.section(yaml, "biomes")));
            data.worldTranslations.putAll(flatten(SimpleYaml.section(yaml, "worlds")));
            data.directions.putAll(flatten(SimpleYaml.section(yaml, "directions")));
            // If "short" under "directions" is a nested section rather than a string, flatten
            // drops it from directions above. Its string entries land here instead.
            data.shortDirections.putAll(flatten(SimpleYaml.section(yaml, "directions.short")));
            return data;
        } catch (Exception exception) {
            logger.error("Failed to load ZalraLor language file, using defaults", exception);
            return defaultsRu();
        }
    }

    /**
     * Copies only entries whose value is a String and skips numbers, lists and nested sections.
     * For example, {north: "N", short: {...}} yields {north=N}. Keys are kept as given, without
     * any prefix.
     */
    private static Map<String, String> flatten(Map<String, Object> source) {
        Map<String, String> out = new HashMap<>();
        for (Map.Entry<String, Object> entry : source.entrySet()) {
            if (entry.getValue() instanceof String value) {
                out.put(entry.getKey(), value);
            }
        }
        return out;
    }
}
