// Stand-in for the Minecraft client: only what ZalraLor calls.
package com.mojang.blaze3d.platform;

/** The game window at a fixed GUI-scaled size. */
public final class Window {
    public int getGuiScaledWidth() {
        return 480;
    }

    public int getGuiScaledHeight() {
        return 270;
    }
}
