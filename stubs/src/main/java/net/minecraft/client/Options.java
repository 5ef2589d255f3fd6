// Stand-in for the Minecraft client: only what ZalraLor calls.
package net.minecraft.client;

public final class Options {
    public String languageCode = "en_us";
    public boolean hideGui;
}
