/*
 * Turns held compasses, recovery compasses and clocks into a HUD line and locator-bar waypoints on
 * the server, driven by lifecycle, player and tick callbacks. Each tick it compares what every
 * player holds with the PlayerState from the previous tick. It then adjusts the per-player
 * waypoint transmit and receive range attributes, sends tracked-waypoint packets for death points
 * and lodestones, and renders text either to the action bar or as an encoded overlay payload.
 * Delayed work goes into a tick-keyed queue that is drained at the start of each tick, and
 * per-player version counters let stale delayed steps drop out. Death positions are stored per
 * player, written to a text file and mirrored into the vanilla last-death location. Recovery
 * compasses can be pulled out before drops and returned after respawn, while original attribute
 * and gamerule values are captured before the first change and written back later.
 */
package com.zalralor;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.regex.Pattern;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.protocol.game.ClientboundSetExperiencePacket;
import net.minecraft.network.protocol.game.ClientboundTrackedWaypointPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.waypoints.Waypoint;
import net.minecraft.world.waypoints.WaypointStyleAssets;

import org.slf4j.Logger;

/**
 * Instance state is seeded by onServerStarted and mostly dropped by onServerStopping; death
 * markers survive restarts through the death-points file.
 */
public final class ZalraLorRuntime {
    /**
     * Range written to hide a player: zero transmit keeps others from seeing this player, zero
     * receive keeps this player from seeing others.
     */
    private static final double ZERO_RANGE = 0.0D;
    /**
     * Upper clamp applied by setReceiveRange and setTransmitRange before any attribute write.
     */
    static final double MAX_RANGE = 60_000_000.0D;

    private final Logger logger;
    private final Path configDir;

    /**
     * Both fields start as built-in defaults, so callbacks that arrive before the first reload
     * still have values; reload replaces both.
     */
    private ConfigData config = ConfigData.defaults();
    private LanguageData language = LanguageData.defaultsRu();
    /**
     * Client language code used when the configured language is auto. It is volatile so a value
     * written on another thread is visible to resolveLanguage, and null means not yet known.
     */
    static volatile String clientLanguageCode = null;

    /**
     * Null before onServerStarted and after onServerStopping; getPlayer, levelForDimension and the
     * delayed lambdas check it.
     */
    private MinecraftServer server;
    /**
     * Incremented once per onServerTick; scheduled actions store an absolute tick computed from
     * it.
     */
    private long currentTick;

    /**
     * Per-player bookkeeping, created lazily with computeIfAbsent and removed on quit, except for
     * compasses still waiting to be returned.
     */
    private final Map<UUID, PlayerState> playerStates = new HashMap<>();
    /**
     * Last recorded death per player; a new death overwrites the old one, and every change is
     * written to disk.
     */
    private final Map<UUID, DeathMarker> deathMarkers = new HashMap<>();
    /**
     * Id of the death waypoint already sent to each player's client, so later ticks send an update
     * instead of a second add.
     */
    private final Map<UUID, UUID> deathWaypointIds = new HashMap<>();
    /**
     * Per player, maps a lodestone key to a waypoint id, letting updateLodestoneWaypoint diff the
     * held lodestones against what the client already shows.
     */
    private final Map<UUID, Map<String, UUID>> lodestoneWaypointIds = new HashMap<>();
    /**
     * Base values of the waypoint range attributes, captured before the first write. They are put
     * back on stop, on quit or when the feature is off.
     */
    private final Map<UUID, Double> originalReceiveRanges = new HashMap<>();
    private final Map<UUID, Double> originalTransmitRanges = new HashMap<>();
    /**
     * Target remembered whenever exactly one lodestone is resolved; it is shown as the last-known
     * position if that compass later reads as broken.
     */
    private final Map<UUID, LodestoneTarget> lastKnownLodestoneTargets = new HashMap<>();
    /**
     * Locator-bar gamerule value per dimension id as it was before the first forced change; only
     * the first value seen is kept.
     */
    private final Map<String, Boolean> originalLocatorBarGameRules = new HashMap<>();
    /**
     * Mirrors the last value pushed through the reduced_debug_info command, so repeated requests
     * for the same value are skipped.
     */
    private boolean reducedDebugInfoApplied = false;
    /**
     * Pending delayed actions in insertion order, drained by runScheduledActions at the start of
     * each tick.
     */
    private final List<ScheduledAction> scheduledActions = new ArrayList<>();

    public ZalraLorRuntime(Logger logger, Path configDir) {
        this.logger = logger;
        this.configDir = configDir;
    }

    /**
     * Order matters: default files must exist before reload reads them, and config must be loaded
     * before the gamerule and attribute logic consults it. Players already online get a forced
     * refresh one tick later through the queue.
     */
    public void onServerStarted(MinecraftServer server) {
        this.server = server;
        ensureDefaultFiles();
        reload();
        loadDeathMarkers();
        for (ServerLevel level : server.getAllLevels()) {
            ensureWorldLocatorBarEnabled(level);
            ensureWorldReducedDebugInfo(level);
        }
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            scheduleRefresh(player.getUUID(), 1, true, "server-start");
        }
        logger.info("ZalraLor runtime loaded.");
    }

    /**
     * Puts every online player's range attributes back and blanks the action bar, then resets
     * gamerules before dropping the per-player maps.
     */
    public void onServerStopping(MinecraftServer server) {
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            restoreOriginalAttributes(player);
            if (config.clearActionBarWhenNoCompass) {
                sendActionBar(player, Component.empty());
            }
        }
        // Only dimensions recorded in originalLocatorBarGameRules are written back.
        if (config.restoreLocatorBarGameruleOnDisable) {
            restoreWorldLocatorBarGameRules();
        }
        // Runs regardless of the config flag. It turns reduced_debug_info off only if this runtime
        // had turned it on.
        restoreWorldReducedDebugGameRules();
        // Queued actions are discarded, so delayed pulses and grants do not run after stop.
        scheduledActions.clear();
        playerStates.clear();
        originalReceiveRanges.clear();
        originalTransmitRanges.clear();
        lastKnownLodestoneTargets.clear();
        lodestoneWaypointIds.clear();
        originalLocatorBarGameRules.clear();
        // From here getPlayer returns null, which the delayed lambdas treat as the player being
        // gone.
        this.server = null;
    }

    /**
     * Shows the death reminder only when a marker exists for this player. It then points the
     * vanilla needle at the marker and queues refreshes for the joiner and for all viewers.
     */
    public void onPlayerJoin(ServerPlayer player) {
        playerStates.computeIfAbsent(player.getUUID(), ignored -> new PlayerState());
        if (config.sendDeathReminderOnJoin && deathMarkers.containsKey(player.getUUID())) {
            player.sendSystemMessage(parseLegacy(message("death-reminder")));
        }
        syncVanillaDeathNeedle(player);
        scheduleRefresh(player.getUUID(), 1, true, "join");
        // Other viewers are refreshed two ticks later so their locator state accounts for the
        // newcomer. This is skipped entirely unless the all-viewer refresh option is on.
        scheduleRefreshAllViewers(2, "join:" + player.getName().getString());
    }

    /**
     * Records the death point at the moment of lethal damage instead of waiting for the tick
     * check. Setting deathCaptured keeps captureDeathIfNeeded from recording the same death again
     * on later ticks.
     */
    public void onFatalPlayerDamage(ServerPlayer player) {
        PlayerState state = playerStates.computeIfAbsent(player.getUUID(), ignored -> new PlayerState());
        // Already recorded for this death; the flag clears only once captureDeathIfNeeded sees the
        // player alive.
        if (state.deathCaptured) {
            return;
        }

        // A totem held in either hand will prevent this death, so no death point is recorded.
        if (hasUsableTotem(player)) {
            return;
        }

        // Stores the exact double position and the wall-clock time; formatDeathTime later measures
        // the age from this timestamp.
        deathMarkers.put(
            player.getUUID(),
            new DeathMarker(
                dimensionId(currentLevel(player)),
                player.getX(),
                player.getY(),
                player.getZ(),
                System.currentTimeMillis()
            )
        );
        // The whole marker map is rewritten on every death, so the file holds one row per player.
        saveDeathMarkers();
        // Counts compasses still in the inventory at this moment; onPlayerRespawn uses the flag to
        // decide whether any restore work is needed.
        state.hadRecoveryCompassAtDeath = countRecoveryCompassesInInventory(player) > 0;
        player.sendSystemMessage(parseLegacy(message("death-saved")));
        state.deathCaptured = true;
        syncVanillaDeathNeedle(player);
    }

    /**
     * Works from the stacks that preserveRecoveryCompassesBeforeDrop stored in PlayerState. When
     * keeping is off, all restore bookkeeping is wiped; otherwise a forced refresh and three grant
     * attempts are queued.
     */
    public void onPlayerRespawn(ServerPlayer oldPlayer, ServerPlayer newPlayer, boolean alive) {
        PlayerState state = playerStates.computeIfAbsent(newPlayer.getUUID(), ignored -> new PlayerState());

        // ZalraLor does NOT save or restore the full inventory.
        // If recoveryKeepAfterDeath=true, only Recovery Compass item stacks being actually
        // carried on death are preserved, including item count and components.
        // If false/none were carried, no recovery compass is returned.
        if (!config.recoveryKeepAfterDeath) {
            state.pendingRecoveryCompassGrant = false;
            state.preservedRecoveryCompasses.clear();
            state.recoveryCompassesToRestore = 0;
            state.hadRecoveryCompassAtDeath = false;
            return;
        }

        // Nothing to restore when no stacks were preserved and no compass was seen at death.
        int preservedCount = totalRecoveryCompassCount(state.preservedRecoveryCompasses);
        if (preservedCount <= 0 && !state.hadRecoveryCompassAtDeath) {
            return;
        }

        // Example: two preserved stacks of 1 and 2 give preservedCount 3, so a grant is pending
        // and recoveryCompassesToRestore becomes at least 3.
        state.pendingRecoveryCompassGrant = preservedCount > 0;
        state.hadRecoveryCompassAtDeath = preservedCount > 0 || state.hadRecoveryCompassAtDeath;
        state.recoveryCompassesToRestore = Math.max(state.recoveryCompassesToRestore, preservedCount);
        scheduleRefresh(newPlayer.getUUID(), 1, true, "respawn-recovery-compass");
        // Grants are retried at 2, 10 and 20 ticks, on top of the per-tick attempt in
        // onServerTick. Once the preserved list is empty, each retry returns without doing
        // anything. The lambdas hold the respawned player object and this state instance.
        scheduleAction(2, () -> grantPendingRecoveryCompass(newPlayer, state));
        scheduleAction(10, () -> grantPendingRecoveryCompass(newPlayer, state));
        scheduleAction(20, () -> grantPendingRecoveryCompass(newPlayer, state));
    }

    /**
     * Cleanup runs first, so this player's attributes are back to their originals before viewers
     * re-evaluate two ticks later.
     */
    public void onPlayerQuit(ServerPlayer player) {
        cleanupPlayer(player, "quit");
        scheduleRefreshAllViewers(2, "quit:" + player.getName().getString());
    }

    /**
     * Per-tick driver. A change in what a player holds forces a locator refresh. Waypoints and the
     * HUD line are redrawn on a change, every updateTicks ticks, or on movement when that option
     * is enabled.
     */
    public void onServerTick(MinecraftServer server) {
        this.server = server;
        currentTick++;
        // Queued actions run before any player is processed, so a refresh due this tick sees the
        // previous tick's state.
        runScheduledActions();

        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            PlayerState state = playerStates.computeIfAbsent(player.getUUID(), ignored -> new PlayerState());
            // Tick-based fallback for deaths not caught by onFatalPlayerDamage. It is also where
            // deathCaptured is reset after respawn.
            captureDeathIfNeeded(player, state);
            // Called every tick; returns at once while the player is dead or when nothing is
            // pending.
            grantPendingRecoveryCompass(player, state);

            // The raw holding flags ignore compassEnabled and recoveryEnabled, so change detection
            // sees every swap; only holdingAny applies those gates. The clock flag already
            // includes clockEnabled.
            boolean holdingCompass = isHoldingCompass(player);
            boolean holdingRecovery = isHoldingRecoveryCompass(player);
            boolean holdingClock = config.clockEnabled && isHoldingClock(player);
            boolean holdingAny = (config.compassEnabled && holdingCompass) || (config.recoveryEnabled && holdingRecovery) || holdingClock;
            boolean stateChanged = holdingCompass != state.lastHoldingCompass
                || holdingRecovery != state.lastHoldingRecovery
                || holdingClock != state.lastHoldingClock;

            if (stateChanged) {
                state.lastHoldingCompass = holdingCompass;
                state.lastHoldingRecovery = holdingRecovery;
                state.lastHoldingClock = holdingClock;
                // Forced, so the equip or unequip path runs even if the stored viewer state
                // already matches.
                refreshPlayerState(player, true);
                // Two more forced refreshes at 2 and 5 ticks repeat the equip evaluation.
                if (holdingCompass) {
                    scheduleRefresh(player.getUUID(), 2, true, "compass-equip-confirm");
                    scheduleRefresh(player.getUUID(), 5, true, "compass-equip-late-confirm");
                }
            }

            // Example: updateTicks 10 redraws on ticks 10, 20 and 30 even without a change. The
            // max(1, …) keeps a zero or negative setting from making the modulo divide by zero, so
            // such a setting redraws every tick.
            boolean shouldUpdate = stateChanged || currentTick % Math.max(1L, config.updateTicks) == 0L;
            // Between periodic updates, stepping into another block, changing facing or changing
            // dimension also triggers a redraw; the null checks force the first one.
            if (!shouldUpdate && config.updateActionBarOnMove && holdingAny) {
                shouldUpdate = state.lastBlockPos == null
                    || state.lastDirection == null
                    || state.lastDimension == null
                    || !state.lastBlockPos.equals(player.blockPosition())
                    || state.lastDirection != player.getDirection()
                    || !state.lastDimension.equals(dimensionId(currentLevel(player)));
            }

            if (shouldUpdate) {
                // Unforced: the pulses start only if the computed viewer state flipped, for
                // example after health drops to the low threshold. Otherwise the receive range is
                // simply re-applied.
                if (holdingCompass && config.locatorBarEnabled) {
                    refreshPlayerState(player, false);
                }
                if (holdingRecovery) {
                    syncVanillaDeathNeedle(player);
                }
                // Both waypoint updates run even when nothing is held, so they can remove
                // waypoints that should no longer be shown.
                updateRecoveryWaypoint(player, holdingRecovery);
                updateLodestoneWaypoint(player, holdingCompass);
                if (holdingAny) {
                    String text = buildActionBar(player);
                    dispatchCompassMessage(player, text);
                    // Logs only when the text changes, so debug output stays quiet while the line
                    // is the same.
                    if (!Objects.equals(text, state.lastActionBarText)) {
                        debug("actionbar", player.getName().getString() + " -> " + stripLegacy(text));
                    }
                    state.lastActionBarText = text;
                } else if (config.clearActionBarWhenNoCompass && !state.lastActionBarText.isEmpty()) {
                    clearCompassMessage(player);
                    state.lastActionBarText = "";
                }
                // Stored after every update, so the movement check compares against the position
                // last drawn.
                state.lastBlockPos = player.blockPosition();
                state.lastDirection = player.getDirection();
                state.lastDimension = dimensionId(currentLevel(player));
            }
        }
    }

    /**
     * Creates the lang folder and copies each bundled file only if it is absent, so edited files
     * survive restarts. Any I/O failure stops startup with an unchecked exception.
     */
    private void ensureDefaultFiles() {
        try {
            Files.createDirectories(configDir.resolve("lang"));
            copyIfMissing("config.yml", configDir.resolve("config.yml"));
            copyIfMissing("lang/ru.yml", configDir.resolve("lang/ru.yml"));
            copyIfMissing("lang/en.yml", configDir.resolve("lang/en.yml"));
            copyIfMissing("lang/es.yml", configDir.resolve("lang/es.yml"));
            copyIfMissing("lang/de.yml", configDir.resolve("lang/de.yml"));
            copyIfMissing("lang/fr.yml", configDir.resolve("lang/fr.yml"));
            copyIfMissing("lang/pt.yml", configDir.resolve("lang/pt.yml"));
            copyIfMissing("lang/it.yml", configDir.resolve("lang/it.yml"));
        } catch (IOException exception) {
            throw new RuntimeException("Failed to create ZalraLor config files", exception);
        }
    }

    /**
     * Existing files are left alone. A bundled resource that is not on the classpath becomes an
     * IOException, which ensureDefaultFiles rethrows.
     */
    private void copyIfMissing(String resourcePath, Path target) throws IOException {
        if (Files.exists(target)) {
            return;
        }
        try (InputStream input = ZalraLorRuntime.class.getClassLoader().getResourceAsStream(resourcePath)) {
            if (input == null) {
                throw new IOException("Missing bundled resource: " + resourcePath);
            }
            Files.copy(input, target, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /**
     * Config is loaded first because the language file name, such as lang/de.yml, depends on its
     * currentLanguage value.
     */
    public void reload() {
        config = ConfigData.load(configDir.resolve("config.yml"), logger);
        String lang = resolveLanguage(config.currentLanguage);
        language = LanguageData.load(configDir.resolve("lang").resolve(lang + ".yml"), logger);
    }

    /**
     * Resolves the effective language code to load.
     * "auto" (or no value) means: use the Minecraft client's own language code when it is known.
     * Falls back to russian when unknown. Explicit language values (e.g. "ru", "en") are honored as-is.
     */
    private String resolveLanguage(String configured) {
        // Examples with auto: client code de_de gives de, ja_jp gives en, and an unknown client
        // code gives ru. Any other configured value is returned unchanged, even one with no
        // bundled file.
        if (configured != null && !configured.equals("auto")) {
            return configured;
        }
        String code = clientLanguageCode;
        if (code != null) {
            String c = code.toLowerCase(Locale.ROOT);
            if (c.startsWith("ru")) return "ru";
            if (c.startsWith("es")) return "es";
            if (c.startsWith("de")) return "de";
            if (c.startsWith("fr")) return "fr";
            if (c.startsWith("pt")) return "pt";
            if (c.startsWith("it")) return "it";
            return "en";
        }
        return "ru";
    }

    /**
     * Returns the config object in use, not a copy.
     */
    public ConfigData configSnapshot() {
        return config;
    }

    /**
     * Reloads the files and then, if a server is running, re-applies world gamerules. It also
     * forces each player's locator state now and again after 1 and 3 ticks.
     */
    public void reloadAndRefresh() {
        reload();
        if (server == null) {
            return;
        }
        for (ServerLevel level : server.getAllLevels()) {
            ensureWorldLocatorBarEnabled(level);
            ensureWorldReducedDebugInfo(level);
        }
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            refreshPlayerState(player, true);
            scheduleRefresh(player.getUUID(), 1, true, "config-screen-reload");
            scheduleRefresh(player.getUUID(), 3, true, "config-screen-reload-late");
        }
    }

    /**
     * The delay is raised to at least one tick, so a queued action never runs in the tick that
     * queued it.
     */
    private void scheduleAction(long delayTicks, Runnable runnable) {
        scheduledActions.add(new ScheduledAction(currentTick + Math.max(1L, delayTicks), runnable));
    }

    /**
     * Splits the queue into due and future before running anything. Actions queued while due ones
     * run land in the fresh list and, with their minimum one-tick delay, wait for a later tick.
     */
    private void runScheduledActions() {
        if (scheduledActions.isEmpty()) {
            return;
        }
        List<ScheduledAction> due = new ArrayList<>();
        List<ScheduledAction> future = new ArrayList<>();
        for (ScheduledAction action : scheduledActions) {
            if (action.executeAtTick <= currentTick) {
                due.add(action);
            } else {
                future.add(action);
            }
        }
        scheduledActions.clear();
        scheduledActions.addAll(future);
        for (ScheduledAction action : due) {
            // Each action is isolated: a failure is logged and the rest still run.
            try {
                action.runnable.run();
            } catch (Throwable throwable) {
                logger.error("ZalraLor scheduled action failed", throwable);
            }
        }
    }

    /**
     * Records a death on the first tick the player is dead or dying, unless onFatalPlayerDamage
     * already did. Any tick with the player alive clears the flag, which arms capture for the next
     * death.
     */
    private void captureDeathIfNeeded(ServerPlayer player, PlayerState state) {
        boolean dead = player.isDeadOrDying();
        if (dead && !state.deathCaptured) {
            deathMarkers.put(
                player.getUUID(),
                new DeathMarker(
                    dimensionId(currentLevel(player)),
                    player.getX(),
                    player.getY(),
                    player.getZ(),
                    System.currentTimeMillis()
                )
            );
            saveDeathMarkers();
            state.hadRecoveryCompassAtDeath = countRecoveryCompassesInInventory(player) > 0;
            player.sendSystemMessage(parseLegacy(message("death-saved")));
            state.deathCaptured = true;
            syncVanillaDeathNeedle(player);
        } else if (!dead) {
            state.deathCaptured = false;
        }
    }

    /**
     * Gives back preserved recovery compasses once the player is alive. Each stack is inserted as
     * a copy; whatever the inventory cannot take stays in the preserved list for the next attempt.
     */
    private void grantPendingRecoveryCompass(ServerPlayer player, PlayerState state) {
        if (player.isDeadOrDying()) {
            return;
        }

        // Turning keep-after-death off drops any pending stacks, so they are never handed back.
        if (!config.recoveryKeepAfterDeath) {
            state.pendingRecoveryCompassGrant = false;
            state.preservedRecoveryCompasses.clear();
            state.recoveryCompassesToRestore = 0;
            state.hadRecoveryCompassAtDeath = false;
            return;
        }

        int targetCount = totalRecoveryCompassCount(state.preservedRecoveryCompasses);
        // Common case on most ticks: nothing is pending and nothing is preserved.
        if (!state.pendingRecoveryCompassGrant && targetCount <= 0) {
            return;
        }

        // The pending flag is set but the list holds nothing to give, so the pending state is
        // reset.
        if (targetCount <= 0) {
            state.pendingRecoveryCompassGrant = false;
            state.recoveryCompassesToRestore = 0;
            state.hadRecoveryCompassAtDeath = false;
            return;
        }

        List<ItemStack> remaining = new ArrayList<>();
        for (ItemStack preserved : state.preservedRecoveryCompasses) {
            if (preserved == null || preserved.isEmpty()) {
                continue;
            }
            // Insertion works on a copy, so a partial add leaves the remainder in the copy. For
            // example, a stack of 3 with room for only 1 leaves 2 to retry.
            ItemStack copy = preserved.copy();
            boolean inserted = false;
            try {
                inserted = player.getInventory().add(copy);
            } catch (Throwable ignored) {
            }
            // An exception counts as not inserted, so the whole copy is retried on a later call.
            if (!inserted && !copy.isEmpty()) {
                remaining.add(copy);
            }
        }

        // The preserved list is replaced by what is left, and the counters and pending flag are
        // recomputed from it.
        state.preservedRecoveryCompasses.clear();
        state.preservedRecoveryCompasses.addAll(remaining);
        state.recoveryCompassesToRestore = totalRecoveryCompassCount(state.preservedRecoveryCompasses);
        state.pendingRecoveryCompassGrant = !state.preservedRecoveryCompasses.isEmpty();
        if (!state.pendingRecoveryCompassGrant) {
            state.hadRecoveryCompassAtDeath = false;
        }
        // Pushes inventory changes to the client, so the returned items show without waiting for a
        // menu update.
        refreshInventory(player);
    }


    /**
     * Moves every recovery compass out of the inventory and off the cursor into PlayerState, so
     * they are not dropped. Does nothing when keeping is off or none are found, which leaves an
     * earlier preserved list untouched.
     */
    public void preserveRecoveryCompassesBeforeDrop(ServerPlayer player) {
        if (player == null || !config.recoveryKeepAfterDeath) {
            return;
        }

        PlayerState state = playerStates.computeIfAbsent(player.getUUID(), ignored -> new PlayerState());
        List<ItemStack> preserved = extractRecoveryCompassesFromInventory(player);
        if (preserved.isEmpty()) {
            return;
        }

        // Replaces any earlier preserved list with the stacks found now.
        state.preservedRecoveryCompasses.clear();
        for (ItemStack stack : preserved) {
            if (stack != null && !stack.isEmpty()) {
                state.preservedRecoveryCompasses.add(stack.copy());
            }
        }
        state.recoveryCompassesToRestore = totalRecoveryCompassCount(state.preservedRecoveryCompasses);
        state.pendingRecoveryCompassGrant = state.recoveryCompassesToRestore > 0;
        // Marks a compass as carried at death, so onPlayerRespawn schedules the grant.
        state.hadRecoveryCompassAtDeath = state.pendingRecoveryCompassGrant;
        refreshInventory(player);
    }

    /**
     * Makes a reflective pass over every inventory slot. Each matching stack is copied into the
     * result and then emptied in place with setCount(0), so the slot no longer holds it. A failure
     * stops the slot loop but keeps what was already copied.
     */
    private List<ItemStack> extractRecoveryCompassesFromInventory(ServerPlayer player) {
        List<ItemStack> preserved = new ArrayList<>();
        try {
            Object inventory = player.getInventory();
            int size = (int) inventory.getClass().getMethod("getContainerSize").invoke(inventory);
            for (int slot = 0; slot < size; slot++) {
                Object raw = inventory.getClass().getMethod("getItem", int.class).invoke(inventory, slot);
                if (!(raw instanceof ItemStack stack) || !isRecoveryCompass(stack) || stack.isEmpty()) {
                    continue;
                }
                preserved.add(stack.copy());
                stack.setCount(0);
            }
        } catch (Throwable ignored) {
        }

        try {
            // The stack on an open menu's cursor is not in an inventory slot, so it is taken
            // separately and the cursor is set to empty.
            ItemStack carried = player.containerMenu.getCarried();
            if (isRecoveryCompass(carried) && !carried.isEmpty()) {
                preserved.add(carried.copy());
                player.containerMenu.setCarried(ItemStack.EMPTY);
            }
        } catch (Throwable ignored) {
        }

        return preserved;
    }

    /**
     * Sums item counts, counting each non-empty stack as at least one; for example, stacks of 1
     * and 3 give 4.
     */
    private int totalRecoveryCompassCount(List<ItemStack> stacks) {
        int total = 0;
        for (ItemStack stack : stacks) {
            if (stack != null && !stack.isEmpty()) {
                total += Math.max(1, stack.getCount());
            }
        }
        return total;
    }

    /**
     * Recomputes whether this player sends and receives locator-bar positions and writes the range
     * attributes. force runs the equip or unequip path even if the viewer state is unchanged.
     */
    private void refreshPlayerState(ServerPlayer player, boolean force) {
        PlayerState state = playerStates.computeIfAbsent(player.getUUID(), ignored -> new PlayerState());
        // Originals are captured before any write below, once per player until cleanupPlayer
        // forgets them.
        rememberOriginalAttributes(player);

        // Without both attributes there is nothing to control, so the state flags stay as they
        // were.
        if (!hasWaypointAttributes(player)) {
            return;
        }

        // With the feature off, the captured originals are put back and the experience bar is
        // re-sent.
        if (!config.locatorBarEnabled || !config.compassEnabled) {
            restoreOriginalAttributes(player);
            state.locatorViewerActive = false;
            state.locatorTargetActive = false;
            refreshExperienceHud(player);
            return;
        }

        // Keep the world's locator-bar gamerule on, then control visibility through the
        // per-player waypoint transmit/receive range attributes below.
        ensureWorldLocatorBarEnabled(currentLevel(player));

        boolean shouldTransmit = shouldTargetTransmitLocator(player);
        // A change counts only when a previous value is known, so the very first evaluation does
        // not trigger an all-viewer refresh.
        boolean targetChanged = state.locatorTargetKnown && state.locatorTargetActive != shouldTransmit;
        boolean targetUnknown = !state.locatorTargetKnown;
        state.locatorTargetKnown = true;
        state.locatorTargetActive = shouldTransmit;

        // If this player's transmit state changed, refresh every viewer so they
        // see or stop seeing that player on the locator bar.
        setTransmitRange(player, shouldTransmit ? config.locatorVisibleRange : ZERO_RANGE);
        // The all-viewer refresh waits locatorRefreshAllViewersDelay ticks, and
        // scheduleRefreshAllViewers also gates it on locatorBarEnabled.
        if (targetChanged && config.locatorRefreshAllViewersOnTargetChange) {
            scheduleRefreshAllViewers(config.locatorRefreshAllViewersDelay, "target-change:" + player.getName().getString());
        }

        boolean shouldShow = shouldViewerReceiveLocator(player);
        // Forced calls, the first evaluation and a flip of the viewer state all go through the
        // pulse paths; otherwise the receive range is set directly.
        boolean viewerChanged = force || !state.locatorViewerKnown || state.locatorViewerActive != shouldShow;
        state.locatorViewerKnown = true;
        state.locatorViewerActive = shouldShow;

        if (viewerChanged) {
            if (shouldShow) {
                onCompassEquipped(player);
            } else {
                onCompassUnequipped(player);
            }
        } else {
            setReceiveRange(player, shouldShow ? config.locatorVisibleRange : ZERO_RANGE);
        }
    }

    /**
     * Bumps the version, sets transmit from the target rule and holds receive at zero. Receive is
     * then opened in three pulses at delay, delay+2 and delay+5 ticks.
     */
    private void onCompassEquipped(ServerPlayer player) {
        PlayerState state = playerStates.computeIfAbsent(player.getUUID(), ignored -> new PlayerState());
        // The pulses capture this version; any later equip or unequip increments it and turns
        // these pulses into no-ops.
        int version = ++state.locatorVersion;
        setTransmitRange(player, shouldTargetTransmitLocator(player) ? config.locatorVisibleRange : ZERO_RANGE);
        setReceiveRange(player, ZERO_RANGE);

        // Open the receive range a few ticks later, repeated a couple of times. Each pulse is
        // skipped if a newer equip/unequip has happened since (version check).
        schedule(config.locatorEquipPulseDelay, () -> {
            // Each pulse re-fetches the player and state by UUID, so it acts on the current player
            // object and stops if the player has left.
            ServerPlayer live = getPlayer(player.getUUID());
            if (live == null) return;
            PlayerState liveState = playerStates.get(player.getUUID());
            // Stale pulse: a newer equip or unequip happened after this one was queued.
            if (liveState == null || liveState.locatorVersion != version) return;
            // Skips opening when the player no longer qualifies, for example because the compass
            // was put away or health fell to the low threshold.
            if (!shouldViewerReceiveLocator(live)) return;
            setTransmitRange(live, shouldTargetTransmitLocator(live) ? config.locatorVisibleRange : ZERO_RANGE);
            setReceiveRange(live, config.locatorVisibleRange);
        });
        schedule(config.locatorEquipPulseDelay + 2, () -> {
            ServerPlayer live = getPlayer(player.getUUID());
            if (live == null) return;
            PlayerState liveState = playerStates.get(player.getUUID());
            if (liveState == null || liveState.locatorVersion != version) return;
            if (!shouldViewerReceiveLocator(live)) return;
            setTransmitRange(live, shouldTargetTransmitLocator(live) ? config.locatorVisibleRange : ZERO_RANGE);
            setReceiveRange(live, config.locatorVisibleRange);
        });
        schedule(config.locatorEquipPulseDelay + 5, () -> {
            ServerPlayer live = getPlayer(player.getUUID());
            if (live == null) return;
            PlayerState liveState = playerStates.get(player.getUUID());
            if (liveState == null || liveState.locatorVersion != version) return;
            if (!shouldViewerReceiveLocator(live)) return;
            setTransmitRange(live, shouldTargetTransmitLocator(live) ? config.locatorVisibleRange : ZERO_RANGE);
            setReceiveRange(live, config.locatorVisibleRange);
        });
    }

    /**
     * Closes both ranges immediately and re-sends the experience bar. It then repeats the purge at
     * locatorUnequipRestoreDelay and locatorUnequipFinalRefreshDelay ticks while the version is
     * unchanged.
     */
    private void onCompassUnequipped(ServerPlayer player) {
        PlayerState state = playerStates.computeIfAbsent(player.getUUID(), ignored -> new PlayerState());
        // Same version scheme as onCompassEquipped; incrementing here also invalidates any equip
        // pulses still queued.
        int version = ++state.locatorVersion;

        // Remove the locator bar the moment the compass leaves the hands, then repeat the
        // purge after the configured delays while the compass is still unequipped.
        setReceiveRange(player, ZERO_RANGE);
        setTransmitRange(player, ZERO_RANGE);
        refreshExperienceHud(player);

        schedule(config.locatorUnequipRestoreDelay, () -> {
            ServerPlayer live = getPlayer(player.getUUID());
            if (live == null) {
                return;
            }
            PlayerState liveState = playerStates.get(player.getUUID());
            if (liveState == null || liveState.locatorVersion != version) {
                return;
            }
            // If the player qualifies again, the delayed purge is skipped.
            if (shouldViewerReceiveLocator(live)) {
                return;
            }
            setReceiveRange(live, ZERO_RANGE);
            // Transmit is re-derived rather than kept at zero, so under the EVERYONE requirement
            // the player becomes visible to others again.
            setTransmitRange(live, shouldTargetTransmitLocator(live) ? config.locatorVisibleRange : ZERO_RANGE);
            refreshExperienceHud(live);
        });

        schedule(config.locatorUnequipFinalRefreshDelay, () -> {
            ServerPlayer live = getPlayer(player.getUUID());
            if (live == null) {
                return;
            }
            PlayerState liveState = playerStates.get(player.getUUID());
            if (liveState == null || liveState.locatorVersion != version) {
                return;
            }
            if (shouldViewerReceiveLocator(live)) {
                return;
            }
            setReceiveRange(live, ZERO_RANGE);
            setTransmitRange(live, shouldTargetTransmitLocator(live) ? config.locatorVisibleRange : ZERO_RANGE);
            refreshExperienceHud(live);
        });
    }

    /**
     * Queues a full refresh for one player: locator state plus either the HUD line or its
     * clearing. The UUID is looked up when the action runs, so a player who left in between is
     * skipped.
     */
    private void scheduleRefresh(UUID playerId, long delayTicks, boolean force, String reason) {
        debug("event", "schedule-refresh player=" + playerId + " delay=" + delayTicks + " reason=" + reason);
        schedule(delayTicks, () -> {
            ServerPlayer live = getPlayer(playerId);
            if (live == null) {
                return;
            }
            refreshPlayerState(live, force);
            // Uses the config-gated check, so a disabled compass type counts as not held, and
            // holding only a clock leads to the clear branch here.
            if (isHoldingAnyCompass(live)) {
                String text = buildActionBar(live);
                dispatchCompassMessage(live, text);
                playerStates.computeIfAbsent(playerId, ignored -> new PlayerState()).lastActionBarText = text;
            } else if (config.clearActionBarWhenNoCompass) {
                clearCompassMessage(live);
                playerStates.computeIfAbsent(playerId, ignored -> new PlayerState()).lastActionBarText = "";
            }
        });
    }

    /**
     * Queues a forced refresh for every player who currently qualifies as a viewer. Nothing is
     * queued unless both the locator bar and the all-viewer refresh option are on.
     */
    private void scheduleRefreshAllViewers(long delayTicks, String reason) {
        if (!config.locatorBarEnabled || !config.locatorRefreshAllViewersOnTargetChange) {
            return;
        }
        debug("refresh", "refresh all viewers: " + reason);
        schedule(delayTicks, () -> {
            if (server == null) {
                return;
            }
            for (ServerPlayer viewer : server.getPlayerList().getPlayers()) {
                // Qualification is checked when the action runs, not when it was queued.
                if (shouldViewerReceiveLocator(viewer)) {
                    refreshPlayerState(viewer, true);
                    refreshPlayerState(viewer, true);
                }
            }
        });
    }

    /**
     * Same one-tick minimum as scheduleAction; both feed the same queue.
     */
    private void schedule(long delayTicks, Runnable runnable) {
        scheduledActions.add(new ScheduledAction(currentTick + Math.max(1L, delayTicks), runnable));
    }

    /**
     * Null when there is no server or the player is offline.
     */
    private ServerPlayer getPlayer(UUID uuid) {
        return server == null ? null : server.getPlayerList().getPlayer(uuid);
    }

    private ServerLevel currentLevel(ServerPlayer player) {
        return player.level();
    }



    /**
     * Forces the locator-bar gamerule on for one level through reflection, remembering the
     * original value the first time per dimension. The rule is found by name, and any exception is
     * swallowed.
     */
    private void ensureWorldLocatorBarEnabled(ServerLevel level) {
        if (!config.locatorBarEnabled || !config.forceLocatorBarGamerule) {
            return;
        }
        try {
            Object rules = level.getGameRules();
            Object key = locatorBarGameRuleKey();
            if (rules == null || key == null) {
                return;
            }

            Object rule = null;
            // Tries every public one-argument getRule until one accepts the key.
            for (Method method : rules.getClass().getMethods()) {
                if (!method.getName().equals("getRule") || method.getParameterCount() != 1) {
                    continue;
                }
                try {
                    rule = method.invoke(rules, key);
                    break;
                } catch (Throwable ignored) {
                }
            }
            if (rule == null) {
                return;
            }

            String id = dimensionId(level);
            // Recorded only once per dimension, so re-forcing later never overwrites the original
            // with the forced true.
            if (!originalLocatorBarGameRules.containsKey(id)) {
                Object oldValue = rule.getClass().getMethod("get").invoke(rule);
                if (oldValue instanceof Boolean value) {
                    originalLocatorBarGameRules.put(id, value);
                }
            }
            // setGameRuleValue picks whichever set overload with a boolean first parameter exists.
            setGameRuleValue(rule, true, server);
        } catch (Throwable throwable) {
            // Intentionally quiet: the locator-bar gamerule may not be reachable through reflection.
        }
    }

    /**
     * Writes each recorded original back to its dimension; dimensions never forced are skipped.
     */
    private void restoreWorldLocatorBarGameRules() {
        if (server == null) {
            return;
        }
        try {
            Object key = locatorBarGameRuleKey();
            if (key == null) {
                return;
            }
            for (ServerLevel level : server.getAllLevels()) {
                Boolean original = originalLocatorBarGameRules.get(dimensionId(level));
                if (original == null) {
                    continue;
                }
                Object rules = level.getGameRules();
                Object rule = null;
                for (Method method : rules.getClass().getMethods()) {
                    if (!method.getName().equals("getRule") || method.getParameterCount() != 1) {
                        continue;
                    }
                    try {
                        rule = method.invoke(rules, key);
                        break;
                    } catch (Throwable ignored) {
                    }
                }
                if (rule != null) {
                    setGameRuleValue(rule, original, server);
                }
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Returns the first public static field found among two holder class names and two field
     * names, or null when none resolve.
     */
    private static Object locatorBarGameRuleKey() {
        String[] holders = {
            "net.minecraft.world.level.GameRules",
            "net.minecraft.world.level.gamerule.GameRules"
        };
        String[] fields = {
            "RULE_LOCATOR_BAR",
            "LOCATOR_BAR"
        };
        for (String holder : holders) {
            try {
                Class<?> clazz = Class.forName(holder);
                for (String field : fields) {
                    try {
                        return clazz.getField(field).get(null);
                    } catch (NoSuchFieldException ignored) {
                    }
                }
            } catch (Throwable ignored) {
            }
        }
        return null;
    }

    /**
     * The reduced_debug_info rule is set by a server-wide command, so each per-level call just
     * requests the configured hideF3Coordinates value.
     */
    private void ensureWorldReducedDebugInfo(ServerLevel level) {
        applyReducedDebugInfo(config.hideF3Coordinates);
    }

    private void restoreWorldReducedDebugGameRules() {
        applyReducedDebugInfo(false);
    }

    /**
     * Runs the gamerule command with suppressed output and records the value on success. Example:
     * at start the flag is false, so hideF3Coordinates false sends nothing, and true is sent at
     * most once across the per-level loop.
     */
    private void applyReducedDebugInfo(boolean value) {
        if (server == null || reducedDebugInfoApplied == value) {
            return;
        }
        try {
            server.getCommands().performPrefixedCommand(server.createCommandSourceStack().withSuppressedOutput(), "gamerule reduced_debug_info " + value);
            reducedDebugInfoApplied = value;
        } catch (Throwable ignored) {
        }
    }

    /**
     * Invokes the first public set method whose first parameter is boolean, passing the server too
     * when it takes two arguments. If none match, nothing is written.
     */
    private static void setGameRuleValue(Object rule, boolean value, MinecraftServer server) throws ReflectiveOperationException {
        for (Method method : rule.getClass().getMethods()) {
            if (!method.getName().equals("set")) {
                continue;
            }
            Class<?>[] types = method.getParameterTypes();
            if (types.length == 2 && types[0] == boolean.class) {
                method.invoke(rule, value, server);
                return;
            }
            if (types.length == 1 && types[0] == boolean.class) {
                method.invoke(rule, value);
                return;
            }
        }
    }

    /**
     * Dimension id as namespace:path text, such as minecraft:overworld; it is the key for markers,
     * gamerules and dimension matching.
     */
    private static String dimensionId(ServerLevel level) {
        return resourceKeyId(level.dimension());
    }

    /**
     * Tries a location() and then an id() accessor. If neither works, it takes the text after the
     * last " / " in toString and drops a trailing bracket, so ResourceKey[a / b:c] yields b:c. A
     * null key gives unknown.
     */
    private static String resourceKeyId(Object key) {
        if (key == null) {
            return "unknown";
        }
        for (String methodName : new String[]{"location", "id"}) {
            try {
                Object value = key.getClass().getMethod(methodName).invoke(key);
                if (value != null) {
                    return value.toString();
                }
            } catch (Throwable ignored) {
            }
        }
        String text = key.toString();
        int slash = text.lastIndexOf(" / ");
        if (slash >= 0) {
            text = text.substring(slash + 3);
            if (text.endsWith("]")) {
                text = text.substring(0, text.length() - 1);
            }
        }
        return text;
    }

    /**
     * Drops the namespace: minecraft:plains gives plains. Without a colon, the text after the last
     * slash is used; an id ending in its separator is returned whole.
     */
    private static String resourceKeyPath(Object key) {
        String id = resourceKeyId(key);
        int colon = id.indexOf(':');
        if (colon >= 0 && colon + 1 < id.length()) {
            return id.substring(colon + 1);
        }
        int slash = id.lastIndexOf('/');
        if (slash >= 0 && slash + 1 < id.length()) {
            return id.substring(slash + 1);
        }
        return id;
    }

    /**
     * Captures base values, not modified totals, and only for attributes the player actually has.
     */
    private void rememberOriginalAttributes(ServerPlayer player) {
        UUID uuid = player.getUUID();
        if (!originalReceiveRanges.containsKey(uuid)) {
            AttributeInstance instance = player.getAttribute(Attributes.WAYPOINT_RECEIVE_RANGE);
            if (instance != null) {
                originalReceiveRanges.put(uuid, instance.getBaseValue());
            }
        }
        if (!originalTransmitRanges.containsKey(uuid)) {
            AttributeInstance instance = player.getAttribute(Attributes.WAYPOINT_TRANSMIT_RANGE);
            if (instance != null) {
                originalTransmitRanges.put(uuid, instance.getBaseValue());
            }
        }
    }

    /**
     * Writes back only values that were captured; a player never refreshed keeps whatever is
     * current.
     */
    private void restoreOriginalAttributes(ServerPlayer player) {
        Double receive = originalReceiveRanges.get(player.getUUID());
        AttributeInstance receiveInstance = player.getAttribute(Attributes.WAYPOINT_RECEIVE_RANGE);
        if (receive != null && receiveInstance != null) {
            receiveInstance.setBaseValue(receive);
        }
        Double transmit = originalTransmitRanges.get(player.getUUID());
        AttributeInstance transmitInstance = player.getAttribute(Attributes.WAYPOINT_TRANSMIT_RANGE);
        if (transmit != null && transmitInstance != null) {
            transmitInstance.setBaseValue(transmit);
        }
    }

    /**
     * Both waypoint range attributes must exist before refreshPlayerState touches either one.
     */
    private boolean hasWaypointAttributes(ServerPlayer player) {
        return player.getAttribute(Attributes.WAYPOINT_RECEIVE_RANGE) != null
            && player.getAttribute(Attributes.WAYPOINT_TRANSMIT_RANGE) != null;
    }

    /**
     * Viewer rule: the locator bar and compass feature are on, a normal compass is held, the
     * player is not in a listed world, and the player is not at low health when that option is
     * set.
     */
    private boolean shouldViewerReceiveLocator(ServerPlayer player) {
        if (!config.locatorBarEnabled || !config.compassEnabled || !isHoldingCompass(player)) {
            return false;
        }
        if (isLocatorDisabledWorld(player)) {
            return false;
        }
        if (config.locatorHideBelowLowHealth && isLowHealth(player)) {
            return false;
        }
        // Viewing does not depend on the target requirement; that setting only controls
        // which players transmit (see shouldTargetTransmitLocator).
        return true;
    }

    /**
     * Low means at most 20% of max health, for example 4 of 20. A non-positive max or any
     * exception counts as healthy.
     */
    private boolean isLowHealth(ServerPlayer player) {
        try {
            float max = player.getMaxHealth();
            if (max <= 0.0f) {
                return false;
            }
            return (player.getHealth() / max) <= 0.20f;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Matches the list case-insensitively against both the full id and its path, so the_nether and
     * minecraft:the_nether both disable minecraft:the_nether.
     */
    private boolean isLocatorDisabledWorld(ServerPlayer player) {
        if (config.locatorDisabledWorlds == null || config.locatorDisabledWorlds.isEmpty()) {
            return false;
        }
        String dim = dimensionId(currentLevel(player));
        String path = dim;
        int colon = dim.indexOf(':');
        if (colon >= 0 && colon + 1 < dim.length()) {
            path = dim.substring(colon + 1);
        }
        for (String world : config.locatorDisabledWorlds) {
            if (world.equalsIgnoreCase(dim) || world.equalsIgnoreCase(path)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Transmit rule, separate from viewing. EVERYONE always transmits, NORMAL_COMPASS needs a held
     * compass, and ANY_COMPASS also accepts a recovery compass when recovery is enabled.
     */
    private boolean shouldTargetTransmitLocator(ServerPlayer player) {
        if (!config.locatorBarEnabled || !config.compassEnabled || isLocatorDisabledWorld(player)) {
            return false;
        }

        return switch (config.locatorTargetRequirement) {
            case EVERYONE -> true;
            case NORMAL_COMPASS -> isHoldingCompass(player);
            case ANY_COMPASS -> isHoldingAnyCompass(player);
        };
    }

    /**
     * Skips the write when the base value already equals the requested value; otherwise it clamps
     * to the range 0 to MAX_RANGE. Example: 70000000 is written as 60000000.
     */
    private void setReceiveRange(ServerPlayer player, double value) {
        AttributeInstance instance = player.getAttribute(Attributes.WAYPOINT_RECEIVE_RANGE);
        if (instance != null && Double.compare(instance.getBaseValue(), value) != 0) {
            instance.setBaseValue(Math.max(ZERO_RANGE, Math.min(MAX_RANGE, value)));
        }
    }

    /**
     * Same compare-then-clamp rule as setReceiveRange, applied to the transmit attribute.
     */
    private void setTransmitRange(ServerPlayer player, double value) {
        AttributeInstance instance = player.getAttribute(Attributes.WAYPOINT_TRANSMIT_RANGE);
        if (instance != null && Double.compare(instance.getBaseValue(), value) != 0) {
            instance.setBaseValue(Math.max(ZERO_RANGE, Math.min(MAX_RANGE, value)));
        }
    }



    /**
     * Re-sends the player's current experience values, so the client redraws its experience bar
     * after locator changes.
     */
    private void refreshExperienceHud(ServerPlayer player) {
        player.connection.send(new ClientboundSetExperiencePacket(
            player.experienceProgress,
            player.totalExperience,
            player.experienceLevel
        ));
    }

    /**
     * Boolean form of countRecoveryCompassesInInventory.
     */
    private boolean hasRecoveryCompassInInventory(ServerPlayer player) {
        return countRecoveryCompassesInInventory(player) > 0;
    }

    /**
     * Only a totem in the main hand or off hand counts.
     */
    private boolean hasUsableTotem(ServerPlayer player) {
        try {
            return player.getMainHandItem().is(Items.TOTEM_OF_UNDYING)
                || player.getOffhandItem().is(Items.TOTEM_OF_UNDYING);
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Each menu is synced separately, so a failure in one does not stop the other.
     */
    private void refreshInventory(ServerPlayer player) {
        try {
            player.inventoryMenu.broadcastChanges();
        } catch (Throwable ignored) {
        }
        try {
            player.containerMenu.broadcastChanges();
        } catch (Throwable ignored) {
        }
    }


    /**
     * Sums recovery compass counts over all slots via reflection. If reflection throws, the
     * main-hand and off-hand items are added to whatever was counted so far.
     */
    private int countRecoveryCompassesInInventory(ServerPlayer player) {
        int count = 0;
        try {
            Object inventory = player.getInventory();
            int size = (int) inventory.getClass().getMethod("getContainerSize").invoke(inventory);
            for (int slot = 0; slot < size; slot++) {
                Object raw = inventory.getClass().getMethod("getItem", int.class).invoke(inventory, slot);
                if (!(raw instanceof ItemStack stack) || !isRecoveryCompass(stack)) {
                    continue;
                }
                count += Math.max(1, stack.getCount());
            }
        } catch (Throwable ignored) {
            if (isRecoveryCompass(player.getMainHandItem())) {
                count += Math.max(1, player.getMainHandItem().getCount());
            }
            if (isRecoveryCompass(player.getOffhandItem())) {
                count += Math.max(1, player.getOffhandItem().getCount());
            }
        }
        return count;
    }

    /**
     * Removes up to amount recovery compasses, slot by slot and then from the hands. Example:
     * amount 5 with slot stacks of 3 and 4 empties the first and leaves 2 in the second.
     */
    private void removeRecoveryCompassesFromInventory(ServerPlayer player, int amount) {
        if (amount <= 0) {
            return;
        }
        int remaining = amount;
        try {
            Object inventory = player.getInventory();
            int size = (int) inventory.getClass().getMethod("getContainerSize").invoke(inventory);
            for (int slot = 0; slot < size && remaining > 0; slot++) {
                Object raw = inventory.getClass().getMethod("getItem", int.class).invoke(inventory, slot);
                if (!(raw instanceof ItemStack stack) || !isRecoveryCompass(stack) || stack.isEmpty()) {
                    continue;
                }
                int count = stack.getCount();
                if (count <= remaining) {
                    stack.setCount(0);
                    remaining -= count;
                } else {
                    stack.setCount(count - remaining);
                    remaining = 0;
                }
            }
        } catch (Throwable ignored) {
        }

        try {
            if (remaining > 0 && isRecoveryCompass(player.getMainHandItem())) {
                ItemStack stack = player.getMainHandItem();
                int count = stack.getCount();
                if (count <= remaining) {
                    player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
                    remaining -= count;
                } else {
                    stack.setCount(count - remaining);
                    remaining = 0;
                }
            }
            if (remaining > 0 && isRecoveryCompass(player.getOffhandItem())) {
                ItemStack stack = player.getOffhandItem();
                int count = stack.getCount();
                if (count <= remaining) {
                    player.setItemInHand(InteractionHand.OFF_HAND, ItemStack.EMPTY);
                    remaining -= count;
                } else {
                    stack.setCount(count - remaining);
                    remaining = 0;
                }
            }
        } catch (Throwable ignored) {
        }
        refreshInventory(player);
    }

    /**
     * The main hand wins; the off hand counts only with checkBothHands. Returns EMPTY when neither
     * holds a compass.
     */
    private ItemStack getActiveNormalCompass(ServerPlayer player) {
        if (isNormalCompass(player.getMainHandItem())) {
            return player.getMainHandItem();
        }
        if (config.checkBothHands && isNormalCompass(player.getOffhandItem())) {
            return player.getOffhandItem();
        }
        return ItemStack.EMPTY;
    }

    /**
     * bound says the stack carries a lodestone component at all; target is null when no position
     * could be read from it.
     */
    private record LodestoneState(boolean bound, LodestoneTarget target) {
    }

    /**
     * Looks up the lodestone data component reflectively under two holder classes and two field
     * names, reads it from the stack and turns it into a target. Any failure yields unbound with
     * no target.
     */
    private LodestoneState findLodestoneState(ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return new LodestoneState(false, null);
        }
        try {
            // Probe the lodestone component to detect a bound compass (for the "broken" state)
            // and to recover its target when one is present.
            Object key = null;
            for (String holderName : new String[]{
                "net.minecraft.core.component.DataComponents",
                "net.minecraft.world.item.component.DataComponents"
            }) {
                Class<?> holder;
                try {
                    holder = Class.forName(holderName);
                } catch (Throwable ignored) {
                    continue;
                }
                try {
                    key = holder.getField("LODESTONE_TRACKER").get(null);
                    if (key != null) break;
                } catch (Throwable ignored) {
                }
                try {
                    key = holder.getField("LODESTONE_TARGET").get(null);
                    if (key != null) break;
                } catch (Throwable ignored) {
                }
            }
            if (key == null) {
                return new LodestoneState(false, null);
            }
            // The first attempt resolves get using the key's first interface as the parameter
            // type. A null result falls back to trying every one-argument get.
            Object tracker = stack.getClass().getMethod("get", key.getClass().getInterfaces().length > 0
                    ? key.getClass().getInterfaces()[0] : key.getClass()).invoke(stack, key);
            if (tracker == null) {
                // Try generic get(DataComponentType)
                for (Method m : stack.getClass().getMethods()) {
                    if (!m.getName().equals("get") || m.getParameterCount() != 1) continue;
                    try {
                        tracker = m.invoke(stack, key);
                        if (tracker != null) break;
                    } catch (Throwable ignored) {
                    }
                }
            }
            // A component that exists but yields no readable position is still reported as bound,
            // which buildCompassString treats as a broken lodestone.
            return new LodestoneState(tracker != null, extractLodestoneTarget(tracker));
        } catch (Throwable ignored) {
            return new LodestoneState(false, null);
        }
    }

    /**
     * Target only; callers that need the bound flag use findLodestoneState.
     */
    private LodestoneTarget findLodestoneTarget(ItemStack stack) {
        return findLodestoneState(stack).target();
    }

    /**
     * Walks accessor names to reach the position object, then reads its dimension and position and
     * takes block x, y and z. Returns null if either part cannot be found.
     */
    private LodestoneTarget extractLodestoneTarget(Object tracker) {
        if (tracker == null) {
            return null;
        }
        Object candidate = tracker;
        try {
            // The target may be wrapped in an Optional; unwrap it reflectively.
            for (String name : new String[]{"target", "globalPos", "pos", "lodestone"}) {
                // The first accessor that returns non-null after Optional unwrapping becomes the
                // candidate; if none does, the tracker itself is searched.
                try {
                    Object value = tracker.getClass().getMethod(name).invoke(tracker);
                    if (value instanceof Optional<?> optional) {
                        value = optional.orElse(null);
                    }
                    if (value != null) {
                        candidate = value;
                        break;
                    }
                } catch (Throwable ignored) {
                }
            }

            Object dim = null;
            Object pos = null;
            for (String name : new String[]{"dimension", "level", "dimensionKey"}) {
                try {
                    dim = candidate.getClass().getMethod(name).invoke(candidate);
                    if (dim != null) break;
                } catch (Throwable ignored) {
                }
            }
            for (String name : new String[]{"pos", "position", "blockPos"}) {
                try {
                    pos = candidate.getClass().getMethod(name).invoke(candidate);
                    if (pos != null) break;
                } catch (Throwable ignored) {
                }
            }
            if (dim == null || pos == null) {
                return null;
            }
            // Coordinates come through getX, getY and getZ as integers, so the target is stored at
            // whole block values.
            int x = ((Number) pos.getClass().getMethod("getX").invoke(pos)).intValue();
            int y = ((Number) pos.getClass().getMethod("getY").invoke(pos)).intValue();
            int z = ((Number) pos.getClass().getMethod("getZ").invoke(pos)).intValue();
            return new LodestoneTarget(resourceKeyId(dim), x, y, z);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Picks the dominant horizontal axis: dx 10 and dz -3 give east. Ties go to the z axis, where
     * zero or positive z counts as south.
     */
    private String getDirectionTo(ServerPlayer player, double targetX, double targetZ) {
        double dx = targetX - player.getX();
        double dz = targetZ - player.getZ();
        if (Math.abs(dx) > Math.abs(dz)) {
            return dx >= 0
                ? (config.useShortDirections ? language.shortDirections.getOrDefault("east", "E") : language.directions.getOrDefault("east", "East"))
                : (config.useShortDirections ? language.shortDirections.getOrDefault("west", "W") : language.directions.getOrDefault("west", "West"));
        }
        return dz >= 0
            ? (config.useShortDirections ? language.shortDirections.getOrDefault("south", "S") : language.directions.getOrDefault("south", "South"))
            : (config.useShortDirections ? language.shortDirections.getOrDefault("north", "N") : language.directions.getOrDefault("north", "North"));
    }

    /**
     * Config-gated holding check for either compass kind; the clock is not included.
     */
    private boolean isHoldingAnyCompass(ServerPlayer player) {
        return (config.compassEnabled && isHoldingCompass(player)) || (config.recoveryEnabled && isHoldingRecoveryCompass(player));
    }

    /**
     * The off hand counts only with checkBothHands; the recovery and clock checks follow the same
     * rule.
     */
    private boolean isHoldingCompass(ServerPlayer player) {
        return config.checkBothHands
            ? isNormalCompass(player.getMainHandItem()) || isNormalCompass(player.getOffhandItem())
            : isNormalCompass(player.getMainHandItem());
    }

    private boolean isHoldingRecoveryCompass(ServerPlayer player) {
        return config.checkBothHands
            ? isRecoveryCompass(player.getMainHandItem()) || isRecoveryCompass(player.getOffhandItem())
            : isRecoveryCompass(player.getMainHandItem());
    }

    /**
     * The empty check comes first, then the item type.
     */
    private boolean isNormalCompass(ItemStack stack) {
        return !stack.isEmpty() && stack.is(Items.COMPASS);
    }

    private boolean isRecoveryCompass(ItemStack stack) {
        return !stack.isEmpty() && stack.is(Items.RECOVERY_COMPASS);
    }

    private boolean isClock(ItemStack stack) {
        return !stack.isEmpty() && stack.is(Items.CLOCK);
    }

    private boolean isHoldingClock(ServerPlayer player) {
        return config.checkBothHands
            ? isClock(player.getMainHandItem()) || isClock(player.getOffhandItem())
            : isClock(player.getMainHandItem());
    }

    /**
     * Builds the clock line from the overworld clock time. Example: day time 30500 is tick 6500 of
     * day 2, giving hours (6 + 6) % 24 = 12 and minutes 500 * 60 / 1000 = 30, so 12:30.
     */
    private String buildClockString(ServerPlayer player) {
        long worldTime = levelDayTime(currentLevel(player));
        long ticksOfDay = Math.floorMod(worldTime, 24000L);
        long dayNumber = Math.floorDiv(worldTime, 24000L) + 1L;
        // The +6 shift maps tick 0 of a day to 06:00, and tick 18000 wraps to 00:00.
        int hours = (int) (((ticksOfDay / 1000L) + 6L) % 24L);
        int minutes = (int) ((ticksOfDay % 1000L) * 60L / 1000L);

        String timeString;
        if (config.clockUse24Hour) {
            timeString = String.format(Locale.ROOT, "%02d:%02d", hours, minutes);
        } else {
            // In 12-hour form, hours 0 and 12 both show as 12, with the AM label for hours below
            // 12.
            int hour12 = hours % 12;
            if (hour12 == 0) hour12 = 12;
            String suffix = hours < 12 ? language.clockAm : language.clockPm;
            timeString = String.format(Locale.ROOT, "%d:%02d %s", hour12, minutes, suffix);
        }

        String phaseLabel = formatTimeOfDay(worldTime);
        String timePart = config.clockShowTime ? phaseLabel + " " + timeString : phaseLabel;
        String dayPart = config.clockShowDay
            ? language.clockDayFormat.replace("{day}", Long.toString(dayNumber))
            : "";
        String weatherPart = config.clockShowWeather
            ? language.clockWeatherFormat.replace("{weather}", weatherName(currentLevel(player)))
            : "";

        // A custom template applies only when the preset is custom and the custom text is not
        // blank; & codes in it are converted to §.
        String clockTemplate = "custom".equals(config.clockFormatPreset)
            && config.clockCustomFormat != null && !config.clockCustomFormat.isBlank()
            ? ZalraLorRuntime.translateAmp(config.clockCustomFormat)
            : language.clockFormat;

        // Unused placeholders become empty strings, and cleanupText removes the leftover
        // separators and gaps.
        return cleanupText(clockTemplate
            .replace("{icon}", language.clockIcon + language.colorReset)
            .replace("{time}", timePart)
            .replace("{day}", dayPart)
            .replace("{weather}", weatherPart));
    }

    /**
     * Returns one of eight arrows for the target's position relative to the player's facing, or a
     * dot when the player stands on the target's x and z.
     */
    private String relativeArrow(ServerPlayer player, double targetX, double targetZ) {
        double dx = targetX - player.getX();
        double dz = targetZ - player.getZ();
        if (Math.abs(dx) < 1.0e-4 && Math.abs(dz) < 1.0e-4) return "•";
        // Minecraft uses west=-X, east=+X, north=-Z, south=+Z.
        double targetYaw = Math.toDegrees(Math.atan2(-dx, dz));
        // Example: a target due south gives targetYaw 0. A player facing south (yaw 0) gets ↑, and
        // one facing west (yaw 90) gets relative -90, which maps to ←.
        double relative = targetYaw - player.getYRot();
        // Normalizes any difference into the range -180 to 180: 270 becomes -90.
        relative = ((relative % 360.0) + 540.0) % 360.0 - 180.0;
        String[] arrows = new String[]{"↑", "↗", "→", "↘", "↓", "↙", "←", "↖"};
        // Rounds to 45-degree sectors and wraps negative values, so sector -2 becomes index 6.
        long sector = Math.round(relative / 45.0);
        int index = (int) ((sector % 8 + 8) % 8);
        return arrows[index];
    }

    /**
     * Linear search over all levels by dimension id; null when none matches or there is no server.
     */
    private ServerLevel levelForDimension(String dimId) {
        if (server == null || dimId == null) {
            return null;
        }
        for (ServerLevel level : server.getAllLevels()) {
            if (dimensionId(level).equals(dimId)) {
                return level;
            }
        }
        return null;
    }

    /**
     * Copies the stored death point into the player's vanilla last-death location, so a vanilla
     * recovery compass points at it. Skipped when the marker's dimension is not loaded.
     */
    private void syncVanillaDeathNeedle(ServerPlayer player) {
        if (!config.recoveryEnabled || !config.recoverySyncVanillaNeedle) {
            return;
        }
        DeathMarker marker = deathMarkers.get(player.getUUID());
        if (marker == null) {
            return;
        }
        ServerLevel deathLevel = levelForDimension(marker.dimension());
        if (deathLevel == null) {
            return;
        }
        try {
            BlockPos pos = BlockPos.containing(marker.x(), marker.y(), marker.z());
            player.setLastDeathLocation(Optional.of(GlobalPos.of(deathLevel.dimension(), pos)));
        } catch (Throwable ignored) {
        }
    }

    /**
     * Adds or moves a single death waypoint for a player holding a recovery compass while the
     * marker is in the current dimension; any other case removes it.
     */
    private void updateRecoveryWaypoint(ServerPlayer player, boolean holdingRecovery) {
        boolean shouldShow = config.recoveryEnabled && config.recoveryLocatorWaypoint && config.locatorBarEnabled && holdingRecovery;
        DeathMarker marker = deathMarkers.get(player.getUUID());
        // Changing dimension counts as not shown, so the waypoint is removed, and a fresh one with
        // a new id is added on return.
        if (!shouldShow || marker == null || !dimensionId(currentLevel(player)).equals(marker.dimension())) {
            clearRecoveryWaypoint(player);
            return;
        }
        if (player.connection == null) {
            return;
        }
        BlockPos pos = BlockPos.containing(marker.x(), marker.y(), marker.z());
        UUID existing = deathWaypointIds.get(player.getUUID());
        try {
            Waypoint.Icon icon = recoveryWaypointIcon();
            // The first show records a random id before sending; later calls reuse it to move the
            // same waypoint.
            if (existing == null) {
                UUID id = UUID.randomUUID();
                deathWaypointIds.put(player.getUUID(), id);
                player.connection.send(ClientboundTrackedWaypointPacket.addWaypointPosition(id, icon, pos));
            } else {
                player.connection.send(ClientboundTrackedWaypointPacket.updateWaypointPosition(existing, icon, pos));
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * The id is removed from the map even when there is no connection to send the removal to.
     */
    private void clearRecoveryWaypoint(ServerPlayer player) {
        UUID existing = deathWaypointIds.remove(player.getUUID());
        if (existing == null || player.connection == null) {
            return;
        }
        try {
            player.connection.send(ClientboundTrackedWaypointPacket.removeWaypoint(existing));
        } catch (Throwable ignored) {
        }
    }

    /**
     * Diffs the lodestones of held compasses against the waypoints the client already has. Stale
     * ones are removed, new ones are added with a fresh id, and existing ones are updated with the
     * same colour.
     */
    private void updateLodestoneWaypoint(ServerPlayer player, boolean holdingCompass) {
        boolean shouldShow = config.compassEnabled && config.compassLodestoneWaypoint && config.locatorBarEnabled && holdingCompass;
        if (!shouldShow || player.connection == null) {
            clearLodestoneWaypoint(player);
            return;
        }
        // Collect every held compass that points to a lodestone in this viewer's dimension.
        // Key by lodestone coordinates so two compasses bound to the same lodestone produce a single dot,
        // while two compasses bound to different lodestones show two dots.
        Map<String, LodestoneTarget> targets = new LinkedHashMap<>();
        String dim = dimensionId(currentLevel(player));
        for (ItemStack stack : heldNormalCompasses(player)) {
            LodestoneTarget t = findLodestoneTarget(stack);
            if (t == null || !dim.equals(t.dimension())) continue;
            targets.put(lodestoneKey(t), t);
        }

        // Created on demand and removed at the end if empty, so the map holds only players with
        // live lodestone waypoints.
        Map<String, UUID> current = lodestoneWaypointIds.computeIfAbsent(player.getUUID(), k -> new HashMap<>());

        // Remove waypoints whose lodestone is no longer held in this dimension
        Iterator<Map.Entry<String, UUID>> it = current.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, UUID> e = it.next();
            if (!targets.containsKey(e.getKey())) {
                try {
                    player.connection.send(ClientboundTrackedWaypointPacket.removeWaypoint(e.getValue()));
                } catch (Throwable ignored) {
                }
                it.remove();
            }
        }

        // Add / update waypoints for each current lodestone target
        for (Map.Entry<String, LodestoneTarget> e : targets.entrySet()) {
            LodestoneTarget t = e.getValue();
            BlockPos pos = BlockPos.containing(t.x(), t.y(), t.z());
            Waypoint.Icon icon = lodestoneWaypointIcon(lodestoneColor(e.getKey()));
            try {
                UUID id = current.get(e.getKey());
                if (id == null) {
                    id = UUID.randomUUID();
                    current.put(e.getKey(), id);
                    player.connection.send(ClientboundTrackedWaypointPacket.addWaypointPosition(id, icon, pos));
                } else {
                    player.connection.send(ClientboundTrackedWaypointPacket.updateWaypointPosition(id, icon, pos));
                }
            } catch (Throwable ignored) {
            }
        }

        if (current.isEmpty()) {
            lodestoneWaypointIds.remove(player.getUUID());
        }
    }

    /**
     * At most two entries: the main hand, then the off hand when both hands are checked.
     */
    private List<ItemStack> heldNormalCompasses(ServerPlayer player) {
        List<ItemStack> list = new ArrayList<>(2);
        if (isNormalCompass(player.getMainHandItem())) {
            list.add(player.getMainHandItem());
        }
        if (config.checkBothHands && isNormalCompass(player.getOffhandItem())) {
            list.add(player.getOffhandItem());
        }
        return list;
    }

    /**
     * Key text such as minecraft:overworld@10,64,-20; coordinates are cast to int, so the same
     * block always gives the same key.
     */
    private String lodestoneKey(LodestoneTarget t) {
        return t.dimension() + "@" + (int) t.x() + "," + (int) t.y() + "," + (int) t.z();
    }

    // RGB colours (0xRRGGBB) with matching legacy colour codes. The index is derived from the
    // lodestone key, so each lodestone keeps the same colour across waypoint updates.
    private static final int[] LODESTONE_PALETTE = new int[]{
        0xff4d4d, 0x4da6ff, 0x4dff6a, 0xffd24d, 0xc77dff, 0x4df0ff,
        0xff8a3d, 0xff6fb5, 0xb6ff4d, 0xffffff, 0x9ad0ff, 0x00e0a8
    };
    /**
     * Parallel to LODESTONE_PALETTE: the same index picks the waypoint colour and the chat code
     * used in multi-lodestone text.
     */
    private static final char[] LODESTONE_PALETTE_CODE = new char[]{
        'c', '9', 'a', 'e', '5', 'b', '6', 'd', 'a', 'f', 'b', '3'
    };

    /**
     * Spreads the key's hashCode with xor-shifts and multiplications; floorMod then keeps the
     * index between 0 and 11 even for negative hashes.
     */
    private int paletteIndex(String key) {
        int h = key.hashCode();
        h ^= h >>> 16;
        h *= 0x7feb352d;
        h ^= h >>> 15;
        h *= 0x846ca68b;
        h ^= h >>> 16;
        return Math.floorMod(h, LODESTONE_PALETTE.length);
    }

    private int lodestoneColor(String key) {
        return LODESTONE_PALETTE[paletteIndex(key)];
    }

    private String lodestoneColorCode(String key) {
        return "§" + LODESTONE_PALETTE_CODE[paletteIndex(key)];
    }

    /**
     * Waypoint icon with the lodestone style and the given colour. If setting a field throws,
     * whatever was not set keeps the icon's defaults.
     */
    private Waypoint.Icon lodestoneWaypointIcon(int color) {
        Waypoint.Icon icon = new Waypoint.Icon();
        try {
            icon.style = ResourceKey.create(WaypointStyleAssets.ROOT_ID,
                    Identifier.fromNamespaceAndPath("zalralor", "lodestone"));
            icon.color = Optional.of(color);
        } catch (Throwable ignored) {
        }
        return icon;
    }

    /**
     * Same construction for the death waypoint, with a fixed colour.
     */
    private Waypoint.Icon recoveryWaypointIcon() {
        Waypoint.Icon icon = new Waypoint.Icon();
        try {
            // Custom waypoint style for the death-position dot.
            icon.style = ResourceKey.create(WaypointStyleAssets.ROOT_ID,
                    Identifier.fromNamespaceAndPath("zalralor", "recovery"));
            // Distinct red tint for the death-position dot.
            icon.color = Optional.of(0xd64545);
        } catch (Throwable ignored) {
        }
        return icon;
    }

    /**
     * Removes the player's whole entry, then tells the client to drop each id it held.
     */
    private void clearLodestoneWaypoint(ServerPlayer player) {
        Map<String, UUID> current = lodestoneWaypointIds.remove(player.getUUID());
        if (current == null || current.isEmpty() || player.connection == null) {
            return;
        }
        for (UUID id : current.values()) {
            try {
                player.connection.send(ClientboundTrackedWaypointPacket.removeWaypoint(id));
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Assembles the HUD line. When dual mode applies, both compass parts appear in the configured
     * order; otherwise the recovery compass takes priority over the normal one. A clock part is
     * appended after dualSeparator.
     */
    private String buildActionBar(ServerPlayer player) {
        boolean compassActive = config.compassEnabled && isHoldingCompass(player);
        boolean recoveryActive = config.recoveryEnabled && isHoldingRecoveryCompass(player);
        boolean clockActive = config.clockEnabled && isHoldingClock(player);

        String compassPart;
        // Dual mode needs both compasses held, and the separator is placed only when both parts
        // are shown. Any dualPriority other than recovery_first puts the compass first.
        if (config.dualModeEnabled && compassActive && recoveryActive) {
            StringBuilder builder = new StringBuilder();
            if ("recovery_first".equalsIgnoreCase(config.dualPriority)) {
                if (config.dualShowRecovery) {
                    builder.append(buildRecoveryString(player, true));
                }
                if (config.dualShowCompass && config.dualShowRecovery) {
                    builder.append(config.dualSeparator);
                }
                if (config.dualShowCompass) {
                    builder.append(buildCompassString(player));
                }
            } else {
                if (config.dualShowCompass) {
                    builder.append(buildCompassString(player));
                }
                if (config.dualShowCompass && config.dualShowRecovery) {
                    builder.append(config.dualSeparator);
                }
                if (config.dualShowRecovery) {
                    builder.append(buildRecoveryString(player, true));
                }
            }
            compassPart = builder.toString();
        } else if (recoveryActive) {
            compassPart = buildRecoveryString(player, false);
        } else if (compassActive) {
            compassPart = buildCompassString(player);
        } else {
            compassPart = "";
        }

        // With no compass text the clock stands alone, so no leading separator appears.
        if (clockActive) {
            String clockPart = buildClockString(player);
            if (compassPart == null || compassPart.isEmpty()) {
                return clockPart;
            }
            return compassPart + config.dualSeparator + clockPart;
        }
        return compassPart;
    }

    /**
     * Chooses among four outputs: one lodestone, several lodestones, a bound compass with no
     * target in this dimension (last-known or broken), or the plain template with the player's
     * position.
     */
    private String buildCompassString(ServerPlayer player) {
        if (config.compassUseLodestoneTarget) {
            // Collect lodestone targets across ALL held compasses (main + offhand). Compasses bound to the
            // SAME lodestone collapse into one entry; compasses bound to different lodestones each get their own.
            Map<String, LodestoneTarget> targets = new LinkedHashMap<>();
            String dim = dimensionId(currentLevel(player));
            for (ItemStack stack : heldNormalCompasses(player)) {
                LodestoneTarget t = findLodestoneTarget(stack);
                if (t == null || !dim.equals(t.dimension())) continue;
                targets.put(lodestoneKey(t), t);
            }
            if (targets.size() == 1) {
                LodestoneTarget only = targets.values().iterator().next();
                lastKnownLodestoneTargets.put(player.getUUID(), only);
                return buildLodestoneCompassString(player, only, false);
            }
            if (targets.size() > 1) {
                return buildMultiLodestoneCompassString(player, targets);
            }
            // fall through to single-target broken-lodestone handling below
            LodestoneState activeState = findLodestoneState(getActiveNormalCompass(player));
            // Reached with zero targets in this dimension, so a bound component here also covers a
            // compass whose lodestone is in another dimension.
            if (activeState.bound()) {
                LodestoneTarget lastKnown = lastKnownLodestoneTargets.get(player.getUUID());
                // The last-known target comes from the most recent single-target render for this
                // player and is shown with the broken label.
                if (config.compassShowBrokenLodestoneLastKnown && lastKnown != null) {
                    return buildLodestoneCompassString(player, lastKnown, true);
                }
                return buildBrokenLodestoneCompassString(player);
            }
        }
        // Plain template path, also used when lodestone targeting is off or the held compass has
        // no lodestone component.
        String x = formatCoordinate(player.getX());
        String y = formatCoordinate(player.getY());
        String z = formatCoordinate(player.getZ());
        String biomeText = config.showBiome ? language.colorBiome + getBiomeName(player) + language.colorReset : "";
        String directionText = config.showDirection ? language.colorDirection + getDirection(player) + language.colorReset : "";
        String timeText = config.showTimeOfDay ? formatTimeOfDay(levelDayTime(currentLevel(player))) : "";
        String worldText = config.showCompassWorld ? language.colorWorld + getWorldName(dimensionId(currentLevel(player))) + language.colorReset : "";
        String template = compassTemplate();
        return cleanupText(template
            .replace("{icon}", language.colorCompassIcon + language.compassIcon + language.colorReset)
            .replace("{x}", config.showCoordinates ? language.colorCoordinate + x + language.colorReset : "")
            .replace("{y}", config.showCoordinates ? language.colorCoordinate + y + language.colorReset : "")
            .replace("{z}", config.showCoordinates ? language.colorCoordinate + z + language.colorReset : "")
            .replace("{biome}", biomeText)
            .replace("{direction}", directionText)
            .replace("{time}", timeText)
            .replace("{world}", worldText));
    }

    /**
     * Fixed layout: the player's own position, a house mark with the lodestone position, then
     * optional world and direction parts and the broken label.
     */
    private String buildLodestoneCompassString(ServerPlayer player, LodestoneTarget lodestoneTarget, boolean broken) {
        String selfX = language.colorCoordinate + formatCoordinate(player.getX()) + language.colorReset;
        String selfY = language.colorCoordinate + formatCoordinate(player.getY()) + language.colorReset;
        String selfZ = language.colorCoordinate + formatCoordinate(player.getZ()) + language.colorReset;
        String lodestoneX = language.colorCoordinate + formatCoordinate(lodestoneTarget.x()) + language.colorReset;
        String lodestoneY = language.colorCoordinate + formatCoordinate(lodestoneTarget.y()) + language.colorReset;
        String lodestoneZ = language.colorCoordinate + formatCoordinate(lodestoneTarget.z()) + language.colorReset;
        String directionText = config.showDirection ? language.colorDirection + getDirectionTo(player, lodestoneTarget.x(), lodestoneTarget.z()) + language.colorReset : "";
        String worldText = config.showCompassWorld ? language.colorWorld + getWorldName(lodestoneTarget.dimension()) + language.colorReset : "";
        String sep = language.colorSeparator + " | " + language.colorReset;
        String lodestoneLabel = language.colorCompassIcon + "⌂" + language.colorReset + " ";
        // The broken label is appended last, and only when the last-known position is shown.
        String brokenText = broken ? sep + "§c" + message("lodestone-broken") + language.colorReset : "";
        return cleanupText(
            language.colorCompassIcon + language.compassIcon + language.colorReset + " "
                + "§fX: " + selfX + " §fY: " + selfY + " §fZ: " + selfZ
                + sep + lodestoneLabel
                + "§fX: " + lodestoneX + " §fY: " + lodestoneY + " §fZ: " + lodestoneZ
                + (worldText.isEmpty() ? "" : (sep + worldText))
                + (directionText.isEmpty() ? "" : (sep + directionText))
                + brokenText
        );
    }

    /**
     * Lists each lodestone numbered from 1 in encounter order, main hand first, with its palette
     * colour code so the numbers match the waypoint colours.
     */
    private String buildMultiLodestoneCompassString(ServerPlayer player, Map<String, LodestoneTarget> targets) {
        String selfX = language.colorCoordinate + formatCoordinate(player.getX()) + language.colorReset;
        String selfY = language.colorCoordinate + formatCoordinate(player.getY()) + language.colorReset;
        String selfZ = language.colorCoordinate + formatCoordinate(player.getZ()) + language.colorReset;
        String sep = language.colorSeparator + " | " + language.colorReset;
        StringBuilder sb = new StringBuilder();
        sb.append(language.colorCompassIcon + language.compassIcon + language.colorReset + " ")
            .append("§fX: ").append(selfX).append(" §fY: ").append(selfY).append(" §fZ: ").append(selfZ);
        // Numbering follows LinkedHashMap insertion order, so the same hands give the same numbers
        // on each redraw.
        int n = 1;
        for (Map.Entry<String, LodestoneTarget> e : targets.entrySet()) {
            LodestoneTarget t = e.getValue();
            String code = lodestoneColorCode(e.getKey());
            String lx = language.colorCoordinate + formatCoordinate(t.x()) + language.colorReset;
            String ly = language.colorCoordinate + formatCoordinate(t.y()) + language.colorReset;
            String lz = language.colorCoordinate + formatCoordinate(t.z()) + language.colorReset;
            sb.append(sep).append(code).append("⌂").append(n).append(language.colorReset).append(" ")
              .append("§fX: ").append(lx).append(" §fY: ").append(ly).append(" §fZ: ").append(lz);
            n++;
        }
        return cleanupText(sb.toString());
    }

    /**
     * The player's own position plus the broken label, used when no target position is known at
     * all.
     */
    private String buildBrokenLodestoneCompassString(ServerPlayer player) {
        String x = language.colorCoordinate + formatCoordinate(player.getX()) + language.colorReset;
        String y = language.colorCoordinate + formatCoordinate(player.getY()) + language.colorReset;
        String z = language.colorCoordinate + formatCoordinate(player.getZ()) + language.colorReset;
        return cleanupText(language.colorCompassIcon + language.compassIcon + language.colorReset + " " + "§fX: " + x + " §fY: " + y + " §fZ: " + z + language.colorSeparator + " | " + language.colorReset + "§c" + message("lodestone-broken") + language.colorReset);
    }

    /**
     * A non-blank custom format wins, compact and minimal use built-in templates, and anything
     * else falls back to the language file, including custom with a blank format.
     */
    private String compassTemplate() {
        if ("custom".equals(config.compassFormatPreset)
            && config.compassCustomFormat != null && !config.compassCustomFormat.isBlank()) {
            return ZalraLorRuntime.translateAmp(config.compassCustomFormat);
        }
        return switch (config.compassFormatPreset) {
            case "compact" -> """
                {icon} §f{x} §7/ §f{y} §7/ §f{z} §7| §f{direction}{world}""";
            case "minimal" -> """
                {icon} §f{x} §7{y} §7{z}{world}""";
            default -> language.compassFormat;
        };
    }

    /**
     * Same selection for the recovery line, whose presets include {distance}.
     */
    private String recoveryTemplate() {
        if ("custom".equals(config.recoveryFormatPreset)
            && config.recoveryCustomFormat != null && !config.recoveryCustomFormat.isBlank()) {
            return ZalraLorRuntime.translateAmp(config.recoveryCustomFormat);
        }
        return switch (config.recoveryFormatPreset) {
            case "compact" -> """
                {icon} §f{x} §7/ §f{y} §7/ §f{z}{world}{distance}""";
            case "minimal" -> """
                {icon} §f{x} §7{y} §7{z}{distance}""";
            default -> language.recoveryFormat;
        };
    }

    /**
     * Dual-mode variant whose presets omit {distance}; the custom format is shared with
     * recoveryTemplate.
     */
    private String recoveryDualTemplate() {
        if ("custom".equals(config.recoveryFormatPreset)
            && config.recoveryCustomFormat != null && !config.recoveryCustomFormat.isBlank()) {
            return ZalraLorRuntime.translateAmp(config.recoveryCustomFormat);
        }
        return switch (config.recoveryFormatPreset) {
            case "compact" -> """
                {icon} §f{x} §7/ §f{y} §7/ §f{z}{world}""";
            case "minimal" -> """
                {icon} §f{x} §7{y} §7{z}""";
            default -> language.recoveryDualFormat;
        };
    }

    /**
     * Converts & followed by a colour or format code character into § with the code lowercased: &C
     * becomes §c, while &z stays as it is.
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
     * Normalizes separators left by emptied placeholders: runs of §7| collapse to one, separators
     * at the start or end are removed, and whitespace runs shrink to a single space. Example: "A
     * §7| §7| B §7|" becomes "A §7| B".
     */
    private String cleanupText(String text) {
        return text
            .replaceAll("(\\s*§7\\|\\s*)+", " §7| ")
            .replaceAll("^\\s*§7\\|\\s*", "")
            .replaceAll("\\s*§7\\|\\s*$", "")
            .replaceAll("\\s{2,}", " ")
            .trim();
    }

    /**
     * Renders the death line from the marker. Distance shows the unknown message in another
     * dimension, while the height and arrow parts appear only in the marker's dimension.
     */
    private String buildRecoveryString(ServerPlayer player, boolean dual) {
        DeathMarker marker = deathMarkers.get(player.getUUID());
        // No death recorded: the noDeathFormat message with the recovery icon is shown instead.
        if (marker == null) {
            return language.noDeathFormat.replace("{icon}", language.colorRecoveryIcon + language.recoveryIcon + language.colorReset);
        }
        // Dual mode uses the variant template whose presets omit distance.
        String format = dual ? recoveryDualTemplate() : recoveryTemplate();
        String result = format
            .replace("{icon}", language.colorRecoveryIcon + language.recoveryIcon + language.colorReset)
            .replace("{x}", language.colorCoordinate + formatCoordinate(marker.x()) + language.colorReset)
            .replace("{y}", language.colorCoordinate + formatCoordinate(marker.y()) + language.colorReset)
            .replace("{z}", language.colorCoordinate + formatCoordinate(marker.z()) + language.colorReset);
        // World and time are each wrapped in parentheses here.
        String worldText = config.showDeathWorld ? language.colorWorld + " (" + getWorldName(marker.dimension()) + ")" + language.colorReset : "";
        String timeText = config.showDeathTime ? language.colorDeathTime + " (" + formatDeathTime(marker.timeMillis()) + ")" + language.colorReset : "";
        String distanceText = "";
        if (config.showDeathDistance) {
            String distanceValue;
            if (dimensionId(currentLevel(player)).equals(marker.dimension())) {
                double dx = player.getX() - marker.x();
                double dy = player.getY() - marker.y();
                double dz = player.getZ() - marker.z();
                double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
                // Under 1000 blocks the distance is whole meters, such as 742 followed by the
                // meters message. From 1000 on it is kilometres with one decimal, so 1500 gives
                // 1.5.
                distanceValue = distance < 1000.0
                    ? String.format(Locale.ROOT, "%.0f%s", distance, message("meters"))
                    : String.format(Locale.ROOT, "%.1f%s", distance / 1000.0, message("kilometers"));
            } else {
                distanceValue = message("unknown");
            }
            // distanceFormat is a String.format pattern that takes the already formatted value.
            distanceText = language.colorDeathDistance + String.format(Locale.ROOT, language.distanceFormat, distanceValue) + language.colorReset;
        }

        // If both show-distance and show-height are enabled, keep the distance text and
        // append the vertical offset as a separate arrow+value (the compact ↑/↓/• marker).
        if (config.showDeathHeight && dimensionId(currentLevel(player)).equals(marker.dimension())) {
            // Vertical offset from player to marker: 5.7 gives ↑5, -3.2 gives ↓3, and within one
            // block either way a dot is shown.
            double dy = marker.y() - player.getY();
            String arrow = dy > 1.0 ? "↑" : dy < -1.0 ? "↓" : "•";
            distanceText += language.colorDeathDistance + " " + arrow + Math.abs((int) dy) + message("meters") + language.colorReset;
        }
        // The arrow and cardinal direction are added only outside dual mode.
        String arrowText = "";
        if (config.recoveryShowDirectionArrow && !dual
            && dimensionId(currentLevel(player)).equals(marker.dimension())) {
            String arrow = relativeArrow(player, marker.x(), marker.z());
            String cardinal = getDirectionTo(player, marker.x(), marker.z());
            arrowText = language.recoveryDirectionFormat
                .replace("{arrow}", arrow)
                .replace("{direction}", cardinal);
        }
        // The arrow text is appended after the template rather than placed through a placeholder,
        // and cleanupText is not applied to this line.
        return result
            .replace("{world}", worldText)
            .replace("{time}", timeText)
            .replace("{distance}", distanceText) + arrowText;
    }

    /**
     * With zero decimals the value is floored, so -0.5 shows as -1 and 12.9 as 12. Otherwise
     * exactly that many decimals are printed with a dot; for example, 12.3 with 2 decimals gives
     * 12.30.
     */
    private String formatCoordinate(double value) {
        if (config.coordinateDecimals == 0) {
            return Integer.toString((int) Math.floor(value));
        }
        DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance(Locale.ROOT);
        DecimalFormat decimalFormat = new DecimalFormat("0." + "#".repeat(config.coordinateDecimals), symbols);
        decimalFormat.setMaximumFractionDigits(config.coordinateDecimals);
        decimalFormat.setMinimumFractionDigits(config.coordinateDecimals);
        return decimalFormat.format(value);
    }


    /**
     * Biome key path, such as plains, looked up in lowercase in the language table; untranslated
     * keys are shown as they are.
     */
    private String getBiomeName(ServerPlayer player) {
        String biomeKey = currentLevel(player).getBiome(player.blockPosition()).unwrapKey()
            .map(ZalraLorRuntime::resourceKeyPath)
            .orElse("unknown");
        return language.biomeTranslations.getOrDefault(biomeKey.toLowerCase(Locale.ROOT), biomeKey);
    }

    /**
     * Full dimension ids are the lookup keys; unknown ones show the raw id.
     */
    private String getWorldName(String key) {
        return language.worldTranslations.getOrDefault(key, key);
    }

    /**
     * The short form falls back to the uppercase first letter, such as N for north; any direction
     * value not listed maps to north.
     */
    private String getDirection(ServerPlayer player) {
        String key = switch (player.getDirection()) {
            case NORTH -> "north";
            case SOUTH -> "south";
            case EAST -> "east";
            case WEST -> "west";
            default -> "north";
        };
        return config.useShortDirections
            ? language.shortDirections.getOrDefault(key, key.substring(0, 1).toUpperCase(Locale.ROOT))
            : language.directions.getOrDefault(key, key);
    }



    /**
     * Reads the overworld clock time directly, then by reflection through several method names,
     * and returns 0 if nothing answers.
     */
    private long levelDayTime(ServerLevel level) {
        if (level == null) return 0L;
        try {
            return level.getOverworldClockTime();
        } catch (Throwable ignored) {
            // fall through to reflection
        }
        try {
            for (String name : new String[]{"getOverworldClockTime", "getDayTime", "dayTime", "getTimeOfDay"}) {
                try {
                    Object value = level.getClass().getMethod(name).invoke(level);
                    if (value instanceof Number number) return number.longValue();
                } catch (NoSuchMethodException ignored) {
                }
            }
        } catch (Throwable ignored) {
        }
        return 0L;
    }

    /**
     * Thunder is checked before rain because a thundering level is also raining; a null level
     * counts as clear.
     */
    private String levelWeatherKey(ServerLevel level) {
        if (level == null) return "clear";
        try {
            if (level.isThundering()) return "thunder";
            if (level.isRaining()) return "rain";
            return "clear";
        } catch (Throwable ignored) {
        }
        // Reflective fallback, used only if the direct calls threw.
        if (invokeBoolean(level, "isThundering")) return "thunder";
        if (invokeBoolean(level, "isRaining")) return "rain";
        return "clear";
    }

    /**
     * Only a Boolean true result counts; any failure gives false.
     */
    private boolean invokeBoolean(Object target, String method) {
        try {
            Object value = target.getClass().getMethod(method).invoke(target);
            return value instanceof Boolean b && b;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Translated weather label, falling back to the key clear, rain or thunder.
     */
    private String weatherName(ServerLevel level) {
        String key = levelWeatherKey(level);
        return language.weatherFormats.getOrDefault(key, key);
    }

    /**
     * In overlay mode the text goes out as a custom payload; otherwise the overlay is cleared and
     * the text goes to the action bar as a component.
     */
    private void dispatchCompassMessage(ServerPlayer player, String legacyText) {
        if (usesOverlayMessages()) {
            // Keep the vanilla action bar empty so the overlay text is not shown twice.
            sendActionBarCompat(player, Component.empty());
            sendOverlayMessage(player, legacyText);
        } else {
            sendOverlayClear(player);
            sendActionBar(player, parseLegacy(legacyText));
        }
    }

    /**
     * Empties the action bar in both modes and also clears the overlay when overlay mode is in
     * use.
     */
    private void clearCompassMessage(ServerPlayer player) {
        if (usesOverlayMessages()) {
            sendOverlayClear(player);
        }
        sendActionBarCompat(player, Component.empty());
    }

    /**
     * Overlay mode is selected only by the word overlay, ignoring case.
     */
    private boolean usesOverlayMessages() {
        return "overlay".equalsIgnoreCase(config.messageOutputMode);
    }

    /**
     * Send failures are logged only in debug mode, under the event category.
     */
    private void sendOverlayMessage(ServerPlayer player, String legacyText) {
        try {
            String encoded = encodeOverlayPayload(legacyText);
            ServerPlayNetworking.send(player, new ZalraLorOverlayPayload(encoded));
        } catch (Throwable throwable) {
            debug("event", "failed to send overlay payload: " + throwable.getClass().getSimpleName());
        }
    }

    /**
     * Sends the payload text clear in place of an encoded line; failures are ignored.
     */
    private void sendOverlayClear(ServerPlayer player) {
        try {
            ServerPlayNetworking.send(player, new ZalraLorOverlayPayload("clear"));
        } catch (Throwable ignored) {
        }
    }

    /**
     * Payload layout: nine header fields joined by semicolons (x and y offset, line spacing,
     * anchor, scale percent, alignment, background flag, background opacity, shadow flag), then
     * each line prefixed by a pipe. For example, a header might read
     * 0;0;10;hotbar;100;left;1;50;0.
     */
    private String encodeOverlayPayload(String legacyText) {
        List<String> lines = splitOverlayPayloadLines(legacyText);
        StringBuilder builder = new StringBuilder();
        builder.append(config.overlayXOffset)
            .append(';').append(config.overlayYOffset)
            .append(';').append(config.overlayLineSpacing)
            .append(';').append(config.overlayAnchor == null ? "hotbar" : config.overlayAnchor)
            .append(';').append(config.overlayScalePercent)
            .append(';').append(config.overlayAlignment == null ? "left" : config.overlayAlignment)
            .append(';').append(config.overlayBackground ? 1 : 0)
            .append(';').append(config.overlayBackgroundOpacity)
            .append(';').append(config.overlayShadow ? 1 : 0);
        // Lines are escaped so that a pipe or semicolon inside them cannot be read as a line or
        // field separator.
        for (String line : lines) {
            builder.append('|').append(escapeOverlay(line));
        }
        return builder.toString();
    }

    /**
     * Splits the HUD text into overlay lines at dualSeparator, keeping colour codes. If that
     * yields nothing, it retries on the text with codes stripped, and otherwise returns the whole
     * text as one line. A blank input gives no lines.
     */
    private List<String> splitOverlayPayloadLines(String input) {
        List<String> lines = new ArrayList<>();
        if (input == null || input.isBlank()) {
            return lines;
        }

        String rawDual = config.dualSeparator == null ? "" : config.dualSeparator;
        if (!rawDual.isBlank() && input.contains(rawDual)) {
            for (String part : input.split(Pattern.quote(rawDual))) {
                String trimmed = part.trim();
                if (!trimmed.isEmpty()) {
                    lines.add(trimmed);
                }
            }
            if (!lines.isEmpty()) {
                return lines;
            }
        }

        // Lines from this fallback lose their § and & codes, because both the separator and the
        // input are stripped.
        String plainDual = stripLegacy(rawDual).trim();
        if (!plainDual.isEmpty()) {
            String plainInput = stripLegacy(input);
            if (plainInput.contains(plainDual)) {
                for (String part : plainInput.split(Pattern.quote(plainDual))) {
                    String trimmed = part.trim();
                    if (!trimmed.isEmpty()) {
                        lines.add(trimmed);
                    }
                }
                if (!lines.isEmpty()) {
                    return lines;
                }
            }
        }

        // Only reached when neither split produced a non-empty part.
        lines.add(input.trim());
        return lines;
    }

    /**
     * Backslashes are doubled first, so the \p and \s escapes inserted next for pipe and semicolon
     * stay unambiguous.
     */
    private String escapeOverlay(String text) {
        return text.replace("\\", "\\\\").replace("|", "\\p").replace(";", "\\s");
    }

    /**
     * Tries three reflective ways of showing a component and stops at the first that succeeds:
     * displayClientMessage with overlay true, sendSystemMessage with overlay true, then plain
     * sendSystemMessage.
     */
    private void sendActionBarCompat(ServerPlayer player, Component component) {
        try {
            player.getClass().getMethod("displayClientMessage", Component.class, boolean.class).invoke(player, component, true);
            return;
        } catch (Throwable ignored) {
        }
        try {
            player.getClass().getMethod("sendSystemMessage", Component.class, boolean.class).invoke(player, component, true);
            return;
        } catch (Throwable ignored) {
        }
        try {
            player.getClass().getMethod("sendSystemMessage", Component.class).invoke(player, component);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Phase by tick of day: below 1000 is morning, below 13000 day, below 18000 evening, and the
     * rest night. For example, 12500 is day and 20000 is night, and floorMod keeps negative times
     * in range.
     */
    private String formatTimeOfDay(long dayTime) {
        long time = Math.floorMod(dayTime, 24000L);
        if (time < 1000L) {
            return language.colorTimeOfDay + language.timeFormats.getOrDefault("morning", "Morning") + language.colorReset;
        }
        if (time < 13000L) {
            return language.colorTimeOfDay + language.timeFormats.getOrDefault("day", "Day") + language.colorReset;
        }
        if (time < 18000L) {
            return language.colorTimeOfDay + language.timeFormats.getOrDefault("evening", "Evening") + language.colorReset;
        }
        return language.colorTimeOfDay + language.timeFormats.getOrDefault("night", "Night") + language.colorReset;
    }

    /**
     * Age since death, shown in the largest unit reached: 45 s stays seconds, 125 s is 2 minutes,
     * 7200 s is 2 hours and 90000 s is 1 day. A timestamp in the future counts as zero.
     */
    private String formatDeathTime(long deathTimeMillis) {
        long seconds = Math.max(0L, (System.currentTimeMillis() - deathTimeMillis) / 1000L);
        if (seconds < 60L) {
            return String.format(Locale.ROOT, language.recoveryTimeFormats.getOrDefault("seconds", "%d sec"), seconds);
        }
        if (seconds < 3600L) {
            return String.format(Locale.ROOT, language.recoveryTimeFormats.getOrDefault("minutes", "%d min"), seconds / 60L);
        }
        if (seconds < 86400L) {
            return String.format(Locale.ROOT, language.recoveryTimeFormats.getOrDefault("hours", "%d h"), seconds / 3600L);
        }
        return String.format(Locale.ROOT, language.recoveryTimeFormats.getOrDefault("days", "%d d"), seconds / 86400L);
    }

    /**
     * Action bar output goes through the same reflective path as sendActionBarCompat.
     */
    private void sendActionBar(ServerPlayer player, Component component) {
        sendActionBarCompat(player, component);
    }

    /**
     * Missing keys show the key itself, so a gap in a language file is visible rather than blank.
     */
    private String message(String key) {
        return language.messages.getOrDefault(key, key);
    }

    /**
     * Restores attributes, re-sends the experience bar and drops all per-player tracking. Stacks
     * still waiting to be returned move into a fresh PlayerState so they survive until the next
     * join, while all other fields start over.
     */
    private void cleanupPlayer(ServerPlayer player, String reason) {
        debug("event", "cleanup player=" + player.getName().getString() + " reason=" + reason);
        restoreOriginalAttributes(player);
        refreshExperienceHud(player);
        PlayerState removed = playerStates.remove(player.getUUID());
        if (removed != null) {
            if (!removed.preservedRecoveryCompasses.isEmpty()) {
                // Compasses kept at death and not yet given back wait for the player's next join.
                playerStates.computeIfAbsent(player.getUUID(), ignored -> new PlayerState()).preservedRecoveryCompasses.addAll(removed.preservedRecoveryCompasses);
            }
            // The removed object's list is cleared only after its contents were copied.
            removed.preservedRecoveryCompasses.clear();
        }
        originalReceiveRanges.remove(player.getUUID());
        originalTransmitRanges.remove(player.getUUID());
        lastKnownLodestoneTargets.remove(player.getUUID());
        deathWaypointIds.remove(player.getUUID());
        lodestoneWaypointIds.remove(player.getUUID());
    }

    /**
     * Logs only in debug mode and only for enabled categories; categories not listed are always
     * allowed.
     */
    private void debug(String category, String message) {
        if (!config.debugMode) {
            return;
        }
        boolean allowed = switch (category) {
            case "event" -> config.debugLogEvents;
            case "viewer" -> config.debugLogViewerStateChanges;
            case "target" -> config.debugLogTargetStateChanges;
            case "attr" -> config.debugLogAttributeWrites;
            case "actionbar" -> config.debugLogActionBarText;
            case "refresh" -> config.debugLogViewerRefreshes;
            default -> true;
        };
        if (!allowed) {
            return;
        }
        logger.info("[ZalraLor/Debug/{}] {}", category, message);
    }

    /**
     * Drops § or & together with the character after it, but keeps a marker in the last position.
     * Example: §aHi&r! gives Hi!.
     */
    private static String stripLegacy(String text) {
        StringBuilder out = new StringBuilder();
        boolean skip = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (skip) {
                skip = false;
                continue;
            }
            if ((c == '§' || c == '&') && i + 1 < text.length()) {
                skip = true;
                continue;
            }
            out.append(c);
        }
        return out.toString();
    }

    /**
     * Turns legacy-coded text into a component. A colour code starts a fresh style with only that
     * colour, a format code adds to the current style, reset clears it, and an unknown code is
     * dropped; both § and & count as markers.
     */
    public static MutableComponent parseLegacy(String input) {
        MutableComponent root = Component.empty();
        Style style = Style.EMPTY;
        StringBuilder current = new StringBuilder();
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            if ((c == '§' || c == '&') && i + 1 < input.length()) {
                if (current.length() > 0) {
                    root.append(Component.literal(current.toString()).setStyle(style));
                    current.setLength(0);
                }
                char code = input.charAt(++i);
                ChatFormatting colour = ChatFormatting.getByCode(code);
                if (colour != null) {
                    if (colour == ChatFormatting.RESET) {
                        style = Style.EMPTY;
                    } else if (colour.isColor()) {
                        style = Style.EMPTY.withColor(colour);
                    } else {
                        style = style.applyFormat(colour);
                    }
                }
                continue;
            }
            current.append(c);
        }
        if (current.length() > 0) {
            root.append(Component.literal(current.toString()).setStyle(style));
        }
        return root;
    }

    /**
     * Mutable per-player state shared by the tick loop, the scheduled lambdas and the death and
     * respawn callbacks.
     */
    private static final class PlayerState {
    /**
     * Set once a death is recorded; cleared when the player is seen alive.
     */
    boolean deathCaptured;
    /**
     * Whether a recovery compass was in the inventory or preserved at death; reset when the grant
     * finishes.
     */
    boolean hadRecoveryCompassAtDeath;
    /**
     * True while preserved stacks are waiting to be inserted.
     */
    boolean pendingRecoveryCompassGrant;
    /**
     * Item count still to be returned, recomputed from preservedRecoveryCompasses.
     */
    int recoveryCompassesToRestore;
    /**
     * Copies of recovery compass stacks taken before drops; cleanupPlayer copies these into the
     * next state object.
     */
    final List<ItemStack> preservedRecoveryCompasses = new ArrayList<>();
    /**
     * Holding flags from the previous tick, compared in onServerTick to detect swaps.
     */
    boolean lastHoldingCompass;
    boolean lastHoldingRecovery;
    boolean lastHoldingClock;
    /**
     * Last computed viewer state; locatorViewerKnown stays false until the first evaluation.
     */
    boolean locatorViewerActive;
    boolean locatorViewerKnown;
    /**
     * Last computed transmit state; locatorTargetKnown stays false until the first evaluation, so
     * the first result is never treated as a change.
     */
    boolean locatorTargetActive;
    boolean locatorTargetKnown;
    /**
     * Incremented on each equip or unequip; delayed pulses compare it to decide whether they are
     * stale.
     */
    int locatorVersion;
    /**
     * Last HUD text sent; empty means nothing is shown or it was already cleared.
     */
    String lastActionBarText = "";
    /**
     * Position, facing and dimension at the last redraw, used by the movement trigger.
     */
    BlockPos lastBlockPos;
    Direction lastDirection;
    String lastDimension;
}

    /**
     * Queue entry: the absolute tick at or after which the runnable fires.
     */
    private record ScheduledAction(long executeAtTick, Runnable runnable) {
    }

    /**
     * Stored under data/death-points.txt inside the config directory.
     */
    private Path deathMarkerFile() {
        return configDir.resolve("data").resolve("death-points.txt");
    }

    /**
     * Reads rows of uuid;dimension;x;y;z;millis into the marker map. Blank rows, rows with fewer
     * than six fields and rows that fail to parse are skipped, and entries are added to whatever
     * is already in memory.
     */
    private void loadDeathMarkers() {
        try {
            Path file = deathMarkerFile();
            if (!Files.exists(file)) {
                return;
            }
            for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
                String trimmed = line.trim();
                if (trimmed.isEmpty()) {
                    continue;
                }
                // Fields past the sixth are ignored.
                String[] parts = trimmed.split(";");
                if (parts.length < 6) {
                    continue;
                }
                try {
                    UUID id = UUID.fromString(parts[0]);
                    deathMarkers.put(id, new DeathMarker(
                        parts[1],
                        Double.parseDouble(parts[2]),
                        Double.parseDouble(parts[3]),
                        Double.parseDouble(parts[4]),
                        Long.parseLong(parts[5])
                    ));
                } catch (Exception ignored) {
                    // Skip malformed rows instead of failing world load.
                }
            }
        } catch (Throwable throwable) {
            logger.warn("ZalraLor could not load saved death points", throwable);
        }
    }

    /**
     * Rewrites the entire file from the map on each call, creating the data folder first; failures
     * are logged, not thrown.
     */
    private void saveDeathMarkers() {
        try {
            Path file = deathMarkerFile();
            Files.createDirectories(file.getParent());
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<UUID, DeathMarker> entry : deathMarkers.entrySet()) {
                DeathMarker m = entry.getValue();
                sb.append(entry.getKey()).append(';')
                    .append(m.dimension()).append(';')
                    .append(m.x()).append(';')
                    .append(m.y()).append(';')
                    .append(m.z()).append(';')
                    .append(m.timeMillis()).append('\n');
            }
            // Files.writeString truncates an existing file, so rows no longer in the map
            // disappear.
            Files.writeString(file, sb.toString(), StandardCharsets.UTF_8);
        } catch (Throwable throwable) {
            logger.warn("ZalraLor could not save death points", throwable);
        }
    }

    /**
     * Death position as exact doubles, with its dimension id and the wall-clock time of the death.
     */
    private record DeathMarker(String dimension, double x, double y, double z, long timeMillis) {
    }

    /**
     * Lodestone position with whole-block values stored as doubles, plus its dimension id.
     */
    private record LodestoneTarget(String dimension, double x, double y, double z) {
    }
}
