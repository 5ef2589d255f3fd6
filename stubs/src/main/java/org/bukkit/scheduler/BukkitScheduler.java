// Stand-in for org.bukkit.scheduler.BukkitScheduler: only what ZalraLor calls.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import org.bukkit.plugin.Plugin;

/** Runs each task on the tick it is due; timers run again every period. */
public final class BukkitScheduler {
    private final List<Task> tasks = new ArrayList<>();
    private long currentTick;

    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return runTaskLater(plugin, task, 0L);
    }

    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return schedule(task, delay, -1L);
    }

    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        // Here any period below one repeats every tick; Bukkit runs a negative-period task just
        // once.
        return schedule(task, delay, Math.max(1L, period));
    }

    private BukkitTask schedule(Runnable runnable, long delay, long period) {
        Task task = new Task(runnable, currentTick + Math.max(1L, delay), period);
        tasks.add(task);
        return task;
    }

    /** Advances one tick and runs what is due. */
    public void tick() {
        // Tasks run only when a caller invokes tick, not on the server's own ticks.
        currentTick++;
        for (Task task : new ArrayList<>(tasks)) {
            if (task.cancelled || task.due > currentTick) continue;
            task.runnable.run();
            if (task.period > 0 && !task.cancelled) {
                task.due = currentTick + task.period;
            } else {
                tasks.remove(task);
            }
        }
        tasks.removeIf(task -> task.cancelled);
    }

    private static final class Task implements BukkitTask {
        private final Runnable runnable;
        private final long period;
        private long due;
        private boolean cancelled;

        private Task(Runnable runnable, long due, long period) {
            this.runnable = runnable;
            this.due = due;
            this.period = period;
        }

        @Override
        public void cancel() {
            cancelled = true;
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }
    }
}
