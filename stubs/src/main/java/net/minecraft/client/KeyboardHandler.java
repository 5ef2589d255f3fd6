// Stand-in for the Minecraft client: only what ZalraLor calls.
package net.minecraft.client;

public final class KeyboardHandler {
    private String clipboard = "";

    public String getClipboard() {
        return clipboard;
    }

    public void setClipboard(String clipboard) {
        this.clipboard = clipboard;
    }
}
