// Stand-in for org.bukkit.scheduler.BukkitTask: only what ZalraLor calls.
package org.bukkit.scheduler;

public interface BukkitTask {
    void cancel();

    boolean isCancelled();
}
