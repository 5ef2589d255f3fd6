package com.zalralor;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

public final class ZalraLorModMenu implements ModMenuApi {
    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        Path configDir = FabricLoader.getInstance().getConfigDir().resolve(ZalraLorFabric.MOD_ID);
        // Each call of the returned factory builds a fresh screen for the given parent. The hooks
        // route reads and reloads through ZalraLorFabric's static helpers, so the screen never
        // holds the runtime itself.
        return parent -> new ZalraLorConfigScreen(parent, configDir, new ZalraLorConfigScreen.PlatformHooks() {
            @Override
            public ConfigData configSnapshot() {
                return ZalraLorFabric.configSnapshot();
            }

            @Override
            public void reloadRuntimeFromConfigScreen() {
                ZalraLorFabric.reloadRuntimeFromConfigScreen();
            }
        });
    }
}
