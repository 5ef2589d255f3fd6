// Stand-in for org.bukkit.block.Biome: only what ZalraLor calls.
package org.bukkit.block;

import org.bukkit.NamespacedKey;

public record Biome(NamespacedKey getKey) {
}
