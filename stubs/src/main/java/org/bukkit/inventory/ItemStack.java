// Stand-in for org.bukkit.inventory.ItemStack: only what ZalraLor calls.
package org.bukkit.inventory;

import java.util.Locale;
import org.bukkit.Material;
import org.bukkit.inventory.meta.CompassMeta;
import org.bukkit.inventory.meta.ItemMeta;

public final class ItemStack {
    private final Material type;
    private int amount;
    private final ItemMeta meta;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this(type, amount, type == Material.COMPASS ? new CompassMeta() : new ItemMeta());
    }

    private ItemStack(Material type, int amount, ItemMeta meta) {
        this.type = type;
        this.amount = amount;
        this.meta = meta;
    }

    public Material getType() {
        return type;
    }

    public ItemMeta getItemMeta() {
        return meta;
    }

    @Override
    public ItemStack clone() {
        // The clone shares its meta object with the original, whereas Bukkit's clone copies the
        // meta.
        return new ItemStack(type, amount, meta);
    }

    @Override
    public String toString() {
        return amount + "x " + type.name().toLowerCase(Locale.ROOT);
    }
}
