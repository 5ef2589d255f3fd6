// Stand-in for Minecraft: only what ZalraLor calls.
package net.minecraft.commands;

public final class CommandSourceStack {
    public CommandSourceStack withSuppressedOutput() {
        return this;
    }
}
