/*
 * Fabric entry point that registers the overlay payload for server-to-client packets, builds one
 * ZalraLorRuntime over the mod's config directory, and forwards server start and stop, tick, join,
 * disconnect, respawn and fatal damage events to it. The static helpers let the config screen read
 * configuration and request a reload through the same runtime. That runtime field stays null until
 * onInitialize runs, so each helper checks it before delegating.
 */
package com.zalralor;

import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.server.level.ServerPlayer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ZalraLorFabric implements ModInitializer {
    public static final String MOD_ID = "zalralor";
    private static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    private static ZalraLorRuntime runtime;

    /**
     * Re-reads config.yml on every call while the file exists, so edits on disk win over the
     * runtime's loaded copy. Without a file it falls back to the runtime snapshot, then to
     * defaults.
     */
    static ConfigData configSnapshot() {
        Path configPath = FabricLoader.getInstance().getConfigDir().resolve(MOD_ID).resolve("config.yml");
        if (Files.exists(configPath)) {
            return ConfigData.load(configPath, LOGGER);
        }
        if (runtime != null) {
            return runtime.configSnapshot();
        }
        return ConfigData.defaults();
    }

    static void reloadRuntimeFromConfigScreen() {
        if (runtime != null) {
            runtime.reloadAndRefresh();
        }
    }

    public static void preserveRecoveryCompassesBeforeDrop(ServerPlayer player) {
        if (runtime != null) {
            runtime.preserveRecoveryCompassesBeforeDrop(player);
        }
    }

    @Override
    public void onInitialize() {
        // The payload type has to be registered before the server sends any overlay packet, so
        // this happens first.
        PayloadTypeRegistry.clientboundPlay().register(ZalraLorOverlayPayload.TYPE, ZalraLorOverlayPayload.CODEC);

        Path configDir = FabricLoader.getInstance().getConfigDir().resolve(MOD_ID);
        // Assigned before any listener is registered; the lambdas below read the static field when
        // an event fires.
        runtime = new ZalraLorRuntime(LOGGER, configDir);

        ServerLifecycleEvents.SERVER_STARTED.register(runtime::onServerStarted);
        ServerLifecycleEvents.SERVER_STOPPING.register(runtime::onServerStopping);
        ServerTickEvents.END_SERVER_TICK.register(runtime::onServerTick);

        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> runtime.onPlayerJoin(handler.getPlayer()));
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> runtime.onPlayerQuit(handler.getPlayer()));
        ServerPlayerEvents.AFTER_RESPAWN.register((oldPlayer, newPlayer, alive) -> runtime.onPlayerRespawn(oldPlayer, newPlayer, alive));

        // Always returns true, so death is never cancelled. The callback only serves as a hook
        // that runs before the death goes ahead.
        ServerLivingEntityEvents.ALLOW_DEATH.register((entity, damageSource, damageAmount) -> {
            // Non-player entities pass through without any mod handling.
            if (entity instanceof ServerPlayer player) {
                runtime.onFatalPlayerDamage(player);
                preserveRecoveryCompassesBeforeDrop(player);
            }
            return true;
        });
    }
}
