/*
 * Runs a server plugin that turns a held compass, recovery compass or clock into an action-bar
 * readout, and drives the locator bar by writing each player's waypoint receive and transmit range
 * attributes. A repeating task per player and a set of event handlers all lead into
 * refreshPlayerState, which decides whether the player should see the bar (viewer) and be shown on
 * it (target). buildActionBar then assembles the text from language-file templates. Maps keyed by
 * player UUID hold the managed states, the original attribute values and version counters that
 * make stale delayed tasks do nothing. World gamerules are forced on and their first observed
 * values kept, so a reload or onDisable can put them back.
 */
package com.zalralor;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.GameRule;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.CompassMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.util.Vector;

/**
 * Serves as both the plugin and its own event listener. The handlers and the scheduler tasks used
 * here run through the synchronous scheduler and event bus, so the plain HashMaps below are shared
 * without locking. Almost every per-player map is keyed by UUID.
 */
public final class ZalraLor extends JavaPlugin implements Listener {
    /**
     * Upper bound applied by clampRange and the default for locator-bar.visible-range; the
     * configured visible range can never exceed this many blocks.
     */
    private static final double WORLD_MAX_RANGE = 60_000_000.0D;
    /**
     * Range written to switch a player off as a viewer (receive) or as a target (transmit).
     */
    private static final double ZERO_RANGE = 0.0D;

    /**
     * At most one repeating tracking task per player: startTracking returns early when an entry
     * exists, and stopTracking cancels and removes it.
     */
    private final Map<UUID, BukkitTask> playerTasks = new HashMap<>();
    /**
     * Last death location per player, filled by onDeath or loadDeaths. cleanupPlayer and onDisable
     * leave it in place, so the join reminder and recovery readout work again after a rejoin.
     */
    private final Map<UUID, Location> deathLocations = new HashMap<>();
    /**
     * Epoch milliseconds of each recorded death; formatDeathTime turns it into elapsed time.
     */
    private final Map<UUID, Long> deathTimes = new HashMap<>();
    /**
     * Last live lodestone target seen on each player's compass. Read only when the compass still
     * reports lodestone data but no usable target, and only if
     * show-last-known-lodestone-when-broken is on.
     */
    private final Map<UUID, LodestoneTarget> lastKnownLodestone = new HashMap<>();
    /**
     * Recovery compasses taken out of the death drops, held here until onRespawn gives them back.
     */
    private final Map<UUID, List<ItemStack>> keptRecoveryItems = new HashMap<>();

    /**
     * Viewer state last applied by refreshPlayerState. Comparing the new decision against it
     * chooses between running an equip/unequip pulse and only re-asserting the range.
     */
    private final Map<UUID, Boolean> locatorActiveState = new HashMap<>();
    /**
     * Target state last applied. A missing entry counts as changed, so the first refresh after
     * join or cleanup always takes the change path.
     */
    private final Map<UUID, Boolean> locatorTransmitState = new HashMap<>();
    /**
     * Counter bumped by every equip or unequip. Delayed tasks capture the value and return without
     * writing if it has moved on, so a quick re-equip cancels pending unequip passes.
     */
    private final Map<UUID, Integer> locatorStateVersion = new HashMap<>();
    /**
     * Same versioning for transmit pulses from repulseTargetTransmit, so only the newest pulse
     * restores the range.
     */
    private final Map<UUID, Integer> locatorTransmitVersion = new HashMap<>();
    /**
     * Base receive range read the first time a player is refreshed, written back on quit, kick,
     * disable, or when the locator feature is off.
     */
    private final Map<UUID, Double> originalReceiveRanges = new HashMap<>();
    /**
     * Base transmit range captured and restored the same way as the receive range.
     */
    private final Map<UUID, Double> originalTransmitRanges = new HashMap<>();
    /**
     * LOCATOR_BAR value each world had when first seen, keyed by world UID. It survives reloads so
     * the earliest value is the one restored, and is cleared only in onDisable.
     */
    private final Map<UUID, Boolean> originalWorldLocatorBarStates = new HashMap<>();
    /**
     * REDUCED_DEBUG_INFO value each world had when first seen, kept and restored the same way.
     */
    private final Map<UUID, Boolean> originalWorldReducedDebugStates = new HashMap<>();

    /**
     * Lower-cased language code; "auto" loads ru.yml, and an unknown code falls back to it as
     * well.
     */
    private String currentLanguage;
    private boolean debugMode;
    private boolean debugLogEvents;
    private boolean debugLogViewerStateChanges;
    private boolean debugLogTargetStateChanges;
    private boolean debugLogAttributeWrites;
    private boolean debugLogActionBarText;
    private boolean debugLogViewerRefreshes;
    /**
     * Number of eligible target names the status command lists; 0 hides that section entirely.
     */
    private int debugStatusTargetsLimit;

    /**
     * Language messages by key; message() returns the key itself when an entry is absent.
     */
    private final Map<String, String> messages = new HashMap<>();
    private final Map<String, String> compassTimeFormats = new HashMap<>();
    private final Map<String, String> recoveryTimeFormats = new HashMap<>();
    private final Map<String, String> biomeTranslations = new HashMap<>();
    private final Map<String, String> worldTranslations = new HashMap<>();
    private final Map<String, String> directions = new HashMap<>();
    private final Map<String, String> shortDirections = new HashMap<>();
    /**
     * Weather labels keyed thunder, rain and clear; getWeatherName falls back to the raw key.
     */
    private final Map<String, String> clockWeatherFormats = new HashMap<>();

    /**
     * Lines printed by the info command, with {version} replaced by the running plugin version.
     */
    private final List<String> infoLines = new ArrayList<>();

    /**
     * Color prefixes read from the language file; each action-bar piece is wrapped as color + text
     * + colorReset.
     */
    private String colorCompassIcon;
    private String colorRecoveryIcon;
    private String colorCoordinate;
    private String colorSeparator;
    private String colorBiome;
    private String colorDirection;
    private String colorWorld;
    private String colorDeathTime;
    private String colorDeathDistance;
    private String colorTimeOfDay;
    private String colorReset;

    private boolean checkBothHands;
    private boolean useShortDirections;
    private boolean clearActionBarWhenNoCompass;
    private boolean sendDeathReminderOnJoin;
    private boolean updateActionBarOnMove;
    /**
     * Clamped to 0..2 in loadConfig; 0 prints floored integers, otherwise that many decimals.
     */
    private int coordinateDecimals;
    /**
     * Inserted between compass and recovery parts in dual mode and also between the compass part
     * and a clock part.
     */
    private String dualSeparator;
    /**
     * Period of each tracking task in ticks, at least 1. A change only reaches running tasks
     * because reloadConfigs stops and restarts them.
     */
    private long updateTicks;

    private boolean compassEnabled;
    private boolean showCoordinates;
    private boolean showBiome;
    private boolean showDirection;
    private boolean showTimeOfDay;
    private boolean showCompassWorld;
    /**
     * When false, lodestone data on the compass is ignored and the plain own-position readout is
     * always used.
     */
    private boolean compassUseLodestoneTarget;
    private boolean compassShowBrokenLodestoneLastKnown;
    /**
     * One of classic, compact or minimal after parsePreset; classic means the language file's
     * compass.format.
     */
    private String compassFormatPreset;
    private String compassFormat;
    private String compassIcon;

    private boolean recoveryEnabled;
    private boolean showDeathWorld;
    private boolean showDeathTime;
    private boolean showDeathDistance;
    private boolean recoveryKeepAfterDeath;
    private boolean recoveryPersistDeaths;
    private String recoveryFormatPreset;
    private String recoveryFormat;
    /**
     * Recovery template used when the recovery text shares the bar with a normal compass; defaults
     * to recoveryFormat.
     */
    private String recoveryDualFormat;
    private String noDeathFormat;
    private String recoveryIcon;
    private String distanceFormat;

    private boolean dualModeEnabled;
    private boolean dualShowCompass;
    private boolean dualShowRecovery;
    /**
     * "recovery_first", ignoring case, puts the recovery part first; any other value keeps the
     * compass part first.
     */
    private String dualPriority;

    private boolean locatorBarEnabled;
    private boolean restoreLocatorBarGameruleOnDisable;
    private boolean forceLocatorBarGamerule;
    /**
     * Range written as both receive and transmit base value while the player qualifies, already
     * clamped to 0..WORLD_MAX_RANGE.
     */
    private double locatorVisibleRange;
    /**
     * Ticks between zeroing the receive range and raising it on equip; also the delay of each
     * transmit pulse in repulseTargetTransmit.
     */
    private long locatorEquipPulseDelay;
    private long locatorUnequipRestoreDelay;
    /**
     * Always at least one tick later than locatorUnequipRestoreDelay, so the final unequip pass
     * runs after the restore pass.
     */
    private long locatorUnequipFinalRefreshDelay;

    /**
     * Which players appear on others' locator bars: everyone, only normal-compass holders, or
     * holders of either compass kind.
     */
    private TargetRequirement locatorTargetRequirement;
    private boolean locatorRefreshAllViewersOnTargetChange;
    private long locatorRefreshAllViewersDelay;

    private boolean locatorHideBelowLowHealth;
    /**
     * World folder names or namespaced keys, matched ignoring case, where players neither see the
     * locator bar nor appear on it.
     */
    private List<String> locatorDisabledWorlds = new ArrayList<>();
    private boolean hideF3Coordinates;
    private boolean restoreReducedDebugOnDisable;

    private boolean clockEnabled;
    private boolean clockShowTime;
    private boolean clockShowDay;
    private boolean clockUse24Hour;
    private boolean clockShowWeather;
    private String clockFormatPreset;
    private String clockCustomFormat;
    /**
     * Language-file clock template; replaced by clock.custom-format only when the preset is custom
     * and that string is not blank.
     */
    private String clockFormat;
    private String clockIcon;
    private String clockDayFormat;
    private String clockAmSuffix;
    private String clockPmSuffix;
    private String clockWeatherFormat;

    private boolean showDeathHeight;
    private boolean recoveryShowDirectionArrow;
    private String recoveryDirectionFormat;

    /**
     * Fixed key passed to WaypointBridge for both send and hide of the death marker, so both calls
     * name the same marker.
     */
    private static final String DEATH_WAYPOINT_KEY = "zalralor:death";
    /**
     * Fixed key used the same way for the lodestone marker.
     */
    private static final String LODESTONE_WAYPOINT_KEY = "zalralor:lodestone";
    private boolean deathWaypointEnabled;
    private boolean lodestoneWaypointEnabled;
    /**
     * 24-bit RGB values from parseHexColor, falling back to 0xFF5555 and 0x55FFFF when the
     * configured text is malformed.
     */
    private int deathWaypointColor;
    private int lodestoneWaypointColor;
    /** true when PacketEvents is present and at least one marker type wants to show. */
    private boolean waypointsActive;

    @Override
    public void onEnable() {
        // Writes the bundled config.yml only when no file exists; migrateConfig then adds newer
        // keys to an existing file.
        saveDefaultConfig();
        migrateConfig();
        // Both language files are merged before reloadConfigs, which then reads whichever one the
        // config selects.
        migrateLangFile("lang/ru.yml");
        migrateLangFile("lang/en.yml");
        // Must run before loadDeaths and the world loops, because it sets recoveryPersistDeaths,
        // locatorBarEnabled and hideF3Coordinates, which those steps test.
        reloadConfigs();
        if (recoveryPersistDeaths) {
            // Entries whose world is not loaded at this point get a null world in their Location.
            loadDeaths();
        }
        getServer().getPluginManager().registerEvents(this, this);

        if (locatorBarEnabled) {
            for (World world : getServer().getWorlds()) {
                ensureWorldLocatorBarEnabled(world);
            }
        }
        // ensureWorldReducedDebugInfo returns at once when hide-f3-coordinates is off, so this
        // loop only changes worlds when the option is on.
        for (World world : getServer().getWorlds()) {
            ensureWorldReducedDebugInfo(world);
        }
        for (Player player : getServer().getOnlinePlayers()) {
            startTracking(player);
            // Deferred one tick and forced, so ranges are written and viewer refreshes scheduled
            // even if cached state already matches.
            getServer().getScheduler().runTask(this, () -> refreshPlayerState(player, true));
        }
        refreshWaypointSupport();
        getLogger().info("ZalraLor v" + pluginVersion() + " enabled.");
    }

    /**
     * Re-reads config.yml and the language file, then brings gamerules and every online player's
     * task, attributes and action bar in line with the new settings. Used by onEnable and the
     * reload command.
     */
    public void reloadConfigs() {
        reloadConfig();
        loadConfig();
        loadLanguage();

        // Locator-bar gamerules are put back only when the bar is switched off and restoring is
        // allowed; when it is on they are forced on again.
        if (!locatorBarEnabled && restoreLocatorBarGameruleOnDisable) {
            restoreWorldLocatorBarGamerules();
        } else if (locatorBarEnabled) {
            for (World world : getServer().getWorlds()) {
                ensureWorldLocatorBarEnabled(world);
            }
        }
        // With hiding on, every loaded world gets REDUCED_DEBUG_INFO forced; with it off, the
        // recorded originals are restored if that option allows.
        if (hideF3Coordinates) {
            for (World world : getServer().getWorlds()) ensureWorldReducedDebugInfo(world);
        } else if (restoreReducedDebugOnDisable) {
            restoreWorldReducedDebugGamerules();
        }

        for (Player player : getServer().getOnlinePlayers()) {
            // Stop then start so the task is recreated with the current updateTicks; startTracking
            // alone would keep an existing task untouched.
            stopTracking(player.getUniqueId());
            startTracking(player);
            // Forced so ranges are rewritten even when the cached viewer and target states did not
            // change.
            refreshPlayerState(player, true);
            // Clears the bar for players holding nothing that produces text, so text drawn under
            // the old settings does not linger.
            if (!hasActionBarContent(player) && clearActionBarWhenNoCompass) {
                sendActionBar(player, "");
            }
        }
        refreshWaypointSupport();
        // Called only after detection has confirmed markers are active.
        if (waypointsActive) WaypointBridge.reset();
        // Two ticks of delay lets the per-player refreshes above run first; the pulse then covers
        // every eligible target.
        scheduleRefreshAllViewers(2L, "reload");
    }

    /** Adds keys missing from the existing config.yml without changing the values already set. */
    private void migrateConfig() {
        InputStream res = getResource("config.yml");
        if (res == null) return;
        YamlConfiguration defaults = YamlConfiguration.loadConfiguration(new InputStreamReader(res, StandardCharsets.UTF_8));
        FileConfiguration current = getConfig();
        boolean changed = false;
        // getKeys(true) walks every nested path; section nodes are skipped so only leaf values are
        // copied, which adds a new key inside an existing section without replacing that section.
        for (String key : defaults.getKeys(true)) {
            if (defaults.isConfigurationSection(key)) continue;
            // contains(key, true) ignores in-memory defaults, so a key supplied only by the
            // bundled defaults still counts as missing and is written to disk.
            if (!current.contains(key, true)) {
                current.set(key, defaults.get(key));
                // Any failure copying the comment is swallowed; the value itself has already been
                // set.
                try { current.setComments(key, defaults.getComments(key)); } catch (Throwable ignored) {}
                changed = true;
            }
        }
        String version = pluginVersion();
        // Stamps config-version with the running plugin version; a differing value alone is enough
        // to trigger a save.
        if (!version.equals(current.getString("config-version"))) { current.set("config-version", version); changed = true; }
        if (changed) { saveConfig(); getLogger().info("config.yml updated with new keys (existing settings preserved)."); }
    }

    /** Same non-destructive merge for user-editable lang files: ONLY missing keys are added, never overwritten. */
    private void migrateLangFile(String name) {
        InputStream res = getResource(name);
        if (res == null) return;
        File file = new File(getDataFolder(), name);
        // Without a user copy the bundled file is written as-is and nothing needs merging; the
        // opened stream is closed first because it will not be read.
        if (!file.exists()) { try { res.close(); } catch (IOException ignored) {} saveResource(name, false); return; }
        YamlConfiguration defaults = YamlConfiguration.loadConfiguration(new InputStreamReader(res, StandardCharsets.UTF_8));
        // Loaded from disk, not through getConfig, so the merge and save touch only this language
        // file.
        YamlConfiguration current = YamlConfiguration.loadConfiguration(file);
        boolean changed = false;
        for (String key : defaults.getKeys(true)) {
            if (defaults.isConfigurationSection(key)) continue;
            if (!current.contains(key, true)) {
                current.set(key, defaults.get(key));
                try { current.setComments(key, defaults.getComments(key)); } catch (Throwable ignored) {}
                changed = true;
            }
        }
        if (changed) {
            try { current.save(file); getLogger().info(name + " updated with new keys (existing translations preserved)."); }
            catch (IOException e) { getLogger().warning("Failed to update " + name + ": " + e.getMessage()); }
        }
    }

    private void loadConfig() {
        FileConfiguration cfg = getConfig();

        currentLanguage = cfg.getString("settings.language", "auto").toLowerCase(Locale.ROOT);
        checkBothHands = cfg.getBoolean("settings.check-both-hands", true);
        useShortDirections = cfg.getBoolean("settings.use-short-directions", true);
        clearActionBarWhenNoCompass = cfg.getBoolean("settings.clear-actionbar-when-no-compass", true);
        sendDeathReminderOnJoin = cfg.getBoolean("settings.send-death-reminder-on-join", true);
        updateActionBarOnMove = cfg.getBoolean("settings.update-actionbar-on-move", true);
        // Example: a configured 5 becomes 2 and -1 becomes 0.
        coordinateDecimals = Math.max(0, Math.min(2, cfg.getInt("settings.coordinate-decimals", 0)));
        dualSeparator = cfg.getString("settings.dual-compass-separator", " §7║ ");
        // Zero or negative periods become one tick.
        updateTicks = Math.max(1L, cfg.getLong("settings.update-period-ticks", 10L));
        hideF3Coordinates = cfg.getBoolean("settings.hide-f3-coordinates", true);
        restoreReducedDebugOnDisable = cfg.getBoolean("settings.restore-reduced-debug-on-disable", true);

        // settings.debug-mode is consulted only when debug.enabled is absent.
        debugMode = cfg.getBoolean("debug.enabled", cfg.getBoolean("settings.debug-mode", false));
        // Each category flag defaults to the master switch, except attribute writes and action-bar
        // text, which default to off.
        debugLogEvents = cfg.getBoolean("debug.log-events", debugMode);
        debugLogViewerStateChanges = cfg.getBoolean("debug.log-viewer-state-changes", debugMode);
        debugLogTargetStateChanges = cfg.getBoolean("debug.log-target-state-changes", debugMode);
        debugLogAttributeWrites = cfg.getBoolean("debug.log-attribute-writes", false);
        debugLogActionBarText = cfg.getBoolean("debug.log-actionbar-text", false);
        debugLogViewerRefreshes = cfg.getBoolean("debug.log-viewer-refreshes", debugMode);
        debugStatusTargetsLimit = Math.max(0, cfg.getInt("debug.status-targets-limit", 6));

        compassEnabled = cfg.getBoolean("compass.enabled", true);
        compassUseLodestoneTarget = cfg.getBoolean("compass.use-lodestone-target", true);
        compassShowBrokenLodestoneLastKnown = cfg.getBoolean("compass.show-last-known-lodestone-when-broken", false);
        compassFormatPreset = parsePreset(cfg.getString("compass.format-preset", "classic"));
        showCoordinates = cfg.getBoolean("compass.show-coordinates", true);
        showBiome = cfg.getBoolean("compass.show-biome", true);
        showDirection = cfg.getBoolean("compass.show-direction", true);
        showTimeOfDay = cfg.getBoolean("compass.show-time-of-day", false);
        showCompassWorld = cfg.getBoolean("compass.show-world", false);

        recoveryEnabled = cfg.getBoolean("recovery_compass.enabled", true);
        recoveryKeepAfterDeath = cfg.getBoolean("recovery_compass.keep-after-death", false);
        recoveryPersistDeaths = cfg.getBoolean("recovery_compass.persist-deaths", true);
        recoveryFormatPreset = parsePreset(cfg.getString("recovery_compass.format-preset", "classic"));
        showDeathWorld = cfg.getBoolean("recovery_compass.show-death-world", true);
        showDeathTime = cfg.getBoolean("recovery_compass.show-death-time", true);
        showDeathDistance = cfg.getBoolean("recovery_compass.show-death-distance", true);
        showDeathHeight = cfg.getBoolean("recovery_compass.show-death-height", false);
        recoveryShowDirectionArrow = cfg.getBoolean("recovery_compass.show-direction-arrow", true);

        dualModeEnabled = cfg.getBoolean("dual-mode.enabled", true);
        dualShowCompass = cfg.getBoolean("dual-mode.show-compass-info", true);
        dualShowRecovery = cfg.getBoolean("dual-mode.show-recovery-info", true);
        dualPriority = cfg.getString("dual-mode.priority", "compass_first");

        clockEnabled = cfg.getBoolean("clock.enabled", true);
        clockShowTime = cfg.getBoolean("clock.show-time", true);
        clockShowDay = cfg.getBoolean("clock.show-day", true);
        clockUse24Hour = cfg.getBoolean("clock.use-24-hour", true);
        clockShowWeather = cfg.getBoolean("clock.show-weather", true);
        clockFormatPreset = cfg.getString("clock.format-preset", "default");
        clockCustomFormat = cfg.getString("clock.custom-format", "");

        locatorBarEnabled = cfg.getBoolean("locator-bar.enabled", true);
        restoreLocatorBarGameruleOnDisable = cfg.getBoolean("locator-bar.restore-gamerule-on-disable", true);
        forceLocatorBarGamerule = cfg.getBoolean("locator-bar.force-world-gamerule", true);
        locatorVisibleRange = clampRange(cfg.getDouble("locator-bar.visible-range", WORLD_MAX_RANGE));
        // The timings.* key is preferred, the flat key is its fallback and 1 the last default;
        // anything below 1 becomes 1.
        locatorEquipPulseDelay = Math.max(1L, cfg.getLong("locator-bar.timings.equip-pulse-delay-ticks", cfg.getLong("locator-bar.equip-pulse-delay-ticks", 1L)));
        locatorUnequipRestoreDelay = Math.max(1L, cfg.getLong("locator-bar.timings.unequip-restore-delay-ticks", cfg.getLong("locator-bar.unequip-restore-delay-ticks", 2L)));
        // Example: restore delay 2 and a configured final delay of 1 give max(3, 1) = 3 ticks.
        locatorUnequipFinalRefreshDelay = Math.max(locatorUnequipRestoreDelay + 1L, cfg.getLong("locator-bar.timings.unequip-final-refresh-delay-ticks", cfg.getLong("locator-bar.unequip-final-refresh-delay-ticks", 5L)));

        // targets-only-with-compass only chooses the default for targets.requirement: true means
        // normal_compass, false means everyone.
        boolean legacyTargetsOnlyWithCompass = cfg.getBoolean("locator-bar.targets-only-with-compass", false);
        String requirementRaw = cfg.getString("locator-bar.targets.requirement", legacyTargetsOnlyWithCompass ? "normal_compass" : "everyone");
        locatorTargetRequirement = parseTargetRequirement(requirementRaw);
        locatorRefreshAllViewersOnTargetChange = cfg.getBoolean("locator-bar.targets.refresh-all-viewers-on-change", true);
        locatorRefreshAllViewersDelay = Math.max(1L, cfg.getLong("locator-bar.targets.refresh-viewers-delay-ticks", 1L));

        locatorHideBelowLowHealth = cfg.getBoolean("locator-bar.hide-below-health-20-percent", false);
        // getStringList yields an empty list when the key is absent, which isLocatorDisabledWorld
        // treats as no disabled worlds.
        locatorDisabledWorlds = cfg.getStringList("locator-bar.disabled-worlds");

        deathWaypointEnabled = cfg.getBoolean("locator-bar.waypoints.show-death", true);
        lodestoneWaypointEnabled = cfg.getBoolean("locator-bar.waypoints.show-lodestone", true);
        // Example: "#ff5555" and "FF5555" both give 0xFF5555, while "F55" has three characters and
        // falls back.
        deathWaypointColor = parseHexColor(cfg.getString("locator-bar.waypoints.death-color", "#FF5555"), 0xFF5555);
        lodestoneWaypointColor = parseHexColor(cfg.getString("locator-bar.waypoints.lodestone-color", "#55FFFF"), 0x55FFFF);

    }

    /**
     * Accepts exactly six hex digits with an optional leading '#', after trimming; null, any other
     * length or non-hex characters return the fallback.
     */
    private int parseHexColor(String raw, int fallback) {
        if (raw == null) return fallback;
        String hex = raw.trim();
        if (hex.startsWith("#")) hex = hex.substring(1);
        if (hex.length() != 6) return fallback;
        try {
            // The mask keeps the result within 24 bits; a signed six-character input such as
            // "-00001" parses to -1 and becomes 0xFFFFFF.
            return Integer.parseInt(hex, 16) & 0xFFFFFF;
        } catch (NumberFormatException ex) {
            return fallback;
        }
    }


    /**
     * Several spellings map to each requirement; null or unrecognised text yields EVERYONE, making
     * every player that passes the world and health checks a target.
     */
    private TargetRequirement parseTargetRequirement(String raw) {
        if (raw == null) return TargetRequirement.EVERYONE;
        String normalized = raw.trim().toLowerCase(Locale.ROOT);
        return switch (normalized) {
            case "normal_compass", "normal-compass", "compass_only", "compass-only", "normal" -> TargetRequirement.NORMAL_COMPASS;
            case "any_compass", "any-compass", "any" -> TargetRequirement.ANY_COMPASS;
            default -> TargetRequirement.EVERYONE;
        };
    }

    /**
     * Canonical names printed by the status command, each one a spelling parseTargetRequirement
     * accepts.
     */
    private String formatTargetRequirement(TargetRequirement requirement) {
        return switch (requirement) {
            case EVERYONE -> "everyone";
            case NORMAL_COMPASS -> "normal_compass";
            case ANY_COMPASS -> "any_compass";
        };
    }

    /**
     * Example: -5 gives 0, 1,000,000,000 gives 60,000,000, and 500 stays 500.
     */
    private double clampRange(double range) {
        if (range < 0.0D) return 0.0D;
        return Math.min(range, WORLD_MAX_RANGE);
    }

    /**
     * Picks lang/<code>.yml, using ru.yml for "auto" or when the chosen file does not exist, and
     * refills every message, template, color and translation field. Each value has a built-in
     * default, so a partial language file still yields complete text.
     */
    private void loadLanguage() {
        String lang = currentLanguage.equals("auto") ? "ru" : currentLanguage;
        File file = new File(getDataFolder(), "lang/" + lang + ".yml");
        if (!file.exists()) {
            file = new File(getDataFolder(), "lang/ru.yml");
        }

        FileConfiguration langCfg = YamlConfiguration.loadConfiguration(file);
        // Maps are emptied before refilling so entries deleted from the file do not survive a
        // reload; the weather map and info lines are emptied further down the same way.
        messages.clear();
        compassTimeFormats.clear();
        recoveryTimeFormats.clear();
        biomeTranslations.clear();
        worldTranslations.clear();
        directions.clear();
        shortDirections.clear();

        messages.put("death-saved", langCfg.getString("messages.death-saved", "§e☠ §fDeath location saved!"));
        messages.put("death-reminder", langCfg.getString("messages.death-reminder", "§e☠ §fYou have a saved death location!"));
        messages.put("config-reloaded", langCfg.getString("messages.config-reloaded", "§aZalraLor reloaded."));
        messages.put("no-permission", langCfg.getString("messages.no-permission", "§cNot enough permission."));
        messages.put("player-only", langCfg.getString("messages.player-only", "§cThis command can only be used by a player."));
        messages.put("player-not-found", langCfg.getString("messages.player-not-found", "§cPlayer not found: {player}"));
        messages.put("debug-enabled", langCfg.getString("messages.debug-enabled", "§aDebug mode enabled."));
        messages.put("debug-disabled", langCfg.getString("messages.debug-disabled", "§eDebug mode disabled."));
        messages.put("refreshed", langCfg.getString("messages.refreshed", "§aRefresh requested."));
        messages.put("unknown", langCfg.getString("messages.unknown", "Unknown"));
        messages.put("meters", langCfg.getString("messages.meters", "m"));
        messages.put("kilometers", langCfg.getString("messages.kilometers", "km"));
        messages.put("lodestone-broken", langCfg.getString("messages.lodestone-broken", "Lodestone broken"));

        compassFormat = langCfg.getString("compass.format", "{icon} {x} {y} {z} {biome} {direction} {time} {world}");
        compassIcon = langCfg.getString("compass.icon", "§6➤");

        recoveryFormat = langCfg.getString("recovery_compass.format", "{icon} {x} {y} {z}{world}{time}{distance}");
        // The dual template defaults to whatever single recovery format was just read, not to a
        // fixed text.
        recoveryDualFormat = langCfg.getString("recovery_compass.dual-format", recoveryFormat);
        noDeathFormat = langCfg.getString("recovery_compass.no-death-format", "{icon} §7No saved death");
        recoveryIcon = langCfg.getString("recovery_compass.icon", "§e⚰");
        distanceFormat = langCfg.getString("recovery_compass.distance-format", " §7(%s§7)");
        recoveryDirectionFormat = langCfg.getString("recovery_compass.direction-format", " §7[§f{arrow} §f{direction}§7]");

        clockFormat = langCfg.getString("clock.format", "{icon} §fTime: §b{time}{day}{weather}");
        clockIcon = langCfg.getString("clock.icon", "§b⌚");
        clockDayFormat = langCfg.getString("clock.day-format", " §7| §fDay §b{day}");
        clockAmSuffix = langCfg.getString("clock.am", "AM");
        clockPmSuffix = langCfg.getString("clock.pm", "PM");
        clockWeatherFormat = langCfg.getString("clock.weather-format", " §7| §f{weather}");

        clockWeatherFormats.clear();
        copySectionStrings(langCfg.getConfigurationSection("clock.weather"), clockWeatherFormats);


        infoLines.clear();
        infoLines.addAll(langCfg.getStringList("info"));
        // Built-in info lines are used when the language file lists none.
        if (infoLines.isEmpty()) {
            infoLines.add("§6§lZalraLor §7v{version}");
            infoLines.add("§7Author: §fExampleAuthor");
            infoLines.add("§7Download: §fhttps://plugins.example/zalralor");
            infoLines.add("§7GitHub: §fhttps://code.example/zalralor");
        }

        // A time-format entry whose value is missing falls back to its own key as text.
        ConfigurationSection compassTimeSection = langCfg.getConfigurationSection("compass.time-formats");
        if (compassTimeSection != null) {
            for (String key : compassTimeSection.getKeys(false)) {
                compassTimeFormats.put(key, compassTimeSection.getString(key, key));
            }
        }

        ConfigurationSection recoveryTimeSection = langCfg.getConfigurationSection("recovery_compass.time-formats");
        if (recoveryTimeSection != null) {
            for (String key : recoveryTimeSection.getKeys(false)) {
                recoveryTimeFormats.put(key, recoveryTimeSection.getString(key, key));
            }
        }

        colorCompassIcon = langCfg.getString("colors.compass-icon", "§6");
        colorRecoveryIcon = langCfg.getString("colors.recovery-icon", "§e");
        colorCoordinate = langCfg.getString("colors.coordinate", "§a");
        colorSeparator = langCfg.getString("colors.separator", "§7");
        colorBiome = langCfg.getString("colors.biome", "§f");
        colorDirection = langCfg.getString("colors.direction", "§f");
        colorWorld = langCfg.getString("colors.world", "§7");
        colorDeathTime = langCfg.getString("colors.death-time", "§7");
        colorDeathDistance = langCfg.getString("colors.death-distance", "§7");
        colorTimeOfDay = langCfg.getString("colors.time-of-day", "§7");
        colorReset = langCfg.getString("colors.reset", "§f");

        copySectionStrings(langCfg.getConfigurationSection("biomes"), biomeTranslations);
        copySectionStrings(langCfg.getConfigurationSection("worlds"), worldTranslations);

        ConfigurationSection directionsSection = langCfg.getConfigurationSection("directions");
        if (directionsSection != null) {
            for (String key : directionsSection.getKeys(false)) {
                // short is a nested subsection of directions; it is skipped here and copied into
                // shortDirections below.
                if (!"short".equals(key)) {
                    directions.put(key, directionsSection.getString(key, key));
                }
            }
        }
        copySectionStrings(langCfg.getConfigurationSection("directions.short"), shortDirections);
        debug("core", "Language loaded: " + lang);
    }

    /**
     * Copies each direct child of section as a string, using the key itself when a value is
     * missing; a null section leaves target unchanged.
     */
    private void copySectionStrings(ConfigurationSection section, Map<String, String> target) {
        if (section == null) return;
        for (String key : section.getKeys(false)) {
            target.put(key, section.getString(key, key));
        }
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if (!cmd.getName().equalsIgnoreCase("zalralor") && !cmd.getName().equalsIgnoreCase("cl")) {
            return false;
        }

        if (args.length == 0) {
            sender.sendMessage("§e/" + label + " reload §7- reload config and language files");
            sender.sendMessage("§e/" + label + " status [player] §7- show current state");
            sender.sendMessage("§e/" + label + " refresh [player|all] §7- force locator refresh");
            sender.sendMessage("§e/" + label + " debug <on|off|toggle> §7- runtime verbose debug");
            sender.sendMessage("§e/" + label + " info §7- plugin info, author and download link");
            return true;
        }

        // info and its aliases are open to every sender, with no permission check.
        if (args[0].equalsIgnoreCase("info") || args[0].equalsIgnoreCase("about") || args[0].equalsIgnoreCase("version")) {
            String version = pluginVersion();
            for (String line : infoLines) {
                sender.sendMessage((line == null ? "" : line).replace("{version}", version));
            }
            return true;
        }

        if (args[0].equalsIgnoreCase("reload")) {
            if (!sender.hasPermission("zalralor.reload")) {
                sender.sendMessage(message("no-permission"));
                return true;
            }
            reloadConfigs();
            sender.sendMessage(message("config-reloaded"));
            return true;
        }

        if (args[0].equalsIgnoreCase("status")) {
            Player target;
            // Inspecting another player needs zalralor.status.others; a sender who is not a player
            // must name one.
            if (args.length >= 2) {
                if (!sender.hasPermission("zalralor.status.others")) {
                    sender.sendMessage(message("no-permission"));
                    return true;
                }
                // Exact name first, then the server's partial-name match.
                target = getServer().getPlayerExact(args[1]);
                if (target == null) target = getServer().getPlayer(args[1]);
                if (target == null) {
                    sender.sendMessage(message("player-not-found").replace("{player}", args[1]));
                    return true;
                }
            } else if (sender instanceof Player player) {
                target = player;
            } else {
                sender.sendMessage(message("player-only"));
                return true;
            }
            sendStatus(sender, target);
            return true;
        }

        if (args[0].equalsIgnoreCase("debug")) {
            if (!sender.hasPermission("zalralor.debug")) {
                sender.sendMessage(message("no-permission"));
                return true;
            }
            boolean enable;
            // With an argument other than toggle, only on, true or enable switch debug on; "off"
            // or "yes" both switch it off. No argument, or toggle, flips the current mode.
            if (args.length >= 2 && !args[1].equalsIgnoreCase("toggle")) {
                enable = args[1].equalsIgnoreCase("on") || args[1].equalsIgnoreCase("true") || args[1].equalsIgnoreCase("enable");
            } else {
                enable = !debugMode;
            }
            setRuntimeDebug(enable);
            sender.sendMessage(enable ? message("debug-enabled") : message("debug-disabled"));
            return true;
        }

        if (args[0].equalsIgnoreCase("refresh")) {
            if (!sender.hasPermission("zalralor.refresh")) {
                sender.sendMessage(message("no-permission"));
                return true;
            }
            // refresh all forces every online player and then pulses all eligible targets one tick
            // later.
            if (args.length >= 2 && args[1].equalsIgnoreCase("all")) {
                for (Player online : getServer().getOnlinePlayers()) {
                    refreshPlayerState(online, true);
                }
                scheduleRefreshAllViewers(1L, "manual-all");
                sender.sendMessage(message("refreshed") + " §7(all)");
                return true;
            }
            Player target;
            if (args.length >= 2) {
                target = getServer().getPlayerExact(args[1]);
                if (target == null) target = getServer().getPlayer(args[1]);
                if (target == null) {
                    sender.sendMessage(message("player-not-found").replace("{player}", args[1]));
                    return true;
                }
            } else if (sender instanceof Player player) {
                target = player;
            } else {
                sender.sendMessage(message("player-only"));
                return true;
            }
            refreshPlayerState(target, true);
            scheduleRefreshAllViewers(1L, "manual-single:" + target.getName());
            sender.sendMessage(message("refreshed") + " §7(" + target.getName() + ")");
            return true;
        }

        return false;
    }

    /**
     * Switching on sets every category flag; switching off clears only the master switch, which
     * debug() checks first, so the category flags keep their values until the next reload.
     */
    private void setRuntimeDebug(boolean enabled) {
        this.debugMode = enabled;
        if (enabled) {
            this.debugLogEvents = true;
            this.debugLogViewerStateChanges = true;
            this.debugLogTargetStateChanges = true;
            this.debugLogAttributeWrites = true;
            this.debugLogActionBarText = true;
            this.debugLogViewerRefreshes = true;
        }
    }

    /**
     * Prints the live viewer and target decisions next to the cached managed states, plus the
     * current base ranges and action-bar text. The eligible-target section skips the inspected
     * player, counts every eligible target, and names at most debugStatusTargetsLimit of them.
     */
    private void sendStatus(CommandSender sender, Player player) {
        sender.sendMessage("§6ZalraLor status: §f" + player.getName());
        sender.sendMessage("§7Server: §f" + getServer().getVersion());
        sender.sendMessage("§7Locator enabled: §f" + locatorBarEnabled);
        sender.sendMessage("§7World gamerule locatorBar: §f" + player.getWorld().getGameRuleValue(GameRule.LOCATOR_BAR));
        sender.sendMessage("§7Waypoint attributes available: §f" + hasWaypointAttributes(player));
        sender.sendMessage("§7Target requirement: §f" + formatTargetRequirement(locatorTargetRequirement));
        sender.sendMessage("§7Normal compass in hand: §f" + isHoldingCompass(player));
        sender.sendMessage("§7Recovery compass in hand: §f" + isHoldingRecoveryCompass(player));
        sender.sendMessage("§7Would receive locator now: §f" + shouldViewerReceiveLocator(player));
        sender.sendMessage("§7Would transmit as target now: §f" + shouldTargetTransmitLocator(player));
        sender.sendMessage("§7Managed viewer state: §f" + locatorActiveState.getOrDefault(player.getUniqueId(), false));
        sender.sendMessage("§7Managed target state: §f" + locatorTransmitState.getOrDefault(player.getUniqueId(), false));
        // buildActionBar is called only when the player holds something that produces text.
        sender.sendMessage("§7Actionbar text: §f" + (hasActionBarContent(player) ? buildActionBar(player) : "(empty)"));
        sender.sendMessage("§7receive range (base): §f" + readAttributeValue(player, Attribute.WAYPOINT_RECEIVE_RANGE));
        sender.sendMessage("§7transmit range (base): §f" + readAttributeValue(player, Attribute.WAYPOINT_TRANSMIT_RANGE));
        if (debugStatusTargetsLimit > 0) {
            List<String> sample = new ArrayList<>();
            int eligible = 0;
            for (Player target : getServer().getOnlinePlayers()) {
                if (target.getUniqueId().equals(player.getUniqueId())) continue;
                if (shouldTargetTransmitLocator(target)) {
                    eligible++;
                    if (sample.size() < debugStatusTargetsLimit) {
                        sample.add(target.getName() + "[c=" + isHoldingCompass(target) + ", rc=" + isHoldingRecoveryCompass(target) + "]");
                    }
                }
            }
            sender.sendMessage("§7Eligible targets now: §f" + eligible + (sample.isEmpty() ? "" : " §7-> §f" + String.join(", ", sample)));
        }
    }

    private String message(String key) {
        return messages.getOrDefault(key, key);
    }

    /**
     * Prefers getPluginMeta and falls back to getDescription if that call throws for any reason.
     */
    private String pluginVersion() {
        try {
            return getPluginMeta().getVersion();
        } catch (Throwable ignored) {
            return getDescription().getVersion();
        }
    }

    /**
     * Creates the repeating task that refreshes locator state without forcing, redraws or clears
     * the action bar and syncs markers. Returns early if the player already has a task; the first
     * run comes 10 ticks after start, then every updateTicks.
     */
    private void startTracking(Player player) {
        UUID uuid = player.getUniqueId();
        if (playerTasks.containsKey(uuid)) return;

        BukkitTask task = new BukkitRunnable() {
            @Override
            public void run() {
                // Cancels itself and removes its map entry through stopTracking once the captured
                // player is offline.
                if (!player.isOnline()) {
                    stopTracking(uuid);
                    return;
                }
                refreshPlayerState(player, false);
                if (hasActionBarContent(player)) {
                    updateActionBar(player);
                } else if (clearActionBarWhenNoCompass) {
                    sendActionBar(player, "");
                }
                // Markers are synced on every tick of the task only while PacketEvents was
                // detected and a marker type is enabled.
                if (waypointsActive) syncWaypoints(player);
            }
        }.runTaskTimer(this, 10L, updateTicks);

        playerTasks.put(uuid, task);
    }

    private void stopTracking(UUID uuid) {
        BukkitTask task = playerTasks.remove(uuid);
        if (task != null) task.cancel();
    }

    /** Shows or hides the death and lodestone waypoints for one player. */
    private void syncWaypoints(Player player) {
        World world = player.getWorld();

        boolean deathShown = false;
        // The death marker needs the feature on, a recovery compass in hand and a stored death in
        // the player's current world.
        if (deathWaypointEnabled && recoveryEnabled && isHoldingRecoveryCompass(player)) {
            Location death = deathLocations.get(player.getUniqueId());
            if (death != null && world.equals(death.getWorld())) {
                deathShown = WaypointBridge.send(player, DEATH_WAYPOINT_KEY,
                        death.getBlockX(), death.getBlockY(), death.getBlockZ(), deathWaypointColor);
            }
        }
        // Hide is sent whenever nothing was shown, including when send returned false.
        if (!deathShown) WaypointBridge.hide(player, DEATH_WAYPOINT_KEY);

        boolean lodestoneShown = false;
        if (lodestoneWaypointEnabled && compassEnabled && compassUseLodestoneTarget) {
            // getActiveCompass returns null without a normal compass in hand, and
            // findLodestoneState then yields NONE, whose target is null.
            LodestoneTarget target = findLodestoneState(getActiveCompass(player)).target();
            if (target != null && world.equals(target.world())) {
                lodestoneShown = WaypointBridge.send(player, LODESTONE_WAYPOINT_KEY,
                        floorCoord(target.x()), floorCoord(target.y()), floorCoord(target.z()), lodestoneWaypointColor);
            }
        }
        if (!lodestoneShown) WaypointBridge.hide(player, LODESTONE_WAYPOINT_KEY);
    }

    private int floorCoord(double value) {
        return (int) Math.floor(value);
    }

    /**
     * Requires both a plugin registered as "packetevents" and its main class being loadable; any
     * error while loading the class counts as absent.
     */
    private boolean detectPacketEvents() {
        if (getServer().getPluginManager().getPlugin("packetevents") == null) return false;
        try {
            Class.forName("com.github.retrooper.packetevents.PacketEvents");
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Detects PacketEvents for the optional death/lodestone locator markers. Nag on failure
     * only when a marker type is actually enabled in the config.
     */
    private void refreshWaypointSupport() {
        // Detection is skipped when no marker type is enabled, leaving waypointsActive false and
        // logging nothing.
        boolean wanted = deathWaypointEnabled || lodestoneWaypointEnabled;
        boolean present = wanted && detectPacketEvents();
        if (wanted && !present) {
            getLogger().warning("Locator-bar death/lodestone markers are enabled in the config, but PacketEvents "
                    + "was not found. Install the PacketEvents plugin to use them - everything else keeps working without it.");
        } else if (present && !waypointsActive) {
            getLogger().info("PacketEvents detected: death/lodestone locator-bar markers are active.");
        }
        waypointsActive = present;
    }

    /**
     * Reconciles one player's locator attributes; called by the tracking task, scheduleRefresh,
     * reloads and commands. force applies the target range and, on a target change, schedules the
     * viewer refresh; the viewer side only runs equip or unequip pulses when its decision actually
     * changed.
     */
    private void refreshPlayerState(Player player, boolean force) {
        // Captures the untouched ranges before any write below, so restoreOriginalAttributes has
        // values to put back.
        rememberOriginalAttributes(player);
        // Players lacking either waypoint attribute are left alone entirely.
        if (!hasWaypointAttributes(player)) {
            return;
        }

        // With the locator bar or compasses off, originals are restored and both states recorded
        // as false, so turning the feature back on counts as a change only where a player now
        // qualifies.
        if (!locatorBarEnabled || !compassEnabled) {
            restoreOriginalAttributes(player);
            locatorActiveState.put(player.getUniqueId(), false);
            locatorTransmitState.put(player.getUniqueId(), false);
            refreshExperienceHud(player);
            return;
        }

        // Re-checked on every refresh, so while forcing is on, a gamerule turned off by other
        // means is turned back on within one update period.
        ensureWorldLocatorBarEnabled(player.getWorld());
        UUID uuid = player.getUniqueId();

        boolean shouldTransmit = shouldTargetTransmitLocator(player);
        Boolean previousTransmit = locatorTransmitState.get(uuid);
        // A missing entry counts as a change, e.g. right after join or after cleanupPlayer removed
        // it.
        boolean targetChanged = previousTransmit == null || previousTransmit != shouldTransmit;
        if (force || targetChanged) {
            locatorTransmitState.put(uuid, shouldTransmit);
            applyTargetTransmitState(player, shouldTransmit, targetChanged, force ? "force" : "state-change");
        } else {
            // Re-assert the current range without scheduling a viewer refresh.
            setTransmitRange(player, shouldTransmit ? locatorVisibleRange : ZERO_RANGE);
        }

        boolean shouldShowLocator = shouldViewerReceiveLocator(player);
        Boolean previousViewer = locatorActiveState.get(uuid);
        boolean viewerChanged = previousViewer == null || previousViewer != shouldShowLocator;
        if (viewerChanged) {
            locatorActiveState.put(uuid, shouldShowLocator);
            debug("viewer", "viewer-state " + player.getName() + " -> " + shouldShowLocator + " force=" + force);
            // Equip zeroes the receive range and raises it after a delay; unequip zeroes it and
            // repeats the zeroing and experience-bar redraw in two delayed passes.
            if (shouldShowLocator) onCompassEquipped(player); else onCompassUnequipped(player);
            if (locatorRefreshAllViewersOnTargetChange) {
                scheduleRefreshAllViewers(locatorRefreshAllViewersDelay, "viewer-transition:" + player.getName());
            }
        } else {
            // Unchanged viewer state: the expected range is written directly, and setReceiveRange
            // skips the write when it already matches.
            setReceiveRange(player, shouldShowLocator ? locatorVisibleRange : ZERO_RANGE);
        }
    }

    /**
     * Writes the transmit range and, only on a real change, logs it and schedules the all-target
     * pulse; a forced refresh with unchanged state writes the range without scheduling anything.
     */
    private void applyTargetTransmitState(Player player, boolean shouldTransmit, boolean changed, String reason) {
        setTransmitRange(player, shouldTransmit ? locatorVisibleRange : ZERO_RANGE);
        if (changed) {
            debug("target", "target-state " + player.getName() + " -> " + shouldTransmit + " reason=" + reason);
            if (locatorRefreshAllViewersOnTargetChange) {
                scheduleRefreshAllViewers(locatorRefreshAllViewersDelay, "target-state:" + player.getName() + "=" + shouldTransmit);
            }
        }
    }

    /**
     * Sets the receive range to zero, then after locatorEquipPulseDelay ticks to the visible
     * range, provided no later equip or unequip bumped the version, the player is online and still
     * qualifies as a viewer.
     */
    private void onCompassEquipped(Player player) {
        int version = bumpLocatorVersion(player);
        setReceiveRange(player, ZERO_RANGE);
        getServer().getScheduler().runTaskLater(this, () -> {
            if (!isStateCurrent(player, version) || !player.isOnline()) return;
            if (!shouldViewerReceiveLocator(player)) return;
            setReceiveRange(player, locatorVisibleRange);
            debug("viewer", "equip-pulse applied for " + player.getName());
        }, locatorEquipPulseDelay);
    }

    /**
     * Zeroes the receive range at once and again at the restore and final delays, redrawing the
     * experience bar each time. Each delayed pass returns early if the version moved on, the
     * player left, or they qualify as a viewer again.
     */
    private void onCompassUnequipped(Player player) {
        int version = bumpLocatorVersion(player);
        setReceiveRange(player, ZERO_RANGE);
        refreshExperienceHud(player);
        getServer().getScheduler().runTaskLater(this, () -> {
            if (!isStateCurrent(player, version) || !player.isOnline()) return;
            if (shouldViewerReceiveLocator(player)) return;
            setReceiveRange(player, ZERO_RANGE);
            refreshExperienceHud(player);
            debug("viewer", "unequip-restore applied for " + player.getName());
        }, locatorUnequipRestoreDelay);
        getServer().getScheduler().runTaskLater(this, () -> {
            if (!isStateCurrent(player, version) || !player.isOnline()) return;
            if (shouldViewerReceiveLocator(player)) return;
            setReceiveRange(player, ZERO_RANGE);
            refreshExperienceHud(player);
            debug("viewer", "unequip-final-refresh applied for " + player.getName());
        }, locatorUnequipFinalRefreshDelay);
    }

    /**
     * After at least one tick, pulses the transmit range of every player who is an eligible target
     * at that moment. Returns without scheduling when the locator bar or refresh-on-change is off.
     */
    private void scheduleRefreshAllViewers(long delayTicks, String reason) {
        if (!locatorBarEnabled || !locatorRefreshAllViewersOnTargetChange) return;
        debug("refresh", "schedule-refresh-all delay=" + delayTicks + " reason=" + reason);
        getServer().getScheduler().runTaskLater(this, () -> {
            int refreshed = 0;
            for (Player target : getServer().getOnlinePlayers()) {
                if (!target.isOnline()) continue;
                if (!shouldTargetTransmitLocator(target)) continue;
                refreshed++;
                repulseTargetTransmit(target);
            }
            debug("refresh", "refresh-all executed, targets=" + refreshed + " reason=" + reason);
        }, Math.max(1L, delayTicks));
    }

    /**
     * Drops the target's transmit range to zero and raises it back after locatorEquipPulseDelay
     * ticks, recording the target as transmitting. A newer pulse bumps the transmit version, so
     * earlier pending restores return without writing; a player who stopped qualifying stays at
     * zero.
     */
    private void repulseTargetTransmit(Player target) {
        if (!hasWaypointAttributes(target)) return;
        int version = bumpLocatorTransmitVersion(target);
        setTransmitRange(target, ZERO_RANGE);
        getServer().getScheduler().runTaskLater(this, () -> {
            if (!isTransmitStateCurrent(target, version) || !target.isOnline()) return;
            if (!shouldTargetTransmitLocator(target)) return;
            setTransmitRange(target, locatorVisibleRange);
            locatorTransmitState.put(target.getUniqueId(), true);
            debug("refresh", "repulse-target " + target.getName());
        }, Math.max(1L, locatorEquipPulseDelay));
    }

    /**
     * Writes both ranges straight to their expected values with no pulse and records both states;
     * the experience bar is redrawn only when at least one base value actually changed.
     */
    private void reapplyViewerLocatorState(Player viewer) {
        if (!hasWaypointAttributes(viewer)) return;
        UUID uuid = viewer.getUniqueId();
        boolean shouldShow = shouldViewerReceiveLocator(viewer);
        boolean shouldTransmit = shouldTargetTransmitLocator(viewer);
        double targetReceive = shouldShow ? locatorVisibleRange : ZERO_RANGE;
        double targetTransmit = shouldTransmit ? locatorVisibleRange : ZERO_RANGE;
        var rcv = viewer.getAttribute(Attribute.WAYPOINT_RECEIVE_RANGE);
        var trn = viewer.getAttribute(Attribute.WAYPOINT_TRANSMIT_RANGE);
        boolean changed = false;
        if (rcv != null && Double.compare(rcv.getBaseValue(), targetReceive) != 0) { rcv.setBaseValue(targetReceive); changed = true; }
        if (trn != null && Double.compare(trn.getBaseValue(), targetTransmit) != 0) { trn.setBaseValue(targetTransmit); changed = true; }
        locatorActiveState.put(uuid, shouldShow);
        locatorTransmitState.put(uuid, shouldTransmit);
        if (changed) {
            refreshExperienceHud(viewer);
            debug("refresh", "reapply-viewer " + viewer.getName() + " receive=" + targetReceive + " transmit=" + targetTransmit);
        }
    }

    /**
     * Starts at 1 for a player without an entry; e.g. two quick equips return 1 then 2, and the
     * task holding 1 then finds isStateCurrent false.
     */
    private int bumpLocatorVersion(Player player) {
        int next = locatorStateVersion.getOrDefault(player.getUniqueId(), 0) + 1;
        locatorStateVersion.put(player.getUniqueId(), next);
        return next;
    }

    /**
     * A missing entry reads as 0, which a bump never returns, so a task whose player was cleaned
     * up finds its version stale.
     */
    private boolean isStateCurrent(Player player, int version) {
        return locatorStateVersion.getOrDefault(player.getUniqueId(), 0) == version;
    }

    private int bumpLocatorTransmitVersion(Player player) {
        int next = locatorTransmitVersion.getOrDefault(player.getUniqueId(), 0) + 1;
        locatorTransmitVersion.put(player.getUniqueId(), next);
        return next;
    }

    private boolean isTransmitStateCurrent(Player player, int version) {
        return locatorTransmitVersion.getOrDefault(player.getUniqueId(), 0) == version;
    }

    /**
     * Records the world's gamerule the first time the world is seen, then sets it to true if it is
     * not. Keeping the first value means the forced true never replaces the recorded original on
     * later calls.
     */
    private void ensureWorldLocatorBarEnabled(World world) {
        if (!locatorBarEnabled || world == null || !forceLocatorBarGamerule) return;
        UUID worldId = world.getUID();
        if (!originalWorldLocatorBarStates.containsKey(worldId)) {
            originalWorldLocatorBarStates.put(worldId, world.getGameRuleValue(GameRule.LOCATOR_BAR));
        }
        Boolean current = world.getGameRuleValue(GameRule.LOCATOR_BAR);
        if (current == null || !current) {
            world.setGameRule(GameRule.LOCATOR_BAR, true);
            debug("attr", "locator-bar gamerule enabled for world " + world.getName());
        }
    }

    /**
     * Only worlds with a recorded original are touched; worlds never forced keep their current
     * value.
     */
    private void restoreWorldLocatorBarGamerules() {
        for (World world : getServer().getWorlds()) {
            Boolean original = originalWorldLocatorBarStates.get(world.getUID());
            if (original != null) world.setGameRule(GameRule.LOCATOR_BAR, original);
        }
    }

    /**
     * Mirrors the locator-bar gamerule handling for REDUCED_DEBUG_INFO, gated by
     * hide-f3-coordinates instead.
     */
    private void ensureWorldReducedDebugInfo(World world) {
        if (!hideF3Coordinates || world == null) return;
        UUID worldId = world.getUID();
        if (!originalWorldReducedDebugStates.containsKey(worldId)) {
            originalWorldReducedDebugStates.put(worldId, world.getGameRuleValue(GameRule.REDUCED_DEBUG_INFO));
        }
        Boolean current = world.getGameRuleValue(GameRule.REDUCED_DEBUG_INFO);
        if (current == null || !current) {
            world.setGameRule(GameRule.REDUCED_DEBUG_INFO, true);
            debug("attr", "reducedDebugInfo gamerule enabled for world " + world.getName());
        }
    }

    private void restoreWorldReducedDebugGamerules() {
        for (World world : getServer().getWorlds()) {
            Boolean original = originalWorldReducedDebugStates.get(world.getUID());
            if (original != null) world.setGameRule(GameRule.REDUCED_DEBUG_INFO, original);
        }
    }

    /**
     * Stores each base value only while none is stored; a null read, from a missing attribute or a
     * throwing lookup, leaves the slot empty so the next refresh tries again.
     */
    private void rememberOriginalAttributes(Player player) {
        UUID uuid = player.getUniqueId();
        if (!originalReceiveRanges.containsKey(uuid)) {
            Double value = readAttributeValue(player, Attribute.WAYPOINT_RECEIVE_RANGE);
            if (value != null) originalReceiveRanges.put(uuid, value);
        }
        if (!originalTransmitRanges.containsKey(uuid)) {
            Double value = readAttributeValue(player, Attribute.WAYPOINT_TRANSMIT_RANGE);
            if (value != null) originalTransmitRanges.put(uuid, value);
        }
    }

    /**
     * Both attributes must exist; refreshPlayerState and the pulse helpers skip players where
     * either is absent.
     */
    private boolean hasWaypointAttributes(Player player) {
        return player.getAttribute(Attribute.WAYPOINT_RECEIVE_RANGE) != null
                && player.getAttribute(Attribute.WAYPOINT_TRANSMIT_RANGE) != null;
    }

    /**
     * A player sees the bar only while holding a normal compass, in a world not listed as disabled
     * and, when configured, above the low-health cut-off; a recovery compass alone never counts.
     */
    private boolean shouldViewerReceiveLocator(Player player) {
        if (!locatorBarEnabled || !compassEnabled) return false;
        if (isLocatorDisabledWorld(player.getWorld())) return false;
        if (isHiddenByLowHealth(player)) return false;
        return isHoldingCompass(player);
    }

    /**
     * Uses the same feature, world and health gates as the viewer check; the held-item condition
     * comes from locatorTargetRequirement, so with EVERYONE any player passing the gates is a
     * target.
     */
    private boolean shouldTargetTransmitLocator(Player player) {
        if (!locatorBarEnabled || !compassEnabled) return false;
        if (isLocatorDisabledWorld(player.getWorld())) return false;
        if (isHiddenByLowHealth(player)) return false;
        return switch (locatorTargetRequirement) {
            case EVERYONE -> true;
            case NORMAL_COMPASS -> isHoldingCompass(player);
            case ANY_COMPASS -> isHoldingAnyCompass(player);
        };
    }

    /**
     * Compares each entry with both the world's folder name and its namespaced key, ignoring case,
     * so either form works in the config. Null entries are skipped and a throwing key lookup falls
     * through to the next entry.
     */
    private boolean isLocatorDisabledWorld(World world) {
        if (world == null || locatorDisabledWorlds == null || locatorDisabledWorlds.isEmpty()) return false;
        for (String entry : locatorDisabledWorlds) {
            if (entry == null) continue;
            if (entry.equalsIgnoreCase(world.getName())) return true;
            try {
                if (entry.equalsIgnoreCase(world.getKey().toString())) return true;
            } catch (Throwable ignored) {
            }
        }
        return false;
    }

    /**
     * The cut-off is 20% of max health, using 20 when the attribute is missing or not positive;
     * e.g. max 20 hides at 4.0 or below, max 40 at 8.0 or below.
     */
    private boolean isHiddenByLowHealth(Player player) {
        if (!locatorHideBelowLowHealth) return false;
        double max = 20.0D;
        try {
            var attr = player.getAttribute(Attribute.MAX_HEALTH);
            if (attr != null && attr.getValue() > 0.0D) max = attr.getValue();
        } catch (Throwable ignored) {
        }
        return player.getHealth() <= max * 0.2D;
    }

    /**
     * Calls setBaseValue only when Double.compare reports a difference, so repeated refreshes
     * write and log only real changes.
     */
    private void setReceiveRange(Player player, double value) {
        var attribute = player.getAttribute(Attribute.WAYPOINT_RECEIVE_RANGE);
        if (attribute == null) return;
        if (Double.compare(attribute.getBaseValue(), value) != 0) {
            attribute.setBaseValue(value);
            debug("attr", "receive " + player.getName() + " -> " + value);
        }
    }

    private void setTransmitRange(Player player, double value) {
        var attribute = player.getAttribute(Attribute.WAYPOINT_TRANSMIT_RANGE);
        if (attribute == null) return;
        if (Double.compare(attribute.getBaseValue(), value) != 0) {
            attribute.setBaseValue(value);
            debug("attr", "transmit " + player.getName() + " -> " + value);
        }
    }

    /**
     * Returns the base value, not the modified total, or null when the attribute is absent or the
     * lookup throws.
     */
    private Double readAttributeValue(Player player, Attribute attribute) {
        try {
            var attr = player.getAttribute(attribute);
            return attr == null ? null : attr.getBaseValue();
        } catch (Throwable ignored) {
            return null;
        }
    }

    /** Re-sends the player's current level and experience so the client redraws the experience bar area. */
    private void refreshExperienceHud(Player player) {
        try {
            float exp = player.getExp();
            int level = player.getLevel();
            // Writes back exactly the level and progress just read; any failure is ignored.
            player.setLevel(level);
            player.setExp(exp);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Each compass kind counts only while its feature is enabled; e.g. with recovery_compass
     * disabled, holding only a recovery compass returns false.
     */
    private boolean isHoldingAnyCompass(Player p) {
        return (compassEnabled && isHoldingCompass(p)) || (recoveryEnabled && isHoldingRecoveryCompass(p));
    }

    /**
     * With check-both-hands off, only the main hand is inspected.
     */
    private boolean isHoldingCompass(Player p) {
        return checkBothHands
                ? (isCompass(p.getInventory().getItemInMainHand()) || isCompass(p.getInventory().getItemInOffHand()))
                : isCompass(p.getInventory().getItemInMainHand());
    }

    private boolean isHoldingRecoveryCompass(Player p) {
        return checkBothHands
                ? (isRecoveryCompass(p.getInventory().getItemInMainHand()) || isRecoveryCompass(p.getInventory().getItemInOffHand()))
                : isRecoveryCompass(p.getInventory().getItemInMainHand());
    }

    private boolean isCompass(ItemStack item) {
        return item != null && item.getType() == Material.COMPASS;
    }

    private boolean isRecoveryCompass(ItemStack item) {
        return item != null && item.getType() == Material.RECOVERY_COMPASS;
    }

    /**
     * True exactly when buildActionBar has a compass, recovery or clock part to show; callers use
     * it to choose between drawing and clearing the bar.
     */
    private boolean hasActionBarContent(Player player) {
        return isHoldingAnyCompass(player) || (clockEnabled && isHoldingClock(player));
    }

    private boolean isClock(ItemStack item) {
        return item != null && item.getType() == Material.CLOCK;
    }

    private boolean isHoldingClock(Player p) {
        return checkBothHands
                ? (isClock(p.getInventory().getItemInMainHand()) || isClock(p.getInventory().getItemInOffHand()))
                : isClock(p.getInventory().getItemInMainHand());
    }

    private void updateActionBar(Player player) {
        sendActionBar(player, buildActionBar(player));
    }

    /**
     * Turns every & into § before parsing legacy section codes, so templates can use either
     * prefix; null or empty text sends an empty component, which clears the bar.
     */
    private void sendActionBar(Player player, String message) {
        String finalMessage = message == null ? "" : message.replace("&", "§");
        player.sendActionBar(finalMessage.isEmpty()
                ? Component.empty()
                : LegacyComponentSerializer.legacySection().deserialize(finalMessage));
        if (debugMode && debugLogActionBarText) {
            debug("actionbar", "to=" + player.getName() + " text=" + (finalMessage.isEmpty() ? "<empty>" : finalMessage));
        }
    }

    /**
     * Combines up to three parts. With dual mode on and both compasses held, compass and recovery
     * texts are joined in dualPriority order with dualSeparator between them; otherwise a recovery
     * compass takes precedence over a normal one. A held clock is appended after the compass part
     * with the same separator.
     */
    private String buildActionBar(Player player) {
        boolean compassHeld = compassEnabled && isHoldingCompass(player);
        boolean recoveryHeld = recoveryEnabled && isHoldingRecoveryCompass(player);
        boolean clockHeld = clockEnabled && isHoldingClock(player);

        String compassPart;
        if (dualModeEnabled && compassHeld && recoveryHeld) {
            StringBuilder sb = new StringBuilder();
            if ("recovery_first".equalsIgnoreCase(dualPriority)) {
                if (dualShowRecovery) sb.append(buildRecoveryString(player, true));
                // The separator is added only when both halves are shown, so hiding one half
                // leaves no dangling separator.
                if (dualShowCompass && dualShowRecovery) sb.append(dualSeparator);
                if (dualShowCompass) sb.append(buildCompassString(player));
            } else {
                if (dualShowCompass) sb.append(buildCompassString(player));
                if (dualShowCompass && dualShowRecovery) sb.append(dualSeparator);
                if (dualShowRecovery) sb.append(buildRecoveryString(player, true));
            }
            compassPart = sb.toString();
        } else if (recoveryHeld) {
            compassPart = buildRecoveryString(player, false);
        } else if (compassHeld) {
            compassPart = buildCompassString(player);
        } else {
            compassPart = "";
        }

        if (clockHeld) {
            String clockPart = buildClockString(player);
            if (compassPart.isEmpty()) {
                return cleanupText(clockPart);
            }
            return cleanupText(compassPart + dualSeparator + clockPart);
        }
        return cleanupText(compassPart);
    }


    /**
     * Collapses runs of gray pipe separators and their spaces into one " §7| ", strips them from
     * both ends, squeezes double spaces and trims. Example: "A §7| §7|  B §7|" becomes "A §7| B".
     * This removes separators left behind by placeholders replaced with empty text.
     */
    private String cleanupText(String text) {
        if (text == null) return "";
        String cleaned = text.replaceAll("(\\s*§7\\|\\s*)+", " §7| ");
        cleaned = cleaned.replaceAll("^(\\s*§7\\|\\s*)+", "");
        cleaned = cleaned.replaceAll("(\\s*§7\\|\\s*)+$", "");
        while (cleaned.contains("  ")) cleaned = cleaned.replace("  ", " ");
        // Removes a space that directly follows a §r reset code.
        cleaned = cleaned.replace("§r ", "§r");
        return cleaned.trim();
    }

    /**
     * Chooses one of three layouts: a live lodestone target, which is also remembered; a bound
     * compass without a live target, showing the last known target if enabled or else a broken
     * notice; or the template readout of the player's own position.
     */
    private String buildCompassString(Player player) {
        ItemStack activeCompass = getActiveCompass(player);
        LodestoneState lodestoneState = compassUseLodestoneTarget ? findLodestoneState(activeCompass) : LodestoneState.NONE;
        LodestoneTarget target = lodestoneState.target();
        if (target != null) {
            lastKnownLodestone.put(player.getUniqueId(), target);
            return buildLodestoneCompassString(player, target, false);
        }
        // bound without target means the compass carries lodestone data or tracking but
        // findLodestoneState found no usable location.
        if (compassUseLodestoneTarget && lodestoneState.bound()) {
            LodestoneTarget lastKnown = lastKnownLodestone.get(player.getUniqueId());
            if (compassShowBrokenLodestoneLastKnown && lastKnown != null) {
                return buildLodestoneCompassString(player, lastKnown, true);
            }
            return buildBrokenLodestoneCompassString(player);
        }

        Location loc = player.getLocation();
        String x = formatCoordinate(loc.getX());
        String y = formatCoordinate(loc.getY());
        String z = formatCoordinate(loc.getZ());
        String timeStr = showTimeOfDay ? getTimeOfDay(player) : "";
        String worldStr = showCompassWorld ? colorWorld + getWorldName(player.getWorld()) + colorReset : "";

        // Disabled pieces become empty strings; cleanupText then removes the leftover separators
        // and doubled spaces.
        return cleanupText(compassTemplate()
                .replace("{icon}", colorCompassIcon + compassIcon + colorReset)
                .replace("{x}", showCoordinates ? colorCoordinate + x + colorReset : "")
                .replace("{y}", showCoordinates ? colorCoordinate + y + colorReset : "")
                .replace("{z}", showCoordinates ? colorCoordinate + z + colorReset : "")
                .replace("{biome}", showBiome ? colorBiome + getBiomeName(player) + colorReset : "")
                .replace("{direction}", showDirection ? colorDirection + getDirection(player) + colorReset : "")
                .replace("{time}", timeStr)
                .replace("{world}", worldStr));
    }

    /**
     * Null or unknown values give classic, which uses the language-file template.
     */
    private String parsePreset(String raw) {
        if (raw == null) return "classic";
        String normalized = raw.trim().toLowerCase(Locale.ROOT);
        return switch (normalized) {
            case "classic", "compact", "minimal" -> normalized;
            default -> "classic";
        };
    }

    /**
     * compact and minimal are fixed layouts; only classic reads the language file.
     */
    private String compassTemplate() {
        return switch (compassFormatPreset) {
            case "compact" -> "{icon} §f{x} §7/ §f{y} §7/ §f{z} §7| §f{direction}{world}";
            case "minimal" -> "{icon} §f{x} §7{y} §7{z}{world}";
            default -> compassFormat;
        };
    }

    private String recoveryTemplate() {
        return switch (recoveryFormatPreset) {
            case "compact" -> "{icon} §f{x} §7/ §f{y} §7/ §f{z}{world}{distance}";
            case "minimal" -> "{icon} §f{x} §7{y} §7{z}{distance}";
            default -> recoveryFormat;
        };
    }

    /**
     * The dual variants of compact and minimal leave out {distance}, and minimal also drops
     * {world}; classic uses the language file's dual-format.
     */
    private String recoveryDualTemplate() {
        return switch (recoveryFormatPreset) {
            case "compact" -> "{icon} §f{x} §7/ §f{y} §7/ §f{z}{world}";
            case "minimal" -> "{icon} §f{x} §7{y} §7{z}";
            default -> recoveryDualFormat;
        };
    }

    /**
     * Main hand wins when both hands hold a compass; the off hand is consulted only with
     * check-both-hands on; null when neither holds one.
     */
    private ItemStack getActiveCompass(Player player) {
        ItemStack main = player.getInventory().getItemInMainHand();
        if (isCompass(main)) return main;
        if (checkBothHands) {
            ItemStack off = player.getInventory().getItemInOffHand();
            if (isCompass(off)) return off;
        }
        return null;
    }

    /**
     * Reads lodestone data from a normal compass. A stored location yields a target unless the
     * compass is tracked, the lodestone's chunk is loaded, and the block there is no longer a
     * lodestone; that case is bound with no target. Any exception from the item API falls back to
     * less information instead of failing the readout.
     */
    private LodestoneState findLodestoneState(ItemStack item) {
        if (!isCompass(item)) return LodestoneState.NONE;
        ItemMeta meta;
        try {
            meta = item.getItemMeta();
        } catch (Throwable ignored) {
            return LodestoneState.NONE;
        }
        if (!(meta instanceof CompassMeta compassMeta)) return LodestoneState.NONE;

        boolean tracked = false;
        try {
            tracked = compassMeta.isLodestoneTracked();
        } catch (Throwable ignored) {
        }

        try {
            if (compassMeta.hasLodestone()) {
                Location lodestone = compassMeta.getLodestone();
                if (lodestone != null) {
                    World lodestoneWorld = lodestone.getWorld();
                    String worldName = lodestoneWorld != null ? getWorldName(lodestoneWorld) : message("unknown");
                    LodestoneTarget storedTarget = new LodestoneTarget(worldName, lodestoneWorld, lodestone.getX(), lodestone.getY(), lodestone.getZ());
                    // The block is inspected only in a loaded chunk; >> 4 turns block coordinates
                    // into chunk coordinates, e.g. x = -17 gives chunk -2. An unloaded chunk keeps
                    // the stored target.
                    if (tracked && lodestoneWorld != null
                            && lodestoneWorld.isChunkLoaded(lodestone.getBlockX() >> 4, lodestone.getBlockZ() >> 4)
                            && lodestoneWorld.getBlockAt(lodestone.getBlockX(), lodestone.getBlockY(), lodestone.getBlockZ()).getType() != Material.LODESTONE) {
                        return new LodestoneState(true, null);
                    }
                    return new LodestoneState(true, storedTarget);
                }
            }
        } catch (Throwable ignored) {
        }

        // No stored location: bound mirrors the tracked flag and there is no target.
        return new LodestoneState(tracked, null);
    }

    /**
     * Shows the player's position, then the lodestone's, then the optional world, the direction
     * towards the lodestone (same world only) and the broken notice, each preceded by the
     * separator. Uses fixed labels instead of the compass template.
     */
    private String buildLodestoneCompassString(Player player, LodestoneTarget target, boolean broken) {
        String selfX = colorCoordinate + formatCoordinate(player.getLocation().getX()) + colorReset;
        String selfY = colorCoordinate + formatCoordinate(player.getLocation().getY()) + colorReset;
        String selfZ = colorCoordinate + formatCoordinate(player.getLocation().getZ()) + colorReset;
        String lodestoneX = colorCoordinate + formatCoordinate(target.x()) + colorReset;
        String lodestoneY = colorCoordinate + formatCoordinate(target.y()) + colorReset;
        String lodestoneZ = colorCoordinate + formatCoordinate(target.z()) + colorReset;
        boolean sameWorld = target.world() != null && target.world().equals(player.getWorld());
        String directionText = showDirection && sameWorld ? colorDirection + getDirectionTo(player, target.x(), target.z()) + colorReset : "";
        String worldText = showCompassWorld ? colorWorld + target.worldName() + colorReset : "";
        String sep = " " + colorSeparator + "| " + colorReset;
        String lodestoneLabel = colorCompassIcon + "⌂" + colorReset + " ";
        String brokenText = broken ? sep + "§c" + message("lodestone-broken") + colorReset : "";

        return cleanupText(colorCompassIcon + compassIcon + colorReset + " §fX: " + selfX + " §fY: " + selfY + " §fZ: " + selfZ
                + sep + lodestoneLabel + "§fX: " + lodestoneX + " §fY: " + lodestoneY + " §fZ: " + lodestoneZ
                + (worldText.isEmpty() ? "" : sep + worldText)
                + (directionText.isEmpty() ? "" : sep + directionText) + brokenText);
    }

    private String buildBrokenLodestoneCompassString(Player player) {
        String x = colorCoordinate + formatCoordinate(player.getLocation().getX()) + colorReset;
        String y = colorCoordinate + formatCoordinate(player.getLocation().getY()) + colorReset;
        String z = colorCoordinate + formatCoordinate(player.getLocation().getZ()) + colorReset;
        return cleanupText(colorCompassIcon + compassIcon + colorReset + " §fX: " + x + " §fY: " + y + " §fZ: " + z
                + " " + colorSeparator + "| " + colorReset + "§c" + message("lodestone-broken") + colorReset);
    }

    /**
     * Picks the dominant horizontal axis, ties going to z. Example: dx = 10, dz = -30 gives north.
     * The short form falls back to the key's first letter in upper case, e.g. "N".
     */
    private String getDirectionTo(Player player, double targetX, double targetZ) {
        double dx = targetX - player.getLocation().getX();
        double dz = targetZ - player.getLocation().getZ();
        String key;
        if (Math.abs(dx) > Math.abs(dz)) {
            key = dx >= 0 ? "east" : "west";
        } else {
            key = dz >= 0 ? "south" : "north";
        }
        if (useShortDirections) return shortDirections.getOrDefault(key, key.substring(0, 1).toUpperCase(Locale.ROOT));
        return directions.getOrDefault(key, key);
    }

    /**
     * Fills the recovery template with the death coordinates and the optional world, elapsed time,
     * distance and height. The direction suffix is added only in single mode.
     */
    private String buildRecoveryString(Player player, boolean dual) {
        Location death = deathLocations.get(player.getUniqueId());
        // No death recorded: only {icon} in noDeathFormat is replaced.
        if (death == null) return noDeathFormat.replace("{icon}", colorRecoveryIcon + recoveryIcon + colorReset);

        String format = dual ? recoveryDualTemplate() : recoveryTemplate();
        String text = format
                .replace("{icon}", colorRecoveryIcon + recoveryIcon + colorReset)
                .replace("{x}", colorCoordinate + formatCoordinate(death.getX()) + colorReset)
                .replace("{y}", colorCoordinate + formatCoordinate(death.getY()) + colorReset)
                .replace("{z}", colorCoordinate + formatCoordinate(death.getZ()) + colorReset);

        text = text.replace("{world}", showDeathWorld ? colorWorld + " (" + getWorldName(death.getWorld()) + ")" + colorReset : "");

        Long deathMoment = deathTimes.get(player.getUniqueId());
        text = text.replace("{time}", showDeathTime && deathMoment != null
                ? colorDeathTime + " (" + formatDeathTime(deathMoment) + ")" + colorReset : "");

        String distanceText = "";
        if (showDeathDistance) {
            if (player.getWorld().equals(death.getWorld())) {
                double dist = player.getLocation().distance(death);
                // Example: 842.3 blocks prints "842m", 1534 prints "1.5km", using the language's
                // unit labels.
                String distStr = dist < 1000
                        ? String.format(Locale.US, "%.0f%s", dist, message("meters"))
                        : String.format(Locale.US, "%.1f%s", dist / 1000.0, message("kilometers"));
                distanceText = colorDeathDistance + safeFormat(distanceFormat, distStr) + colorReset;
            } else {
                distanceText = colorDeathDistance + safeFormat(distanceFormat, message("unknown")) + colorReset;
            }
        }

        if (showDeathHeight && death.getWorld() != null && death.getWorld().equals(player.getWorld())) {
            double dy = death.getY() - player.getLocation().getY();
            String arrow = dy > 1 ? "↑" : dy < -1 ? "↓" : "•";
            // dy is truncated towards zero before abs, so 2.7 prints "↑2" and -0.5 prints "•0".
            distanceText = distanceText + colorDeathDistance + " " + arrow + Math.abs((int) dy) + message("meters") + colorReset;
        }

        String result = cleanupText(text.replace("{distance}", distanceText));

        // The direction suffix is appended after cleanupText, so its own spacing stays exactly as
        // written in the language file.
        if (recoveryShowDirectionArrow && !dual && death.getWorld() != null && death.getWorld().equals(player.getWorld())) {
            String arrow = relativeArrow(player, death.getX(), death.getZ());
            String cardinal = getDirectionTo(player, death.getX(), death.getZ());
            result = result + recoveryDirectionFormat
                    .replace("{arrow}", arrow)
                    .replace("{direction}", cardinal);
        }
        return result;
    }

    /**
     * Zero decimals floors, so -0.5 shows as -1; one or two decimals round through String.format,
     * e.g. 12.346 with 2 gives "12.35".
     */
    private String formatCoordinate(double value) {
        if (coordinateDecimals == 0) return String.valueOf((int) Math.floor(value));
        return String.format(Locale.US, "%1$." + coordinateDecimals + "f", value);
    }

    /**
     * Uses the lower-cased path part of the biome key as lookup key; untranslated biomes show that
     * raw path.
     */
    private String getBiomeName(Player player) {
        String key = player.getLocation().getBlock().getBiome().getKey().getKey().toLowerCase(Locale.ROOT);
        return biomeTranslations.getOrDefault(key, key);
    }

    /**
     * Translation lookup tries the folder name, then the namespaced key, and falls back to the
     * folder name; a null world gives the unknown label.
     */
    private String getWorldName(World world) {
        if (world == null) return message("unknown");
        String byName = worldTranslations.get(world.getName());
        if (byName != null) return byName;
        String namespaced;
        try {
            namespaced = world.getKey().toString();
        } catch (Throwable ignored) {
            return world.getName();
        }
        return worldTranslations.getOrDefault(namespaced, world.getName());
    }

    /**
     * Uses where the player is looking, not where they move; the larger horizontal component of
     * the view vector decides, ties going to z.
     */
    private String getDirection(Player player) {
        Vector v = player.getLocation().getDirection();
        String key = Math.abs(v.getX()) > Math.abs(v.getZ())
                ? (v.getX() > 0 ? "east" : "west")
                : (v.getZ() > 0 ? "south" : "north");
        if (useShortDirections) return shortDirections.getOrDefault(key, key.substring(0, 1).toUpperCase(Locale.ROOT));
        return directions.getOrDefault(key, key);
    }

    /**
     * Buckets world ticks: 0-999 morning, 1000-12999 day, 13000-17999 evening, 18000 upwards
     * night.
     */
    private String getTimeOfDay(Player player) {
        long time = player.getWorld().getTime() % 24000L;
        if (time < 1000) return colorTimeOfDay + compassTimeFormats.getOrDefault("morning", "Morning") + colorReset;
        if (time < 13000) return colorTimeOfDay + compassTimeFormats.getOrDefault("day", "Day") + colorReset;
        if (time < 18000) return colorTimeOfDay + compassTimeFormats.getOrDefault("evening", "Evening") + colorReset;
        return colorTimeOfDay + compassTimeFormats.getOrDefault("night", "Night") + colorReset;
    }

    /**
     * Tick 0 is 06:00, so hours = ticks/1000 + 6 wrapped at 24, and each 1000 ticks span 60
     * minutes. Example: 13500 gives 19:30, or 7:30 with the PM suffix; 18000 gives 00:00, or 12:00
     * AM.
     */
    private String buildClockString(Player player) {
        World world = player.getWorld();
        long ticksOfDay = Math.floorMod(world.getTime(), 24000L);
        // Days count from 1 using full world time; e.g. full time 50000 is day 3.
        long dayNumber = Math.floorDiv(world.getFullTime(), 24000L) + 1L;

        int hours = (int) ((ticksOfDay / 1000 + 6) % 24);
        int minutes = (int) ((ticksOfDay % 1000) * 60 / 1000);
        String timeString;

        if (clockUse24Hour) {
            timeString = String.format(Locale.US, "%02d:%02d", hours, minutes);
        } else {
            int hour12 = hours % 12;
            if (hour12 == 0) hour12 = 12;
            String suffix = hours < 12 ? clockAmSuffix : clockPmSuffix;
            timeString = String.format(Locale.US, "%d:%02d %s", hour12, minutes, suffix);
        }

        String phaseLabel = getTimeOfDay(player);
        // The phase label is always shown; show-time only controls whether the clock time follows
        // it.
        String timePart = clockShowTime ? phaseLabel + " " + timeString : phaseLabel;
        String dayPart = clockShowDay ? clockDayFormat.replace("{day}", Long.toString(dayNumber)) : "";
        String weatherPart = clockShowWeather ? clockWeatherFormat.replace("{weather}", getWeatherName(world)) : "";

        boolean useCustom = "custom".equalsIgnoreCase(clockFormatPreset)
                && clockCustomFormat != null && !clockCustomFormat.isBlank();
        // The custom template accepts & color codes; the language template is used as read.
        String template = useCustom ? clockCustomFormat.replace('&', '§') : clockFormat;

        return template
                .replace("{icon}", clockIcon + colorReset)
                .replace("{time}", timePart)
                .replace("{day}", dayPart)
                .replace("{weather}", weatherPart);
    }

    private String getWeatherName(World world) {
        // Thunder takes precedence over rain, which takes precedence over clear.
        String key = world.isThundering() ? "thunder" : world.hasStorm() ? "rain" : "clear";
        return clockWeatherFormats.getOrDefault(key, key);
    }

    /**
     * Arrow pointing at the target relative to the player's facing direction.
     * The yaw towards the target is computed from the dx/dz vector, the player's yaw
     * is subtracted, and the difference is mapped onto eight discrete arrows centered on ↑.
     */
    private String relativeArrow(Player player, double targetX, double targetZ) {
        double dx = targetX - player.getLocation().getX();
        double dz = targetZ - player.getLocation().getZ();
        if (Math.abs(dx) < 0.0001D && Math.abs(dz) < 0.0001D) return "•";
        // Minecraft yaw: 0 = south, 90 = west, 180/-180 = north, -90 = east.
        // Yaw the player would need to face the target.
        double targetYaw = Math.toDegrees(Math.atan2(-dx, dz));
        double relative = targetYaw - player.getLocation().getYaw();
        // Normalize to [-180, 180).
        relative = ((relative % 360.0D) + 540.0D) % 360.0D - 180.0D;
        // 8 sectors of 45 degrees each, center on the forward arrow.
        String[] arrows = {"↑", "↗", "→", "↘", "↓", "↙", "←", "↖"};
        long sector = Math.round(relative / 45.0D);
        // Example: a target due east while the player faces yaw 0 gives targetYaw -90, relative
        // -90, sector -2, index 6, which is "←".
        int index = (int) (((sector % 8) + 8) % 8);
        return arrows[index];
    }

    /**
     * Picks the largest unit below its next threshold; e.g. 7,500 seconds gives 2 with the hours
     * format. Elapsed time below zero is clamped to 0.
     */
    private String formatDeathTime(long deathTime) {
        long sec = Math.max(0L, (System.currentTimeMillis() - deathTime) / 1000L);
        if (sec < 60L) return safeFormat(recoveryTimeFormats.getOrDefault("seconds", "%d sec"), sec);
        if (sec < 3600L) return safeFormat(recoveryTimeFormats.getOrDefault("minutes", "%d min"), sec / 60L);
        if (sec < 86400L) return safeFormat(recoveryTimeFormats.getOrDefault("hours", "%d h"), sec / 3600L);
        return safeFormat(recoveryTimeFormats.getOrDefault("days", "%d d"), sec / 86400L);
    }

    /**
     * Returns the raw format text instead of throwing when it is malformed or does not match the
     * arguments, so a bad language entry shows literally; null gives an empty string.
     */
    private String safeFormat(String format, Object... args) {
        if (format == null) return "";
        try {
            return String.format(Locale.US, format, args);
        } catch (Exception e) {
            debug("core", "Invalid format string: \"" + format + "\" (" + e.getMessage() + ")");
            return format;
        }
    }

    /**
     * Runs the same refresh-and-draw step as the tracking task after at least one tick, so the
     * inventory change behind the triggering event has been applied; players gone offline are
     * skipped.
     */
    private void scheduleRefresh(Player player, long delayTicks, boolean force, String reason) {
        debug("event", "schedule-refresh player=" + player.getName() + " delay=" + delayTicks + " force=" + force + " reason=" + reason);
        getServer().getScheduler().runTaskLater(this, () -> {
            if (!player.isOnline()) return;
            refreshPlayerState(player, force);
            if (hasActionBarContent(player)) {
                updateActionBar(player);
            } else if (clearActionBarWhenNoCompass) {
                sendActionBar(player, "");
            }
        }, Math.max(1L, delayTicks));
    }

    /**
     * Categories without a flag, such as core, log whenever debug mode is on.
     */
    private void debug(String category, String message) {
        if (!debugMode) return;
        boolean allowed = switch (category) {
            case "event" -> debugLogEvents;
            case "viewer" -> debugLogViewerStateChanges;
            case "target" -> debugLogTargetStateChanges;
            case "attr" -> debugLogAttributeWrites;
            case "actionbar" -> debugLogActionBarText;
            case "refresh" -> debugLogViewerRefreshes;
            default -> true;
        };
        if (allowed) {
            getLogger().info("[Debug/" + category + "] " + message);
        }
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        startTracking(event.getPlayer());
        if (sendDeathReminderOnJoin && deathLocations.containsKey(event.getPlayer().getUniqueId())) {
            event.getPlayer().sendMessage(message("death-reminder"));
        }
        scheduleRefresh(event.getPlayer(), 1L, true, "join");
        scheduleRefreshAllViewers(2L, "join:" + event.getPlayer().getName());
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        cleanupPlayer(event.getPlayer(), "quit");
        scheduleRefreshAllViewers(2L, "quit:" + event.getPlayer().getName());
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onKick(PlayerKickEvent event) {
        cleanupPlayer(event.getPlayer(), "kick");
        scheduleRefreshAllViewers(2L, "kick:" + event.getPlayer().getName());
    }

    /**
     * Restores attributes before removing the stored originals, since restoreOriginalAttributes
     * reads them. Death data and kept recovery items remain for the next join or respawn.
     */
    private void cleanupPlayer(Player player, String reason) {
        debug("event", "cleanup player=" + player.getName() + " reason=" + reason);
        stopTracking(player.getUniqueId());
        restoreOriginalAttributes(player);
        refreshExperienceHud(player);
        locatorActiveState.remove(player.getUniqueId());
        locatorTransmitState.remove(player.getUniqueId());
        locatorStateVersion.remove(player.getUniqueId());
        locatorTransmitVersion.remove(player.getUniqueId());
        originalReceiveRanges.remove(player.getUniqueId());
        originalTransmitRanges.remove(player.getUniqueId());
        lastKnownLodestone.remove(player.getUniqueId());
        if (waypointsActive) WaypointBridge.forget(player.getUniqueId());
    }

    @EventHandler
    public void onDeath(PlayerDeathEvent event) {
        Player player = event.getEntity();
        // Stores a copy of the death location and the time, then saves deaths.yml at once when
        // persistence is on.
        deathLocations.put(player.getUniqueId(), player.getLocation().clone());
        deathTimes.put(player.getUniqueId(), System.currentTimeMillis());
        if (recoveryPersistDeaths) saveDeaths();
        player.sendMessage(message("death-saved"));

        // Skipped when the inventory is kept anyway, since nothing drops then.
        if (recoveryKeepAfterDeath && !event.getKeepInventory()) {
            try {
                List<ItemStack> drops = event.getDrops();
                List<ItemStack> kept = new ArrayList<>();
                // Removing through the iterator takes the compasses out of the drop list, so they
                // are not also dropped on the ground.
                for (var iterator = drops.iterator(); iterator.hasNext();) {
                    ItemStack drop = iterator.next();
                    if (isRecoveryCompass(drop)) {
                        kept.add(drop.clone());
                        iterator.remove();
                    }
                }
                if (!kept.isEmpty()) keptRecoveryItems.put(player.getUniqueId(), kept);
            } catch (Throwable t) {
                debug("event", "keep-after-death failed: " + t.getMessage());
            }
        }
    }

    @EventHandler
    public void onRespawn(PlayerRespawnEvent event) {
        Player player = event.getPlayer();
        // Removed from the map first, so a second respawn cannot return the same items again.
        List<ItemStack> kept = keptRecoveryItems.remove(player.getUniqueId());
        if (kept != null && !kept.isEmpty()) {
            // Added one tick later; anything that does not fit is dropped at the player's feet.
            getServer().getScheduler().runTask(this, () -> {
                if (!player.isOnline()) return;
                var overflow = player.getInventory().addItem(kept.toArray(new ItemStack[0]));
                for (ItemStack leftover : overflow.values()) {
                    if (leftover != null) player.getWorld().dropItemNaturally(player.getLocation(), leftover);
                }
            });
        }
        scheduleRefresh(player, 1L, true, "respawn");
        scheduleRefreshAllViewers(2L, "respawn:" + player.getName());
    }

    @EventHandler
    public void onMove(PlayerMoveEvent event) {
        // Redraws only when the block position or world changes, so turning the head alone does
        // not trigger it; a null destination falls through and redraws.
        if (!updateActionBarOnMove) return;
        Location from = event.getFrom();
        Location to = event.getTo();
        if (to != null
                && from.getWorld() == to.getWorld()
                && from.getBlockX() == to.getBlockX()
                && from.getBlockY() == to.getBlockY()
                && from.getBlockZ() == to.getBlockZ()) {
            return;
        }
        if (hasActionBarContent(event.getPlayer())) updateActionBar(event.getPlayer());
    }

    @EventHandler
    public void onHeld(PlayerItemHeldEvent event) {
        // Deferred one tick because the held slot changes only after this event.
        scheduleRefresh(event.getPlayer(), 1L, true, "item-held");
    }

    @EventHandler
    public void onSwap(PlayerSwapHandItemsEvent event) {
        scheduleRefresh(event.getPlayer(), 1L, true, "swap-hand");
    }

    @EventHandler
    public void onDrop(PlayerDropItemEvent event) {
        scheduleRefresh(event.getPlayer(), 1L, true, "drop-item");
    }

    @EventHandler
    public void onWorldChange(PlayerChangedWorldEvent event) {
        // Gamerules are applied to the arriving world immediately, before the deferred refresh.
        ensureWorldLocatorBarEnabled(event.getPlayer().getWorld());
        ensureWorldReducedDebugInfo(event.getPlayer().getWorld());
        scheduleRefresh(event.getPlayer(), 1L, true, "world-change");
        scheduleRefreshAllViewers(2L, "world-change:" + event.getPlayer().getName());
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;
        // Refreshes when a compass is held now or the clicked or cursor item is a compass of
        // either kind, covering moves into and out of the hands.
        if (isHoldingAnyCompass(player)
                || isCompassLike(event.getCurrentItem())
                || isCompassLike(event.getCursor())) {
            scheduleRefresh(player, 1L, true, "inventory-click");
        }
    }

    @EventHandler
    public void onInventoryDrag(InventoryDragEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;
        // Drags check only the item being dragged, as it was before the drag.
        if (isHoldingAnyCompass(player) || isCompassLike(event.getOldCursor())) {
            scheduleRefresh(player, 1L, true, "inventory-drag");
        }
    }

    private boolean isCompassLike(ItemStack item) {
        return isCompass(item) || isRecoveryCompass(item);
    }

    @Override
    public void onDisable() {
        // Saves deaths, stops tasks and restores attributes for every online player before
        // gamerules are put back and runtime maps cleared; death locations stay in memory.
        if (recoveryPersistDeaths) saveDeaths();
        for (BukkitTask task : playerTasks.values()) task.cancel();
        playerTasks.clear();
        for (Player player : getServer().getOnlinePlayers()) {
            restoreOriginalAttributes(player);
            if (clearActionBarWhenNoCompass) sendActionBar(player, "");
        }
        // Gamerule restoring here depends only on the restore flags, not on whether the features
        // are still enabled.
        if (restoreLocatorBarGameruleOnDisable) restoreWorldLocatorBarGamerules();
        if (restoreReducedDebugOnDisable) restoreWorldReducedDebugGamerules();
        locatorActiveState.clear();
        locatorTransmitState.clear();
        locatorStateVersion.clear();
        locatorTransmitVersion.clear();
        originalReceiveRanges.clear();
        originalTransmitRanges.clear();
        originalWorldLocatorBarStates.clear();
        originalWorldReducedDebugStates.clear();
        keptRecoveryItems.clear();
        if (waypointsActive) WaypointBridge.reset();
    }

    /**
     * Writes back the stored base values without removing them; a player never refreshed has no
     * entries and is left unchanged.
     */
    private void restoreOriginalAttributes(Player player) {
        UUID uuid = player.getUniqueId();
        Double receive = originalReceiveRanges.get(uuid);
        if (receive != null) {
            var receiveInstance = player.getAttribute(Attribute.WAYPOINT_RECEIVE_RANGE);
            if (receiveInstance != null) receiveInstance.setBaseValue(receive);
        }
        Double transmit = originalTransmitRanges.get(uuid);
        if (transmit != null) {
            var transmitInstance = player.getAttribute(Attribute.WAYPOINT_TRANSMIT_RANGE);
            if (transmitInstance != null) transmitInstance.setBaseValue(transmit);
        }
    }

    /** Restores persisted death locations so recovery compasses keep working across restarts. */
    private void loadDeaths() {
        File file = new File(getDataFolder(), "deaths.yml");
        if (!file.exists()) return;
        YamlConfiguration data = YamlConfiguration.loadConfiguration(file);
        ConfigurationSection section = data.getConfigurationSection("deaths");
        if (section == null) return;
        int loaded = 0;
        for (String key : section.getKeys(false)) {
            try {
                // A key that is not a valid UUID throws here, and only that entry is skipped and
                // logged under debug.
                UUID uuid = UUID.fromString(key);
                ConfigurationSection entry = section.getConfigurationSection(key);
                if (entry == null) continue;
                String worldName = entry.getString("world", null);
                double x = entry.getDouble("x");
                double y = entry.getDouble("y");
                double z = entry.getDouble("z");
                // A missing time defaults to now, so the readout starts at zero seconds.
                long time = entry.getLong("time", System.currentTimeMillis());
                // An unknown world name leaves the location's world null; the recovery text then
                // shows the unknown label and no distance.
                World world = worldName != null ? getServer().getWorld(worldName) : null;
                deathLocations.put(uuid, new Location(world, x, y, z));
                deathTimes.put(uuid, time);
                loaded++;
            } catch (Exception ex) {
                debug("core", "Failed to load death entry " + key + ": " + ex.getMessage());
            }
        }
        if (loaded > 0) getLogger().info("Loaded " + loaded + " saved death location(s) from deaths.yml.");
    }

    /**
     * Rewrites the whole file from the in-memory maps each time; a missing death time is written
     * as the current time.
     */
    private void saveDeaths() {
        YamlConfiguration data = new YamlConfiguration();
        for (Map.Entry<UUID, Location> e : deathLocations.entrySet()) {
            UUID uuid = e.getKey();
            Location loc = e.getValue();
            if (loc == null) continue;
            String base = "deaths." + uuid + ".";
            World world = loc.getWorld();
            data.set(base + "world", world != null ? world.getName() : null);
            data.set(base + "x", loc.getX());
            data.set(base + "y", loc.getY());
            data.set(base + "z", loc.getZ());
            Long time = deathTimes.get(uuid);
            data.set(base + "time", time != null ? time : System.currentTimeMillis());
        }
        try {
            data.save(new File(getDataFolder(), "deaths.yml"));
        } catch (IOException ex) {
            getLogger().warning("Failed to save deaths.yml: " + ex.getMessage());
        }
    }

    /**
     * Matched by exhaustive switches without a default in formatTargetRequirement and
     * shouldTargetTransmitLocator, so a new constant must be handled in both.
     */
    private enum TargetRequirement {
        EVERYONE,
        NORMAL_COMPASS,
        ANY_COMPASS
    }

    /**
     * worldName is the translated display name captured when read; world is null when the
     * lodestone's location carries no loaded world.
     */
    private record LodestoneTarget(String worldName, World world, double x, double y, double z) {
    }

    /**
     * bound reports lodestone data or tracking on the compass, target a usable location; NONE
     * stands for no normal compass or no compass meta.
     */
    private record LodestoneState(boolean bound, LodestoneTarget target) {
        static final LodestoneState NONE = new LodestoneState(false, null);
    }
}
