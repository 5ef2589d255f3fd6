// Stand-in for Minecraft: only what ZalraLor calls.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.gamerule.GameRules;

/** A level with its game rules, weather and one biome everywhere; the clock is the server's. */
public final class ServerLevel extends Level {
    private static final ResourceKey<Registry<Biome>> BIOME = ResourceKey.createRegistryKey(Identifier.parse("worldgen/biome"));

    private final MinecraftServer server;
    private final GameRules gameRules = new GameRules();
    private final String biome;
    private boolean raining;
    private boolean thundering;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, String biome) {
        super(dimension);
        this.server = server;
        this.biome = biome;
    }

    public GameRules getGameRules() {
        return gameRules;
    }

    public Holder<Biome> getBiome(BlockPos pos) {
        // Gives the same biome id at every position, with a new Biome object on each call, where a
        // Minecraft level answers for each position.
        return Holder.direct(ResourceKey.create(BIOME, Identifier.parse(biome)), new Biome());
    }

    public long getOverworldClockTime() {
        return server.getClockTime();
    }

    public boolean isRaining() {
        return raining;
    }

    public boolean isThundering() {
        return thundering;
    }

    public void setWeather(boolean raining, boolean thundering) {
        this.raining = raining;
        this.thundering = thundering;
    }
}
