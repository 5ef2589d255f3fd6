// Stand-in for Minecraft: only what ZalraLor calls.
package net.minecraft.network.chat;

public interface FormattedText {
    String getString();
}
