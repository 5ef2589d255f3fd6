// Stand-in for Minecraft: only what ZalraLor calls.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;

/** The levels overworld, the_nether and the_end, the player list and the clock; output goes to the host. */
public final class MinecraftServer {
    private final List<ServerLevel> levels = new ArrayList<>();
    private final PlayerList playerList = new PlayerList();
    private final Commands commands = new Commands(this);
    private final Consumer<String> output;
    private long clockTime;

    public MinecraftServer(Consumer<String> output) {
        this.output = output;
        levels.add(new ServerLevel(this, Level.OVERWORLD, "plains"));
        levels.add(new ServerLevel(this, Level.NETHER, "nether_wastes"));
        levels.add(new ServerLevel(this, Level.END, "the_end"));
    }

    public Iterable<ServerLevel> getAllLevels() {
        return levels;
    }

    public ServerLevel getLevel(String id) {
        // Matches the dimension id as text, where Minecraft's getLevel takes a ResourceKey.
        return levels.stream().filter(l -> l.dimension().location().toString().equals(id)).findFirst().orElse(null);
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public Commands getCommands() {
        return commands;
    }

    public CommandSourceStack createCommandSourceStack() {
        // A fresh, empty source on each call; nothing here carries a level, position or
        // permission.
        return new CommandSourceStack();
    }

    public long getClockTime() {
        return clockTime;
    }

    public void setClockTime(long clockTime) {
        this.clockTime = clockTime;
    }

    public Consumer<String> output() {
        return output;
    }
}
