// Stand-in for org.bukkit.inventory.meta.ItemMeta: only what ZalraLor calls.
package org.bukkit.inventory.meta;

public class ItemMeta {
}
