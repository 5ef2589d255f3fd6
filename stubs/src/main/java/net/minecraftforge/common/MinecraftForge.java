// Stand-in for Forge: only what ZalraLor calls.
package net.minecraftforge.common;

import java.util.function.Function;
import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.eventbus.api.bus.EventBus;

public final class MinecraftForge {
    public static final EventBus EVENT_BUS = new EventBus();
    private static Function<Screen, Screen> configScreen;

    private MinecraftForge() {}

    public static void registerConfigScreen(Function<Screen, Screen> factory) {
        configScreen = factory;
    }

    /** The screen the mod list opens for the mod's config button. */
    public static Function<Screen, Screen> configScreen() {
        return configScreen;
    }
}
