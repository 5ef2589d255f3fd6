// Stand-in for Minecraft: only what ZalraLor calls.
package net.minecraft.commands;

public final class CommandSourceStack {
    private final boolean silent;

    public CommandSourceStack(boolean silent) {
        this.silent = silent;
    }

    public CommandSourceStack withSuppressedOutput() {
        return new CommandSourceStack(true);
    }

    public boolean isSilent() {
        return silent;
    }
}
