// Stand-in for Minecraft: only what ZalraLor calls.
package net.minecraft.commands;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.gamerule.GameRules;

/** Runs the one command the program sends: gamerule NAME true|false, on every level. */
public final class Commands {
    private final MinecraftServer server;

    public Commands(MinecraftServer server) {
        this.server = server;
    }

    public void performPrefixedCommand(CommandSourceStack source, String command) {
        String[] words = command.trim().split("\\s+");
        if (words.length != 3 || !words[0].equals("gamerule")) {
            throw new IllegalArgumentException("Unknown command: " + command);
        }
        for (ServerLevel level : server.getAllLevels()) {
            GameRules.BooleanValue rule = level.getGameRules().all().get(words[1]);
            if (rule == null) throw new IllegalArgumentException("Unknown game rule: " + words[1]);
            rule.set(Boolean.parseBoolean(words[2]), server);
        }
    }
}
