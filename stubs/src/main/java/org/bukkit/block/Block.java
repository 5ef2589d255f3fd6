// Stand-in for org.bukkit.block.Block: only what ZalraLor calls.
package org.bukkit.block;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.World;

public record Block(World world, int x, int y, int z) {
    public Material getType() {
        return world.getType(x, y, z);
    }

    /**
     * One biome per world, unlike Bukkit.
     */
    public Biome getBiome() {
        return new Biome(new NamespacedKey("minecraft", world.getBiomeName()));
    }
}
