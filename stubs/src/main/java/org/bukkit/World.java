// Stand-in for org.bukkit.World: only what ZalraLor calls.
package org.bukkit;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import org.bukkit.block.Block;
import org.bukkit.inventory.ItemStack;

/** A world: game rules, time, weather, placed blocks and one biome everywhere. */
public final class World {
    private final String name;
    private final NamespacedKey key;
    private final Map<GameRule<?>, Object> gameRules = new HashMap<>();
    private final Map<String, Material> blocks = new HashMap<>();
    private final Consumer<String> output;
    private final String biomeName;
    private long fullTime = 0L;
    private boolean storm;
    private boolean thundering;

    public World(String name, NamespacedKey key, String biomeName, Consumer<String> output) {
        this.name = name;
        this.key = key;
        this.biomeName = biomeName;
        this.output = output;
        gameRules.put(GameRule.LOCATOR_BAR, false);
        gameRules.put(GameRule.REDUCED_DEBUG_INFO, false);
    }

    public UUID getUID() {
        return UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));
    }

    public String getName() {
        return name;
    }

    public NamespacedKey getKey() {
        return key;
    }

    @SuppressWarnings("unchecked")
    public <T> T getGameRuleValue(GameRule<T> rule) {
        // Rules never set give null here, where Bukkit returns the world's value for any rule.
        return (T) gameRules.get(rule);
    }

    public <T> boolean setGameRule(GameRule<T> rule, T value) {
        gameRules.put(rule, value);
        return true;
    }

    public long getTime() {
        // A negative full time gives a negative result here; Bukkit wraps it into 0 to 23999.
        return fullTime % 24000L;
    }

    public long getFullTime() {
        return fullTime;
    }

    public void setFullTime(long time) {
        fullTime = time;
    }

    public boolean hasStorm() {
        return storm;
    }

    public boolean isThundering() {
        return thundering;
    }

    public void setWeather(boolean storm, boolean thundering) {
        this.storm = storm;
        this.thundering = thundering;
    }

    public boolean isChunkLoaded(int chunkX, int chunkZ) {
        // Always true; Bukkit reports whether the chunk is actually loaded.
        return true;
    }

    public Block getBlockAt(int x, int y, int z) {
        return new Block(this, x, y, z);
    }

    public Material getType(int x, int y, int z) {
        return blocks.getOrDefault(x + "," + y + "," + z, Material.AIR);
    }

    public void setType(int x, int y, int z, Material type) {
        blocks.put(x + "," + y + "," + z, type);
    }

    public String getBiomeName() {
        return biomeName;
    }

    public void dropItemNaturally(Location location, ItemStack item) {
        output.accept(name + " drops " + item + " at " + location.getBlockX() + " " + location.getBlockY() + " " + location.getBlockZ());
    }
}
