/*
 * Forge entry point that builds one ZalraLorRuntime from a mod-specific config folder and forwards
 * server start, stop and tick events, plus player login, logout, respawn and death events, to it.
 * The runtime is kept in a static field so the client config screen can read a config snapshot and
 * trigger a reload through the static helpers. On the client, the config screen is registered
 * during construction.
 */
package com.zalralor;

import java.nio.file.Path;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.listener.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Mod(ZalraLorForge.MOD_ID)
public final class ZalraLorForge {
    public static final String MOD_ID = "zalralor";

    private static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);
    /**
     * Static so the static helpers can reach the instance built by the constructor; it is null
     * until that constructor runs.
     */
    private static ZalraLorRuntime runtime;

    public ZalraLorForge() {
        // The config lives in a subfolder named after the mod id inside the game's config
        // directory.
        Path configDir = FMLPaths.CONFIGDIR.get().resolve(MOD_ID);
        runtime = new ZalraLorRuntime(LOGGER, configDir);

        // Screen registration runs only on the client distribution, so a dedicated server never
        // calls into the screen setup.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            ZalraLorForgeClient.registerConfigScreen(configDir);
        }

        // Registration comes after the runtime is assigned, so every handler below finds it set.
        MinecraftForge.EVENT_BUS.register(this);
    }

    static ConfigData configSnapshot() {
        // Returns default config values while no runtime exists yet.
        return runtime == null ? ConfigData.defaults() : runtime.configSnapshot();
    }

    static void reloadRuntimeFromConfigScreen() {
        if (runtime != null) runtime.reloadAndRefresh();
    }

    @SubscribeEvent
    public void onServerStarted(ServerStartedEvent event) {
        runtime.onServerStarted(event.getServer());
    }

    @SubscribeEvent
    public void onServerStopping(ServerStoppingEvent event) {
        runtime.onServerStopping(event.getServer());
    }

    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent.Post event) {
        // The tick is skipped when no current server is available.
        if (ServerLifecycleHooks.getCurrentServer() != null) {
            runtime.onServerTick(ServerLifecycleHooks.getCurrentServer());
        }
    }

    @SubscribeEvent
    public void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            runtime.onPlayerJoin(player);
        }
    }

    @SubscribeEvent
    public void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            runtime.onPlayerQuit(player);
        }
    }

    @SubscribeEvent
    public void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // The same player is passed as both arguments, and isEndConquered tells the runtime
            // whether this respawn follows leaving the End.
            runtime.onPlayerRespawn(player, player, event.isEndConquered());
        }
    }

    @SubscribeEvent
    public void onLivingDeath(LivingDeathEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // For each player death, fatal-damage handling runs first and the recovery compass
            // step runs second.
            runtime.onFatalPlayerDamage(player);
            runtime.preserveRecoveryCompassesBeforeDrop(player);
        }
    }
}
