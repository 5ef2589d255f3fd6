// Stand-in for the Minecraft client: only what ZalraLor calls.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;

/** The client: options, font, the open screen, the player and its level, the clipboard. */
public final class Minecraft {
    private static Minecraft instance;

    public final Options options = new Options();
    public final Font font = new Font();
    public final KeyboardHandler keyboardHandler = new KeyboardHandler();
    private final Window window = new Window();
    public Screen screen;
    public ClientLevel level;
    public LocalPlayer player;
    private boolean singleplayer;
    private boolean shiftDown;

    public Minecraft(boolean singleplayer) {
        this.singleplayer = singleplayer;
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public void setScreen(Screen screen) {
        this.screen = screen;
        // The size is always this stub window's fixed 480 by 270, where Minecraft passes the real
        // GUI-scaled window size.
        if (screen != null) screen.init(window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }

    public Window getWindow() {
        return window;
    }

    public boolean hasSingleplayerServer() {
        return singleplayer;
    }

    public boolean hasShiftDown() {
        return shiftDown;
    }

    public void setShiftDown(boolean shiftDown) {
        this.shiftDown = shiftDown;
    }

    public void execute(Runnable task) {
        task.run();
    }
}
