// Stand-in for org.bukkit.scheduler.BukkitRunnable: only what ZalraLor calls.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

public abstract class BukkitRunnable implements Runnable {
    private BukkitTask task;

    public synchronized BukkitTask runTaskTimer(Plugin plugin, long delay, long period) {
        task = ((JavaPlugin) plugin).getServer().getScheduler().runTaskTimer(plugin, this, delay, period);
        return task;
    }

    public synchronized void cancel() {
        // Does nothing if the task was never scheduled, whereas Bukkit throws
        // IllegalStateException.
        if (task != null) task.cancel();
    }
}
