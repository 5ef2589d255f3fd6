/*
 * Registers, on the client, a factory that builds the config screen for a given parent screen,
 * wiring its platform hooks to the static snapshot and reload helpers in ZalraLorForge.
 */
package com.zalralor;

import java.nio.file.Path;

import net.minecraftforge.common.MinecraftForge;

public final class ZalraLorForgeClient {
    private ZalraLorForgeClient() {
    }

    public static void registerConfigScreen(Path configDir) {
        MinecraftForge.registerConfigScreen(parent -> new ZalraLorConfigScreen(parent, configDir,
                new ZalraLorConfigScreen.PlatformHooks() {
                    @Override
                    public ConfigData configSnapshot() {
                        return ZalraLorForge.configSnapshot();
                    }

                    @Override
                    public void reloadRuntimeFromConfigScreen() {
                        ZalraLorForge.reloadRuntimeFromConfigScreen();
                    }
                }));
    }
}
