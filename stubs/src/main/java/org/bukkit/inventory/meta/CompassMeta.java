// Stand-in for org.bukkit.inventory.meta.CompassMeta: only what ZalraLor calls.
package org.bukkit.inventory.meta;

import org.bukkit.Location;

public final class CompassMeta extends ItemMeta {
    private Location lodestone;
    private boolean tracked;

    public boolean isLodestoneTracked() {
        return tracked;
    }

    public boolean hasLodestone() {
        return lodestone != null;
    }

    public Location getLodestone() {
        return lodestone;
    }

    public void setLodestone(Location lodestone) {
        this.lodestone = lodestone;
    }

    public void setLodestoneTracked(boolean tracked) {
        this.tracked = tracked;
    }
}
