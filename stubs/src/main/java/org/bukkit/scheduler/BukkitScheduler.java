// Stand-in for Bukkit's scheduler: tasks run on the server's tick, once or every period ticks.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
    private final List<BukkitTask> tasks = new ArrayList<>();
    private long currentTick;

    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return runTaskLater(plugin, task, 1L);
    }

    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return schedule(task, delay, -1);
    }

    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(task, delay, period);
    }

    private BukkitTask schedule(Runnable task, long delay, long period) {
        BukkitTask t = new BukkitTask(task, currentTick + Math.max(1L, delay), period);
        tasks.add(t);
        return t;
    }

    /** Runs one server tick's due tasks, in the order they were scheduled. */
    public void tick() {
        currentTick++;
        for (BukkitTask t : new ArrayList<>(tasks)) {
            if (t.cancelled || t.nextTick > currentTick) continue;
            try {
                t.task.run();
            } catch (RuntimeException e) {
                System.err.println("[ERROR] Task threw: " + e);
                e.printStackTrace();
            }
            // A period of 0 runs once here; Bukkit runs such a task every tick.
            if (t.period > 0) t.nextTick = currentTick + t.period;
            else t.cancelled = true;
        }
        tasks.removeIf(t -> t.cancelled);
    }
}
