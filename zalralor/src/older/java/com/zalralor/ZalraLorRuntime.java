/*
 * Shows players who hold a compass or a recovery compass a status line, and drives the waypoint
 * locator bar by writing each player's waypoint receive and transmit range attributes. Server and
 * player events fill per-player PlayerState entries and a queue of actions keyed by tick.
 * onServerTick advances the tick, runs due actions, then checks each online player's hands and
 * redraws when needed. Deaths record a DeathMarker, and when configured the recovery compasses are
 * pulled out before the drop and given back after respawn. Original attribute values and game
 * rules are remembered on the first write and put back on quit or shutdown.
 */
package com.zalralor;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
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
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.protocol.game.ClientboundSetExperiencePacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.slf4j.Logger;

/**
 * Keeps all state in unsynchronized maps and lists that both the tick loop and the event callbacks
 * change.
 */
public final class ZalraLorRuntime {
    private final Logger logger;
    private final Path configDir;

    /**
     * Replaced as a whole by reload(), so the built-in defaults for config and language apply only
     * until onServerStarted has loaded the files.
     */
    private ConfigData config = ConfigData.defaults();
    private LanguageData language = LanguageData.defaultsRu();

    /**
     * Null before onServerStarted and again after onServerStopping. getPlayer, reloadAndRefresh
     * and the queued all-viewer refresh check it before touching players.
     */
    private MinecraftServer server;
    /**
     * Counts calls to onServerTick and is never reset. Every queued action stores an absolute tick
     * derived from this value.
     */
    private long currentTick;

    /**
     * Entries are created lazily by computeIfAbsent wherever a player is seen. cleanupPlayer
     * removes them on quit and leaves behind only the compasses not yet returned.
     */
    private final Map<UUID, PlayerState> playerStates = new HashMap<>();
    /**
     * Holds one marker per player, which is overwritten on each captured death. Neither quit nor
     * onServerStopping clears it, so the join reminder and the recovery line still see it while
     * this object lives.
     */
    private final Map<UUID, DeathMarker> deathMarkers = new HashMap<>();
    /**
     * The two range maps hold attribute base values taken before this runtime first wrote them.
     * They are filled once per player session by rememberOriginalAttributes.
     */
    private final Map<UUID, Double> originalReceiveRanges = new HashMap<>();
    private final Map<UUID, Double> originalTransmitRanges = new HashMap<>();
    /**
     * Holds the last lodestone target read from each player's compass. A compass that is still
     * bound but has lost its target can then show where the lodestone was.
     */
    private final Map<UUID, LodestoneTarget> lastKnownLodestoneTargets = new HashMap<>();
    /**
     * Maps each dimension id to its locator-bar game rule value before it was first forced on.
     * restoreWorldLocatorBarGameRules puts these values back.
     */
    private final Map<String, Boolean> originalLocatorBarGameRules = new HashMap<>();
    /**
     * setReceiveRange and setTransmitRange store only values clamped into this range. For example,
     * a configured range of 1e9 is written as 60,000,000 and a negative one as 0.
     */
    private final List<ScheduledAction> scheduledActions = new ArrayList<>();

    // Bounds applied to waypoint range attribute writes.
    private static final double ZERO_RANGE = 0.0D;
    private static final double MAX_RANGE = 60_000_000D;

    /**
     * Only stores its arguments. No files are read and no world is touched until onServerStarted.
     */
    public ZalraLorRuntime(Logger logger, Path configDir) {
        this.logger = logger;
        this.configDir = configDir;
    }

    /**
     * The bundled files must be copied before reload() reads them. Players already online get a
     * forced refresh one tick later, which runs from the tick loop once the config is in place.
     */
    public void onServerStarted(MinecraftServer server) {
        this.server = server;
        ensureDefaultFiles();
        reload();
        for (ServerLevel level : server.getAllLevels()) {
            ensureWorldLocatorBarEnabled(level);
        }

        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            scheduleRefresh(player.getUUID(), 1L, true, "server-start");
        }

        logger.info("ZalraLor runtime loaded.");
    }

    /**
     * Puts attributes back while the players are still in the player list. It then drops every
     * queue and per-player map except deathMarkers and nulls the server so that late callbacks
     * find no players.
     */
    public void onServerStopping(MinecraftServer server) {
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            restoreOriginalAttributes(player);
            if (config.clearActionBarWhenNoCompass) {
                sendActionBar(player, Component.empty());
            }
        }
        if (config.restoreLocatorBarGameruleOnDisable) {
            restoreWorldLocatorBarGameRules();
        }
        scheduledActions.clear();
        playerStates.clear();
        originalReceiveRanges.clear();
        originalTransmitRanges.clear();
        lastKnownLodestoneTargets.clear();
        originalLocatorBarGameRules.clear();
        this.server = null;
    }

    /**
     * The joining player is refreshed at the next tick. All viewers are refreshed one tick after
     * that, so anyone already holding a compass picks up the new player as a target.
     */
    public void onPlayerJoin(ServerPlayer player) {
        playerStates.computeIfAbsent(player.getUUID(), id -> new PlayerState());
        if (config.sendDeathReminderOnJoin && deathMarkers.containsKey(player.getUUID())) {
            player.sendSystemMessage(parseLegacy(message("death-reminder")));
        }
        scheduleRefresh(player.getUUID(), 1L, true, "join");
        scheduleRefreshAllViewers(2L, "join:" + player.getName().getString());
    }

    /**
     * Records the death point before the player is marked dead. It skips the record if a death was
     * already captured, or if a totem in either hand could cancel the death. Because deathCaptured
     * is set here, captureDeathIfNeeded later skips this death, including its death-saved chat
     * message.
     */
    public void onFatalPlayerDamage(ServerPlayer player) {
        PlayerState state = playerStates.computeIfAbsent(player.getUUID(), id -> new PlayerState());
        if (state.deathCaptured) {
            return;
        }
        if (hasUsableTotem(player)) {
            return;
        }
        deathMarkers.put(player.getUUID(), new DeathMarker(
                dimensionId(currentLevel(player)),
                player.getX(),
                player.getY(),
                player.getZ(),
                System.currentTimeMillis()
        ));
        state.hadRecoveryCompassAtDeath = countRecoveryCompassesInInventory(player) > 0;
        state.deathCaptured = true;
    }

    /**
     * With keeping disabled, any preserved compasses are dropped. Otherwise the grant runs now
     * from the tick loop and from retries at 2, 10 and 20 ticks. The lambdas capture this
     * PlayerState object itself. If the player quits first, cleanupPlayer empties this object's
     * list, and the retries then only reset its flags.
     */
    public void onPlayerRespawn(ServerPlayer oldPlayer, ServerPlayer newPlayer, boolean alive) {
        PlayerState state = playerStates.computeIfAbsent(newPlayer.getUUID(), id -> new PlayerState());
        if (!config.recoveryKeepAfterDeath) {
            state.pendingRecoveryCompassGrant = false;
            state.preservedRecoveryCompasses.clear();
            state.recoveryCompassesToRestore = 0;
            state.hadRecoveryCompassAtDeath = false;
            return;
        }

        // Counts items, not stacks. For example, preserved stacks of 1 and 3 give 4, and Math.max
        // below never lowers a larger earlier count.
        int preservedCount = totalRecoveryCompassCount(state.preservedRecoveryCompasses);
        if (preservedCount <= 0 && !state.hadRecoveryCompassAtDeath) {
            return;
        }
        state.pendingRecoveryCompassGrant = preservedCount > 0;
        state.hadRecoveryCompassAtDeath = preservedCount > 0 || state.hadRecoveryCompassAtDeath;
        state.recoveryCompassesToRestore = Math.max(state.recoveryCompassesToRestore, preservedCount);
        scheduleRefresh(newPlayer.getUUID(), 1L, true, "respawn-recovery-compass");
        scheduleAction(2L, () -> grantPendingRecoveryCompass(newPlayer, state));
        scheduleAction(10L, () -> grantPendingRecoveryCompass(newPlayer, state));
        scheduleAction(20L, () -> grantPendingRecoveryCompass(newPlayer, state));
    }

    /**
     * Viewers are refreshed two ticks later so their locator bars stop showing the player who
     * left.
     */
    public void onPlayerQuit(ServerPlayer player) {
        cleanupPlayer(player, "quit");
        scheduleRefreshAllViewers(2L, "quit:" + player.getName().getString());
    }

    public void onServerTick(MinecraftServer server) {
        this.server = server;
        // The counter is raised before the queue runs. An action queued at tick t with delay d
        // therefore runs during tick t+d.
        currentTick++;
        runScheduledActions();

        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            PlayerState state = playerStates.computeIfAbsent(player.getUUID(), id -> new PlayerState());
            // Both run on every tick. Deaths that did not come through onFatalPlayerDamage are
            // still recorded, and a grant that failed for lack of room is retried until it fits.
            captureDeathIfNeeded(player, state);
            grantPendingRecoveryCompass(player, state);

            // These two flags ignore the enable switches, but holdingAny applies them. So a config
            // change alone does not count as a hand change.
            boolean holdingCompass = isHoldingCompass(player);
            boolean holdingRecovery = isHoldingRecoveryCompass(player);
            boolean holdingAny = (config.compassEnabled && holdingCompass) || (config.recoveryEnabled && holdingRecovery);

            // The check fires when either hand condition flips, for example when the player swaps
            // a compass into the main hand. The locator is then forced at once and confirmed again
            // 2 and 5 ticks later while a normal compass is held.
            boolean stateChanged = holdingCompass != state.lastHoldingCompass || holdingRecovery != state.lastHoldingRecovery;
            if (stateChanged) {
                state.lastHoldingCompass = holdingCompass;
                state.lastHoldingRecovery = holdingRecovery;
                refreshPlayerState(player, true);
                if (holdingCompass) {
                    scheduleRefresh(player.getUUID(), 2L, true, "compass-equip-confirm");
                    scheduleRefresh(player.getUUID(), 5L, true, "compass-equip-late-confirm");
                }
            }

            // Math.max keeps a zero or negative updateTicks from causing a modulo by zero. With
            // updateTicks 20 the periodic redraw happens on ticks 20, 40, 60 and so on.
            boolean shouldUpdate = stateChanged || (currentTick % Math.max(1L, config.updateTicks) == 0L);

            // Between periodic redraws, a player holding a compass is redrawn when their block
            // position, facing or dimension changed. Null fields from a new state count as
            // changed.
            if (!shouldUpdate && config.updateActionBarOnMove && holdingAny) {
                shouldUpdate = state.lastBlockPos == null
                        || state.lastDirection == null
                        || state.lastDimension == null
                        || !state.lastBlockPos.equals(player.blockPosition())
                        || state.lastDirection != player.getDirection()
                        || !state.lastDimension.equals(dimensionId(currentLevel(player)));
            }

            if (shouldUpdate) {
                if (holdingCompass && config.locatorBarEnabled) {
                    refreshPlayerState(player, false);
                }

                // Text is sent on every update, but it is logged only when it differs from the
                // previous text. The clear is sent once, because lastActionBarText becomes empty
                // afterwards.
                if (holdingAny) {
                    String text = buildActionBar(player);
                    dispatchCompassMessage(player, text);
                    if (!Objects.equals(text, state.lastActionBarText)) {
                        debug("actionbar", player.getName().getString() + " -> " + stripLegacy(text));
                    }
                    state.lastActionBarText = text;
                } else if (config.clearActionBarWhenNoCompass && !state.lastActionBarText.isEmpty()) {
                    clearCompassMessage(player);
                    state.lastActionBarText = "";
                }

                // Recorded only after an update, so the movement check compares against the
                // position that was last drawn.
                state.lastBlockPos = player.blockPosition();
                state.lastDirection = player.getDirection();
                state.lastDimension = dimensionId(currentLevel(player));
            }
        }
    }

    /**
     * Any I/O error is wrapped in an unchecked exception, which propagates out of onServerStarted.
     */
    private void ensureDefaultFiles() {
        try {
            Files.createDirectories(configDir.resolve("lang"));
            copyIfMissing("config.yml", configDir.resolve("config.yml"));
            copyIfMissing("lang/ru.yml", configDir.resolve("lang/ru.yml"));
            copyIfMissing("lang/en.yml", configDir.resolve("lang/en.yml"));
        } catch (IOException exception) {
            throw new RuntimeException("Failed to create ZalraLor config files", exception);
        }
    }

    /**
     * Existing files are never overwritten, so edited config and language files survive restarts.
     * REPLACE_EXISTING covers a file that appears between the check and the copy. A resource
     * missing from the classpath becomes an IOException.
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

    public void reload() {
        config = ConfigData.load(configDir.resolve("config.yml"), logger);
        // The value "auto" always resolves to the ru file. Any other value names the file
        // directly, so "en" reads lang/en.yml.
        String lang = config.currentLanguage.equals("auto") ? "ru" : config.currentLanguage;
        language = LanguageData.load(configDir.resolve("lang").resolve(lang + ".yml"), logger);
    }

    /**
     * Returns the live config object held in the field.
     */
    public ConfigData configSnapshot() {
        return config;
    }

    /**
     * Without a running server this only reloads the files. Otherwise every online player is
     * forced through a locator refresh now and again 1 and 3 ticks later, so settings that changed
     * take effect.
     */
    public void reloadAndRefresh() {
        reload();
        if (server == null) {
            return;
        }

        for (ServerLevel level : server.getAllLevels()) {
            ensureWorldLocatorBarEnabled(level);
        }

        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            refreshPlayerState(player, true);
            scheduleRefresh(player.getUUID(), 1L, true, "config-screen-reload");
            scheduleRefresh(player.getUUID(), 3L, true, "config-screen-reload-late");
        }
    }

    /**
     * Delays below one are raised to one. An action is therefore never run in the tick that queued
     * it, even with delay 0.
     */
    private void scheduleAction(long delayTicks, Runnable runnable) {
        scheduledActions.add(new ScheduledAction(currentTick + Math.max(1L, delayTicks), runnable));
    }

    /**
     * The list is split and rebuilt before any action runs. Actions queued by a running action are
     * added to the rebuilt list and, with their minimum delay of one, wait for a later tick. Each
     * action's failure is logged on its own, so the rest still run.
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
            try {
                action.runnable().run();
            } catch (Throwable throwable) {
                logger.error("ZalraLor scheduled action failed", throwable);
            }
        }
    }

    /**
     * Reacts to the change from alive to dead. A player who stays dead for several ticks is
     * recorded once, and the flag resets only once they are alive again, ready for the next death.
     */
    private void captureDeathIfNeeded(ServerPlayer player, PlayerState state) {
        boolean dead = player.isDeadOrDying();

        if (dead && !state.deathCaptured) {
            deathMarkers.put(player.getUUID(), new DeathMarker(
                dimensionId(currentLevel(player)),
                    player.getX(),
                    player.getY(),
                    player.getZ(),
                    System.currentTimeMillis()
            ));
            state.hadRecoveryCompassAtDeath = countRecoveryCompassesInInventory(player) > 0;
            player.sendSystemMessage(parseLegacy(message("death-saved")));
            state.deathCaptured = true;
        } else if (!dead) {
            state.deathCaptured = false;
        }
    }

    /**
     * Skips while the player is dead, and returns early when nothing is preserved or pending. Each
     * preserved stack is inserted as a copy. A copy that was not inserted and still holds items
     * stays preserved for the next try. The flags are recomputed from what is left, and the
     * inventory is pushed to the client afterwards.
     */
    private void grantPendingRecoveryCompass(ServerPlayer player, PlayerState state) {
        if (player.isDeadOrDying()) {
            return;
        }
        if (!config.recoveryKeepAfterDeath) {
            state.pendingRecoveryCompassGrant = false;
            state.preservedRecoveryCompasses.clear();
            state.recoveryCompassesToRestore = 0;
            state.hadRecoveryCompassAtDeath = false;
            return;
        }

        int targetCount = totalRecoveryCompassCount(state.preservedRecoveryCompasses);

        if (!state.pendingRecoveryCompassGrant && targetCount <= 0) {
            return;
        }

        // A grant was pending but the list is empty, for example after cleanupPlayer emptied this
        // state's list. The flags are reset so the grant stops retrying.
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

            ItemStack copy = preserved.copy();
            boolean inserted = false;

            try {
                inserted = player.getInventory().add(copy);
            } catch (Throwable ignored) {}

            if (!inserted && !copy.isEmpty()) {
                remaining.add(copy);
            }
        }

        state.preservedRecoveryCompasses.clear();
        state.preservedRecoveryCompasses.addAll(remaining);
        state.recoveryCompassesToRestore = totalRecoveryCompassCount(state.preservedRecoveryCompasses);
        state.pendingRecoveryCompassGrant = !state.preservedRecoveryCompasses.isEmpty();

        if (!state.pendingRecoveryCompassGrant) {
            state.hadRecoveryCompassAtDeath = false;
        }

        refreshInventory(player);
    }

    /**
     * Moves every recovery compass out of the inventory and the cursor into this player's state.
     * The drop that follows then cannot include them. The new list replaces any earlier one. For
     * example, stacks of 2 and 1 set recoveryCompassesToRestore to 3 and mark the grant pending.
     */
    public void preserveRecoveryCompassesBeforeDrop(ServerPlayer player) {
        if (player == null || !config.recoveryKeepAfterDeath) {
            return;
        }

        PlayerState state = playerStates.computeIfAbsent(player.getUUID(), id -> new PlayerState());
        List<ItemStack> preserved = extractRecoveryCompassesFromInventory(player);
        if (preserved.isEmpty()) {
            return;
        }

        state.preservedRecoveryCompasses.clear();
        for (ItemStack stack : preserved) {
            if (stack != null && !stack.isEmpty()) {
                state.preservedRecoveryCompasses.add(stack.copy());
            }
        }

        state.recoveryCompassesToRestore = totalRecoveryCompassCount(state.preservedRecoveryCompasses);
        state.pendingRecoveryCompassGrant = state.recoveryCompassesToRestore > 0;
        state.hadRecoveryCompassAtDeath = state.pendingRecoveryCompassGrant;
        refreshInventory(player);
    }

    /**
     * Each matching slot is copied, then emptied in place with setCount(0). The stack held on the
     * cursor is taken as well. An error stops the scan, and whatever was collected up to that
     * point is returned.
     */
    private List<ItemStack> extractRecoveryCompassesFromInventory(ServerPlayer player) {
        List<ItemStack> preserved = new ArrayList<>();

        try {
            var inventory = player.getInventory();
            int size = inventory.getContainerSize();
            for (int slot = 0; slot < size; slot++) {
                Object raw = inventory.getItem(slot);
                if (!(raw instanceof ItemStack stack) || !isRecoveryCompass(stack) || stack.isEmpty()) {
                    continue;
                }
                preserved.add(stack.copy());
                stack.setCount(0);
            }
        } catch (Throwable ignored) {}

        try {
            ItemStack carried = player.containerMenu.getCarried();
            if (isRecoveryCompass(carried) && !carried.isEmpty()) {
                preserved.add(carried.copy());
                player.containerMenu.setCarried(ItemStack.EMPTY);
            }
        } catch (Throwable ignored) {}

        return preserved;
    }

    /**
     * Null and empty stacks are skipped, and every other stack counts at least one. For example,
     * stacks of 1 and 3 give 4.
     */
    private int totalRecoveryCompassCount(List<ItemStack> stacks) {
        int total = 0;
        for (ItemStack stack : stacks) {
            if (stack == null || stack.isEmpty()) {
                continue;
            }
            total += Math.max(1, stack.getCount());
        }
        return total;
    }

    /**
     * The original ranges are recorded before any write so they can be restored later. When the
     * locator is enabled, the transmit range follows the target rule. A change in viewer state, or
     * a forced call, runs the equip or unequip sequence; otherwise only the receive range is set.
     * When disabled, the originals come back.
     */
    private void refreshPlayerState(ServerPlayer player, boolean force) {
        PlayerState state = playerStates.computeIfAbsent(player.getUUID(), id -> new PlayerState());
        rememberOriginalAttributes(player);

        if (!hasWaypointAttributes(player)) {
            return;
        }

        if (config.locatorBarEnabled && config.compassEnabled) {
            ensureWorldLocatorBarEnabled(currentLevel(player));

            boolean shouldTransmit = shouldTargetTransmitLocator(player);
            // A change counts only once a previous value is known, so the first refresh of a
            // player never triggers the all-viewer refresh.
            boolean targetChanged = state.locatorTargetKnown && state.locatorTargetActive != shouldTransmit;
            boolean targetUnknown = !state.locatorTargetKnown;
            state.locatorTargetKnown = true;
            state.locatorTargetActive = shouldTransmit;

            setTransmitRange(player, shouldTransmit ? config.locatorVisibleRange : ZERO_RANGE);

            if (targetChanged && config.locatorRefreshAllViewersOnTargetChange) {
                scheduleRefreshAllViewers(config.locatorRefreshAllViewersDelay, "target-change:" + player.getName().getString());
            }

            boolean shouldShow = shouldViewerReceiveLocator(player);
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
        } else {
            restoreOriginalAttributes(player);
            state.locatorViewerActive = false;
            state.locatorTargetActive = false;
            refreshExperienceHud(player);
        }
    }

    /**
     * Raising locatorVersion makes every earlier queued pulse for this player abort. The receive
     * range is set to zero now and raised to the visible range after the configured delay, then
     * again 2 and 5 ticks later. Each pulse first checks that the player is online, the version is
     * unchanged and a compass is still held.
     */
    private void onCompassEquipped(ServerPlayer player) {
        PlayerState state = playerStates.computeIfAbsent(player.getUUID(), id -> new PlayerState());
        int version = ++state.locatorVersion;

        setTransmitRange(player, shouldTargetTransmitLocator(player) ? config.locatorVisibleRange : ZERO_RANGE);
        setReceiveRange(player, ZERO_RANGE);

        schedule(config.locatorEquipPulseDelay, () -> {
            ServerPlayer live = getPlayer(player.getUUID());
            if (live == null) {
                return;
            }
            PlayerState liveState = playerStates.get(player.getUUID());
            if (liveState == null || liveState.locatorVersion != version) {
                return;
            }
            if (!shouldViewerReceiveLocator(live)) {
                return;
            }
            setTransmitRange(live, shouldTargetTransmitLocator(live) ? config.locatorVisibleRange : ZERO_RANGE);
            setReceiveRange(live, config.locatorVisibleRange);
        });

        schedule(config.locatorEquipPulseDelay + 2L, () -> {
            ServerPlayer live = getPlayer(player.getUUID());
            if (live == null) {
                return;
            }
            PlayerState liveState = playerStates.get(player.getUUID());
            if (liveState == null || liveState.locatorVersion != version) {
                return;
            }
            if (!shouldViewerReceiveLocator(live)) {
                return;
            }
            setTransmitRange(live, shouldTargetTransmitLocator(live) ? config.locatorVisibleRange : ZERO_RANGE);
            setReceiveRange(live, config.locatorVisibleRange);
        });

        schedule(config.locatorEquipPulseDelay + 5L, () -> {
            ServerPlayer live = getPlayer(player.getUUID());
            if (live == null) {
                return;
            }
            PlayerState liveState = playerStates.get(player.getUUID());
            if (liveState == null || liveState.locatorVersion != version) {
                return;
            }
            if (!shouldViewerReceiveLocator(live)) {
                return;
            }
            setTransmitRange(live, shouldTargetTransmitLocator(live) ? config.locatorVisibleRange : ZERO_RANGE);
            setReceiveRange(live, config.locatorVisibleRange);
        });
    }

    /**
     * Raising locatorVersion cancels the pulses from onCompassEquipped that have not run yet. The
     * two delayed tasks repeat the reset only if the player still holds no compass, and they abort
     * if a newer equip or unequip has happened.
     */
    private void onCompassUnequipped(ServerPlayer player) {
        PlayerState state = playerStates.computeIfAbsent(player.getUUID(), id -> new PlayerState());
        int version = ++state.locatorVersion;

        setReceiveRange(player, ZERO_RANGE);

        // Clear both ranges right away; the delayed tasks below re-apply the transmit range.
        setTransmitRange(player, ZERO_RANGE);
        // Resends the player's current experience values so the client redraws its experience bar.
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
            if (shouldViewerReceiveLocator(live)) {
                return;
            }

            setReceiveRange(live, ZERO_RANGE);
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
     * Looks the player up again when the action runs, so a player who has gone offline is skipped.
     * Besides the locator refresh, the status line is redrawn or cleared, and lastActionBarText is
     * kept in step with it.
     */
    private void scheduleRefresh(UUID playerId, long delayTicks, boolean force, String reason) {
        debug("event", "schedule-refresh player=" + playerId + " delay=" + delayTicks + " reason=" + reason);
        schedule(delayTicks, () -> {
            ServerPlayer live = getPlayer(playerId);
            if (live == null) {
                return;
            }
            refreshPlayerState(live, force);

            if (isHoldingAnyCompass(live)) {
                String text = buildActionBar(live);
                dispatchCompassMessage(live, text);
                playerStates.computeIfAbsent(playerId, id -> new PlayerState()).lastActionBarText = text;
            } else if (config.clearActionBarWhenNoCompass) {
                clearCompassMessage(live);
                playerStates.computeIfAbsent(playerId, id -> new PlayerState()).lastActionBarText = "";
            }
        });
    }

    /**
     * Only does something when the locator bar and the target-change refresh are both enabled.
     * When it runs, only players currently holding a normal compass with the feature on are forced
     * through refreshPlayerState.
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
                if (shouldViewerReceiveLocator(viewer)) {
                    refreshPlayerState(viewer, true);
                    refreshPlayerState(viewer, true);
                }
            }
        });
    }

    /**
     * Uses the same one-tick minimum delay as scheduleAction.
     */
    private void schedule(long delayTicks, Runnable runnable) {
        scheduledActions.add(new ScheduledAction(currentTick + Math.max(1L, delayTicks), runnable));
    }

    private ServerPlayer getPlayer(UUID uuid) {
        return server == null ? null : server.getPlayerList().getPlayer(uuid);
    }

    private ServerLevel currentLevel(ServerPlayer player) {
        return player.level();
    }

    /**
     * Finds the locator-bar rule through reflection, using the first one-argument getRule that
     * accepts the key. The value before this runtime changed it is stored only the first time for
     * each dimension, so repeated forcing does not lose it. Any reflection failure leaves the rule
     * unchanged.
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
            for (Method method : rules.getClass().getMethods()) {
                if (method.getName().equals("getRule") && method.getParameterCount() == 1) {
                    try {
                        rule = method.invoke(rules, key);
                        break;
                    } catch (Throwable ignored) {}
                }
            }
            if (rule == null) {
                return;
            }

            String id = dimensionId(level);
            if (!originalLocatorBarGameRules.containsKey(id)) {
                Object oldValue = rule.getClass().getMethod("get").invoke(rule);
                if (oldValue instanceof Boolean value) {
                    originalLocatorBarGameRules.put(id, value);
                }
            }

            setGameRuleValue(rule, true, server);
        } catch (Throwable ignored) {}
    }

    /**
     * Only dimensions with a recorded original are touched. The rule is looked up the same way as
     * when it was forced, and any failure stops the restore silently.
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
                    if (method.getName().equals("getRule") && method.getParameterCount() == 1) {
                        try {
                            rule = method.invoke(rules, key);
                            break;
                        } catch (Throwable ignored) {}
                    }
                }
                if (rule != null) {
                    setGameRuleValue(rule, original, server);
                }
            }
        } catch (Throwable ignored) {}
    }

    /**
     * Tries each holder class with each field name in order and returns the first static value
     * found. If a holder class is missing or cannot be read, the next holder is tried. The result
     * is null when nothing matches.
     */
    private static Object locatorBarGameRuleKey() {
        String[] holders = {
            "net.minecraft.world.level.GameRules",
            "net.minecraft.world.level.gamerule.GameRules",
        };
        String[] fields = {
            "RULE_LOCATOR_BAR",
            "LOCATOR_BAR",
        };
        for (String holder : holders) {
            try {
                Class<?> clazz = Class.forName(holder);
                for (String field : fields) {
                    try {
                        return clazz.getField(field).get(null);
                    } catch (NoSuchFieldException ignored) {}
                }
            } catch (Throwable ignored) {}
        }
        return null;
    }

    /**
     * Uses the first public set method whose first parameter is boolean. The two-argument form
     * also receives the server. If no such method exists, nothing is written.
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

    private static String dimensionId(ServerLevel level) {
        return resourceKeyId(level.dimension());
    }

    /**
     * Tries the location() accessor, then id(). Failing both, it takes the text after the last " /
     * " in toString and drops a trailing bracket. For example, "ResourceKey[minecraft:dimension /
     * minecraft:overworld]" becomes "minecraft:overworld". A null key gives "unknown".
     */
    private static String resourceKeyId(Object key) {
        if (key == null) {
            return "unknown";
        }

        for (String methodName : new String[] {"location", "id"}) {
            try {
                Object value = key.getClass().getMethod(methodName).invoke(key);
                if (value != null) {
                    return value.toString();
                }
            } catch (Throwable ignored) {}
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
     * Takes the part after the first colon, so "minecraft:plains" gives "plains". Without a usable
     * colon it takes the part after the last slash, and failing that the whole id.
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
     * Records each value only once per player session. Later writes by this runtime therefore
     * never overwrite the saved original. The entries are removed in cleanupPlayer.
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
     * Writes back only the values that were recorded. A player refreshed without waypoint
     * attributes keeps whatever they have.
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

    private boolean hasWaypointAttributes(ServerPlayer player) {
        return player.getAttribute(Attributes.WAYPOINT_RECEIVE_RANGE) != null
            && player.getAttribute(Attributes.WAYPOINT_TRANSMIT_RANGE) != null;
    }

    private boolean shouldViewerReceiveLocator(ServerPlayer player) {
        return config.locatorBarEnabled && config.compassEnabled && isHoldingCompass(player);
    }

    /**
     * Decides whether this player appears on other players' locator bars. Depending on
     * locatorTargetRequirement, that is everyone, only holders of a normal compass, or holders of
     * either compass kind with that kind enabled.
     */
    private boolean shouldTargetTransmitLocator(ServerPlayer player) {
        if (!config.locatorBarEnabled || !config.compassEnabled) {
            return false;
        }

        return switch (config.locatorTargetRequirement) {
            case EVERYONE -> true;
            case NORMAL_COMPASS -> isHoldingCompass(player);
            case ANY_COMPASS -> isHoldingAnyCompass(player);
        };
    }

    /**
     * Both setters skip the write when the base value already equals the requested value.
     * Otherwise they store the requested value clamped into [ZERO_RANGE, MAX_RANGE].
     */
    private void setReceiveRange(ServerPlayer player, double value) {
        AttributeInstance instance = player.getAttribute(Attributes.WAYPOINT_RECEIVE_RANGE);
        if (instance != null && Double.compare(instance.getBaseValue(), value) != 0) {
            instance.setBaseValue(Math.max(ZERO_RANGE, Math.min(MAX_RANGE, value)));
        }
    }

    private void setTransmitRange(ServerPlayer player, double value) {
        AttributeInstance instance = player.getAttribute(Attributes.WAYPOINT_TRANSMIT_RANGE);
        if (instance != null && Double.compare(instance.getBaseValue(), value) != 0) {
            instance.setBaseValue(Math.max(ZERO_RANGE, Math.min(MAX_RANGE, value)));
        }
    }

    /**
     * Sends the player's current experience progress, total and level back to their own client.
     */
    private void refreshExperienceHud(ServerPlayer player) {
        player.connection.send(new ClientboundSetExperiencePacket(
            player.experienceProgress,
            player.totalExperience,
            player.experienceLevel
        ));
    }

    private boolean hasRecoveryCompassInInventory(ServerPlayer player) {
        return countRecoveryCompassesInInventory(player) > 0;
    }

    /**
     * Only the two held items are checked. A totem elsewhere in the inventory does not stop the
     * death from being recorded.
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
     * Pushes slot changes of both the player's inventory menu and any open container to the
     * client. Each call's failure is ignored on its own.
     */
    private void refreshInventory(ServerPlayer player) {
        try {
            player.inventoryMenu.broadcastChanges();
        } catch (Throwable ignored) {}

        try {
            player.containerMenu.broadcastChanges();
        } catch (Throwable ignored) {}
    }

    /**
     * Sums the counts across every inventory slot. Only if that scan throws does it fall back to
     * counting the two held items.
     */
    private int countRecoveryCompassesInInventory(ServerPlayer player) {
        int count = 0;

        try {
            var inventory = player.getInventory();
            int size = inventory.getContainerSize();

            for (int slot = 0; slot < size; slot++) {
                Object raw = inventory.getItem(slot);
                if (!(raw instanceof ItemStack stack) || !isRecoveryCompass(stack)) {
                    continue;
                }
                count += Math.max(1, stack.getCount());
            }
            return count;
        } catch (Throwable ignored) {}

        if (isRecoveryCompass(player.getMainHandItem())) {
            count += Math.max(1, player.getMainHandItem().getCount());
        }
        if (isRecoveryCompass(player.getOffhandItem())) {
            count += Math.max(1, player.getOffhandItem().getCount());
        }

        return count;
    }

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
        } catch (Throwable ignored) {}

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
        } catch (Throwable ignored) {}

        refreshInventory(player);
    }

    /**
     * The main hand wins. The off hand is checked only when checkBothHands is set, and EMPTY means
     * no normal compass is in use.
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
     * bound is true whenever the lodestone component is present, even when no target could be read
     * from it.
     */
    private record LodestoneState(boolean bound, LodestoneTarget target) {}

    /**
     * Looks up the component key through reflection across both holder classes and field names. It
     * reads the component with a get typed by the key's first interface. If that read returns
     * null, every one-argument get is tried. Any failure along the way counts as unbound.
     */
    private LodestoneState findLodestoneState(ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return new LodestoneState(false, null);
        }
        try {
            Object key = null;
            for (String holderName : new String[] {
                "net.minecraft.core.component.DataComponents",
                "net.minecraft.world.item.component.DataComponents"
            }) {
                Class<?> holder;
                try { holder = Class.forName(holderName); } catch (Throwable ignored) { continue; }
                try { key = holder.getField("LODESTONE_TRACKER").get(null); if (key != null) break; } catch (Throwable ignored) {}
                try { key = holder.getField("LODESTONE_TARGET").get(null); if (key != null) break; } catch (Throwable ignored) {}
            }
            if (key == null) {
                return new LodestoneState(false, null);
            }
            Object tracker = ((Object) stack).getClass().getMethod("get", key.getClass().getInterfaces().length > 0 ? key.getClass().getInterfaces()[0] : key.getClass()).invoke(stack, key);
            if (tracker == null) {
                for (Method m : ((Object) stack).getClass().getMethods()) {
                    if (m.getName().equals("get") && m.getParameterCount() == 1) {
                        try { tracker = m.invoke(stack, key); if (tracker != null) break; } catch (Throwable ignored) {}
                    }
                }
            }
            return new LodestoneState(tracker != null, extractLodestoneTarget(tracker));
        } catch (Throwable ignored) {}
        return new LodestoneState(false, null);
    }

    private LodestoneTarget findLodestoneTarget(ItemStack stack) {
        return findLodestoneState(stack).target();
    }

    /**
     * Follows the first accessor that returns a value, unwrapping an Optional. It then reads a
     * dimension and a position from the result. A tracker whose target is empty has no dimension
     * or position, so the result is null even though the compass is still bound.
     */
    private LodestoneTarget extractLodestoneTarget(Object tracker) {
        if (tracker == null) {
            return null;
        }
        try {
            Object candidate = tracker;
            for (String name : new String[] {"target", "globalPos", "pos", "lodestone"}) {
                try {
                    Object value = tracker.getClass().getMethod(name).invoke(tracker);
                    if (value instanceof Optional<?> optional) {
                        value = optional.orElse(null);
                    }
                    if (value != null) {
                        candidate = value;
                        break;
                    }
                } catch (Throwable ignored) {}
            }
            Object dim = null;
            Object pos = null;
            for (String name : new String[] {"dimension", "level", "dimensionKey"}) {
                try { dim = candidate.getClass().getMethod(name).invoke(candidate); if (dim != null) break; } catch (Throwable ignored) {}
            }
            for (String name : new String[] {"pos", "position", "blockPos"}) {
                try { pos = candidate.getClass().getMethod(name).invoke(candidate); if (pos != null) break; } catch (Throwable ignored) {}
            }
            if (dim == null || pos == null) {
                return null;
            }
            // Block coordinates are read as ints through getX, getY and getZ, then stored in the
            // record as doubles.
            int x = ((Number) pos.getClass().getMethod("getX").invoke(pos)).intValue();
            int y = ((Number) pos.getClass().getMethod("getY").invoke(pos)).intValue();
            int z = ((Number) pos.getClass().getMethod("getZ").invoke(pos)).intValue();
            return new LodestoneTarget(resourceKeyId(dim), x, y, z);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Picks the axis with the larger offset. For example, dx=10 and dz=-30 gives north, because
     * |dz| wins and negative z is north. A tie goes to north or south.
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

    private boolean isHoldingAnyCompass(ServerPlayer player) {
        return (config.compassEnabled && isHoldingCompass(player)) || (config.recoveryEnabled && isHoldingRecoveryCompass(player));
    }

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

    private boolean isNormalCompass(ItemStack stack) {
        return !stack.isEmpty() && stack.is(Items.COMPASS);
    }

    private boolean isRecoveryCompass(ItemStack stack) {
        return !stack.isEmpty() && stack.is(Items.RECOVERY_COMPASS);
    }

    /**
     * When dual mode is on and both compasses are held, dualPriority decides the order. The
     * separator appears only when both parts are shown. Outside dual mode the recovery line takes
     * precedence over the normal compass. With nothing held the result is an empty string.
     */
    private String buildActionBar(ServerPlayer player) {
        boolean compass = config.compassEnabled && isHoldingCompass(player);
        boolean recovery = config.recoveryEnabled && isHoldingRecoveryCompass(player);

        if (config.dualModeEnabled && compass && recovery) {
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
            return builder.toString();
        }

        if (recovery) {
            return buildRecoveryString(player, false);
        }

        if (compass) {
            return buildCompassString(player);
        }

        return "";
    }

    /**
     * A readable lodestone target takes precedence over the plain line and is remembered. A bound
     * compass without a target shows the last remembered target, or a broken marker. The plain
     * line fills the template, and every disabled part becomes empty before cleanupText tidies the
     * separators.
     */
    private String buildCompassString(ServerPlayer player) {
        ItemStack activeCompass = getActiveNormalCompass(player);
        LodestoneState lodestoneState = config.compassUseLodestoneTarget ? findLodestoneState(activeCompass) : new LodestoneState(false, null);
        LodestoneTarget lodestoneTarget = lodestoneState.target();

        if (lodestoneTarget != null) {
            lastKnownLodestoneTargets.put(player.getUUID(), lodestoneTarget);
            return buildLodestoneCompassString(player, lodestoneTarget, false);
        }

        if (config.compassUseLodestoneTarget && lodestoneState.bound()) {
            LodestoneTarget lastKnown = lastKnownLodestoneTargets.get(player.getUUID());
            if (config.compassShowBrokenLodestoneLastKnown && lastKnown != null) {
                return buildLodestoneCompassString(player, lastKnown, true);
            }
            return buildBrokenLodestoneCompassString(player);
        }

        String x = formatCoordinate(player.getX());
        String y = formatCoordinate(player.getY());
        String z = formatCoordinate(player.getZ());

        String biomeText = config.showBiome ? language.colorBiome + getBiomeName(player) + language.colorReset : "";
        String directionText = config.showDirection ? language.colorDirection + getDirection(player) + language.colorReset : "";
        String timeText = config.showTimeOfDay ? formatTimeOfDay(levelDayTime(currentLevel(player))) : "";
        String worldText = config.showCompassWorld ? language.colorWorld + getWorldName(dimensionId(currentLevel(player))) + language.colorReset : "";

        String template = compassTemplate();

        String text = template
            .replace("{icon}", language.colorCompassIcon + language.compassIcon + language.colorReset)
            .replace("{x}", config.showCoordinates ? language.colorCoordinate + x + language.colorReset : "")
            .replace("{y}", config.showCoordinates ? language.colorCoordinate + y + language.colorReset : "")
            .replace("{z}", config.showCoordinates ? language.colorCoordinate + z + language.colorReset : "")
            .replace("{biome}", biomeText)
            .replace("{direction}", directionText)
            .replace("{time}", timeText)
            .replace("{world}", worldText);

        return cleanupText(text);
    }

    /**
     * Shows the player's own coordinates, then the lodestone's coordinates, world and compass
     * direction. The broken suffix is added when the target shown is only the remembered one.
     */
    private String buildLodestoneCompassString(ServerPlayer player, LodestoneTarget lodestoneTarget, boolean broken) {
        String selfX = language.colorCoordinate + formatCoordinate(player.getX()) + language.colorReset;
        String selfY = language.colorCoordinate + formatCoordinate(player.getY()) + language.colorReset;
        String selfZ = language.colorCoordinate + formatCoordinate(player.getZ()) + language.colorReset;
        String lodestoneX = language.colorCoordinate + formatCoordinate(lodestoneTarget.x()) + language.colorReset;
        String lodestoneY = language.colorCoordinate + formatCoordinate(lodestoneTarget.y()) + language.colorReset;
        String lodestoneZ = language.colorCoordinate + formatCoordinate(lodestoneTarget.z()) + language.colorReset;

        String directionText = config.showDirection
            ? language.colorDirection + getDirectionTo(player, lodestoneTarget.x(), lodestoneTarget.z()) + language.colorReset
            : "";

        String worldText = config.showCompassWorld
            ? language.colorWorld + getWorldName(lodestoneTarget.dimension()) + language.colorReset
            : "";

        String sep = language.colorSeparator + " | " + language.colorReset;
        String lodestoneLabel = language.colorCompassIcon + "⌂" + language.colorReset + " ";
        String brokenText = broken ? sep + "§c" + message("lodestone-broken") + language.colorReset : "";

        return cleanupText(language.colorCompassIcon + language.compassIcon + language.colorReset
            + " §fX: " + selfX + " §fY: " + selfY + " §fZ: " + selfZ
            + sep + lodestoneLabel
            + "§fX: " + lodestoneX + " §fY: " + lodestoneY + " §fZ: " + lodestoneZ
            + (worldText.isEmpty() ? "" : sep + worldText)
            + (directionText.isEmpty() ? "" : sep + directionText)
            + brokenText);
    }

    private String buildBrokenLodestoneCompassString(ServerPlayer player) {
        String x = language.colorCoordinate + formatCoordinate(player.getX()) + language.colorReset;
        String y = language.colorCoordinate + formatCoordinate(player.getY()) + language.colorReset;
        String z = language.colorCoordinate + formatCoordinate(player.getZ()) + language.colorReset;
        return cleanupText(language.colorCompassIcon + language.compassIcon + language.colorReset
            + " §fX: " + x + " §fY: " + y + " §fZ: " + z
            + language.colorSeparator + " | " + language.colorReset + "§c" + message("lodestone-broken") + language.colorReset);
    }

    /**
     * An unrecognised preset name falls back to the format from the language file.
     */
    private String compassTemplate() {
        return switch (config.compassFormatPreset) {
            case "compact" -> "{icon} §f{x} §7/ §f{y} §7/ §f{z} §7| §f{direction}{world}";
            case "minimal" -> "{icon} §f{x} §7{y} §7{z}{world}";
            default -> language.compassFormat;
        };
    }

    private String recoveryTemplate() {
        return switch (config.recoveryFormatPreset) {
            case "compact" -> "{icon} §f{x} §7/ §f{y} §7/ §f{z}{world}{distance}";
            case "minimal" -> "{icon} §f{x} §7{y} §7{z}{distance}";
            default -> language.recoveryFormat;
        };
    }

    /**
     * Used in dual mode. The preset forms leave out {distance}, and the minimal one also leaves
     * out {world}.
     */
    private String recoveryDualTemplate() {
        return switch (config.recoveryFormatPreset) {
            case "compact" -> "{icon} §f{x} §7/ §f{y} §7/ §f{z}{world}";
            case "minimal" -> "{icon} §f{x} §7{y} §7{z}";
            default -> language.recoveryDualFormat;
        };
    }

    /**
     * Collapses any run of §7| separators and the whitespace around them into one. It then drops a
     * separator at either end and squeezes repeated spaces. For example, "X §7| §7| Y §7|" becomes
     * "X §7| Y".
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
     * Without a marker the result is the no-death line. The distance is computed only in the same
     * dimension as the death. Below 1000 it is shown as whole meters, otherwise as kilometers with
     * one decimal, so 1234.5 gives 1.2 and 999.6 rounds to 1000 meters. distanceFormat receives
     * the value through String.format.
     */
    private String buildRecoveryString(ServerPlayer player, boolean dual) {
        DeathMarker marker = deathMarkers.get(player.getUUID());
        if (marker == null) {
            return language.noDeathFormat.replace("{icon}", language.colorRecoveryIcon + language.recoveryIcon + language.colorReset);
        }

        String format = dual ? recoveryDualTemplate() : recoveryTemplate();
        String result = format
            .replace("{icon}", language.colorRecoveryIcon + language.recoveryIcon + language.colorReset)
            .replace("{x}", language.colorCoordinate + formatCoordinate(marker.x()) + language.colorReset)
            .replace("{y}", language.colorCoordinate + formatCoordinate(marker.y()) + language.colorReset)
            .replace("{z}", language.colorCoordinate + formatCoordinate(marker.z()) + language.colorReset);

        String worldText = config.showDeathWorld
            ? language.colorWorld + " (" + getWorldName(marker.dimension()) + ")" + language.colorReset
            : "";

        String timeText = config.showDeathTime
            ? language.colorDeathTime + " (" + formatDeathTime(marker.timeMillis()) + ")" + language.colorReset
            : "";

        String distanceText = "";
        if (config.showDeathDistance) {
            String distanceValue;
            if (dimensionId(currentLevel(player)).equals(marker.dimension())) {
                double dx = player.getX() - marker.x();
                double dy = player.getY() - marker.y();
                double dz = player.getZ() - marker.z();
                double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
                distanceValue = distance < 1000.0
                    ? String.format(Locale.ROOT, "%.0f%s", distance, message("meters"))
                    : String.format(Locale.ROOT, "%.1f%s", distance / 1000.0, message("kilometers"));
            } else {
                distanceValue = message("unknown");
            }

            distanceText = language.colorDeathDistance + String.format(Locale.ROOT, language.distanceFormat, distanceValue) + language.colorReset;
        }

        return result
            .replace("{world}", worldText)
            .replace("{time}", timeText)
            .replace("{distance}", distanceText);
    }

    /**
     * With zero decimals the int cast truncates toward zero, so -3.7 prints as -3. Otherwise
     * exactly that many decimals are shown, so 12.5 with 2 prints as 12.50. coordinateDecimals
     * must not be negative, because String.repeat rejects a negative count.
     */
    private String formatCoordinate(double value) {
        if (config.coordinateDecimals == 0) {
            return Integer.toString((int) value);
        }

        DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance(Locale.ROOT);
        DecimalFormat decimalFormat = new DecimalFormat("0." + "#".repeat(config.coordinateDecimals), symbols);
        decimalFormat.setMaximumFractionDigits(config.coordinateDecimals);
        decimalFormat.setMinimumFractionDigits(config.coordinateDecimals);
        return decimalFormat.format(value);
    }

    /**
     * Translates the biome key's path, lower-cased, and falls back to the path itself. A biome
     * without a registered key shows as "unknown".
     */
    private String getBiomeName(ServerPlayer player) {
        String biomeKey = currentLevel(player).getBiome(player.blockPosition())
            .unwrapKey()
            .map(ZalraLorRuntime::resourceKeyPath)
            .orElse("unknown");

        return language.biomeTranslations.getOrDefault(biomeKey.toLowerCase(Locale.ROOT), biomeKey);
    }

    private String getWorldName(String key) {
        return language.worldTranslations.getOrDefault(key, key);
    }

    /**
     * When a short name is missing, the key's first letter is used, upper-cased, so "east" falls
     * back to "E".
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
     * Tries the direct call first, then the listed method names through reflection. It returns 0,
     * which counts as morning, when none of them yields a number.
     */
    private long levelDayTime(ServerLevel level) {
        try {
            return level.getDayTime();
        } catch (Throwable ignored) {
            // fall through to reflection
        }
        try {
            for (String name : new String[] {"getDayTime", "dayTime", "getTimeOfDay"}) {
                try {
                    Object value = level.getClass().getMethod(name).invoke(level);
                    if (value instanceof Number number) {
                        return number.longValue();
                    }
                } catch (NoSuchMethodException ignored) {}
            }
            return 0L;
        } catch (Throwable ignored) {
            return 0L;
        }
    }

    /**
     * Each mode first clears the other output channel. Switching messageOutputMode therefore
     * leaves no stale text in the channel no longer used.
     */
    private void dispatchCompassMessage(ServerPlayer player, String legacyText) {
        if (usesOverlayMessages()) {
            sendActionBarCompat(player, Component.empty());
            sendOverlayMessage(player, legacyText);
        } else {
            sendOverlayClear(player);
            sendActionBar(player, parseLegacy(legacyText));
        }
    }

    private void clearCompassMessage(ServerPlayer player) {
        if (usesOverlayMessages()) {
            sendOverlayClear(player);
        }
        sendActionBarCompat(player, Component.empty());
    }

    private boolean usesOverlayMessages() {
        return "overlay".equalsIgnoreCase(config.messageOutputMode);
    }

    private void sendOverlayMessage(ServerPlayer player, String legacyText) {
        try {
            String encoded = encodeOverlayPayload(legacyText);
            ServerPlayNetworking.send(player, new ZalraLorOverlayPayload(encoded));
        } catch (Throwable throwable) {
            debug("event", "failed to send overlay payload: " + throwable.getClass().getSimpleName());
        }
    }

    private void sendOverlayClear(ServerPlayer player) {
        try {
            ServerPlayNetworking.send(player, new ZalraLorOverlayPayload("clear"));
        } catch (Throwable ignored) {}
    }

    /**
     * Produces a header of x offset, y offset and line spacing separated by ';', then each escaped
     * line after '|'. For example, offsets 0 and -40, spacing 10 and lines A and B give
     * "0;-40;10|A|B".
     */
    private String encodeOverlayPayload(String legacyText) {
        List<String> lines = splitOverlayPayloadLines(legacyText);
        StringBuilder builder = new StringBuilder();
        builder.append(config.overlayXOffset).append(';')
            .append(config.overlayYOffset).append(';')
            .append(config.overlayLineSpacing);
        for (String line : lines) {
            builder.append('|').append(escapeOverlay(line));
        }
        return builder.toString();
    }

    /**
     * Splits on the raw dual separator first. If that yields nothing, it splits the color-stripped
     * text on the stripped separator, and those lines lose their color codes. Otherwise the whole
     * trimmed text is one line. Blank input gives no lines, so only the header is sent.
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

        lines.add(input.trim());
        return lines;
    }

    /**
     * Backslashes are escaped first, so the backslashes added for '|' and ';' are not doubled. For
     * example, a|b;c\ becomes a\pb\sc\\.
     */
    private String escapeOverlay(String text) {
        return text.replace("\\", "\\\\").replace("|", "\\p").replace(";", "\\s");
    }

    /**
     * Tries displayClientMessage with the action-bar flag, then a reflective two-argument
     * sendSystemMessage. The last fallback passes no action-bar flag at all.
     */
    private void sendActionBarCompat(ServerPlayer player, Component component) {
        try {
            player.displayClientMessage(component, true);
            return;
        } catch (Throwable ignored) {}

        try {
            player.getClass().getMethod("sendSystemMessage", Component.class, boolean.class).invoke(player, component, true);
            return;
        } catch (Throwable ignored) {}

        try {
            player.getClass().getMethod("sendSystemMessage", Component.class).invoke(player, component);
        } catch (Throwable ignored) {}
    }

    /**
     * floorMod maps any day time, including negative values, into 0..23999. Below 1000 is morning,
     * below 13000 is day, below 18000 is evening, and the rest is night. For example, 30500 maps
     * to 6500, which is day.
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
     * Elapsed time is clamped at zero and then shown in the largest whole unit. For example, 7300
     * seconds shows as 2 hours through integer division.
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

    private void sendActionBar(ServerPlayer player, Component component) {
        sendActionBarCompat(player, component);
    }

    /**
     * A missing key shows the key itself, so gaps in the language file stay visible instead of
     * failing.
     */
    private String message(String key) {
        return language.messages.getOrDefault(key, key);
    }

    /**
     * Restores the attributes and resends the experience values before dropping the state.
     * Compasses preserved but not yet returned are moved into a fresh state, so the tick loop can
     * grant them at the next join. Because the originals are removed, the next session records
     * them again.
     */
    private void cleanupPlayer(ServerPlayer player, String reason) {
        debug("event", "cleanup player=" + player.getName().getString() + " reason=" + reason);
        restoreOriginalAttributes(player);
        refreshExperienceHud(player);
        PlayerState state = playerStates.remove(player.getUUID());
        if (state != null) {
            if (!state.preservedRecoveryCompasses.isEmpty()) {
                // Compasses kept at death and not yet given back wait for the player's next join.
                playerStates.computeIfAbsent(player.getUUID(), id -> new PlayerState()).preservedRecoveryCompasses.addAll(state.preservedRecoveryCompasses);
            }
            state.preservedRecoveryCompasses.clear();
        }
        originalReceiveRanges.remove(player.getUUID());
        originalTransmitRanges.remove(player.getUUID());
        lastKnownLodestoneTargets.remove(player.getUUID());
    }

    /**
     * With debug mode on, any category not listed is always logged.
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

        if (allowed) {
            logger.info("[ZalraLor/Debug/{}] {}", category, message);
        }
    }

    /**
     * Removes each '§' or '&' together with the character after it. A marker that is the last
     * character is kept, so "§aHi&" becomes "Hi&".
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
     * A color code starts a fresh style, dropping bold and other formats. Format codes add to the
     * current style, and reset clears it. A '&' or '§' that is followed by any character consumes
     * that character even when it is not a valid code, so "A & B" renders as "A B".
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

                i++;
                ChatFormatting formatting = ChatFormatting.getByCode(input.charAt(i));
                if (formatting == null) {
                    continue;
                }

                if (formatting == ChatFormatting.RESET) {
                    style = Style.EMPTY;
                } else if (formatting.isColor()) {
                    style = Style.EMPTY.withColor(formatting);
                } else {
                    style = style.applyFormat(formatting);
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
     * The dimension id comes from dimensionId, and the time is wall-clock milliseconds used only
     * for the elapsed-time text.
     */
    private record DeathMarker(String dimension, double x, double y, double z, long timeMillis) {}
    private record LodestoneTarget(String dimension, double x, double y, double z) {}
    /**
     * executeAtTick is an absolute value of currentTick, not a remaining delay.
     */
    private record ScheduledAction(long executeAtTick, Runnable runnable) {}

    /**
     * Per-player state. It is shared between the tick loop, event callbacks and queued lambdas,
     * some of which hold a reference to one instance directly.
     */
    private static final class PlayerState {
        /**
         * Set when this death has been recorded, and cleared on the first tick the player is
         * alive.
         */
        boolean deathCaptured;
        boolean hadRecoveryCompassAtDeath;
        /**
         * True while preserved compasses still need to go back into the inventory.
         */
        boolean pendingRecoveryCompassGrant;
        int recoveryCompassesToRestore;
        /**
         * Holds copies owned by this state, taken out of the inventory before the death drop.
         */
        final List<ItemStack> preservedRecoveryCompasses = new ArrayList<>();
        /**
         * These two flags record what the hands held at the previous tick, ignoring the enable
         * switches.
         */
        boolean lastHoldingCompass;
        boolean lastHoldingRecovery;
        boolean locatorViewerActive;
        /**
         * The Known flags stay false until the first locator decision, so the first decision is
         * always treated as a change for the viewer.
         */
        boolean locatorViewerKnown;
        boolean locatorTargetActive;
        boolean locatorTargetKnown;
        /**
         * Raised by every equip or unequip. Queued pulses compare it to see whether a newer
         * sequence has replaced them.
         */
        int locatorVersion;
        /**
         * An empty string means nothing is currently shown, which stops repeated clears.
         */
        String lastActionBarText = "";
        /**
         * These three fields hold the position, facing and dimension at the last redraw, which the
         * movement check compares against.
         */
        BlockPos lastBlockPos;
        Direction lastDirection;
        String lastDimension;
    }
}
