/* Stand-in for the Bukkit API, written from this project's calls: runs tasks on server ticks. */
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {

    private static class Task {
        final int id;
        final Plugin plugin;
        final Runnable runnable;
        final long period;
        long due;

        Task(int id, Plugin plugin, Runnable runnable, long due, long period) {
            this.id = id;
            this.plugin = plugin;
            this.runnable = runnable;
            this.due = due;
            this.period = period;
        }
    }

    private final List<Task> tasks = new ArrayList<Task>();
    private long now;

    private int lastId;

    /** A delay of 0 runs the task on the next tick. */
    public int scheduleSyncDelayedTask(Plugin plugin, Runnable task, long delay) {
        return scheduleSyncRepeatingTask(plugin, task, delay, -1);
    }

    /** A period of 0 runs the task every tick; a negative one runs it once. */
    public int scheduleSyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period) {
        // Neither the plugin nor the task is checked here, unlike Bukkit, which rejects a null one
        // and a disabled plugin with an exception.
        tasks.add(new Task(++lastId, plugin, task, now + Math.max(1, delay), period));
        return lastId;
    }

    /** An id that is not scheduled, such as -1, changes nothing. */
    public void cancelTask(int taskId) {
        tasks.removeIf(task -> task.id == taskId);
    }

    /** One tick passes: the tasks due now run in the order they were scheduled. */
    public void tick() {
        now++;
        for (Task task : new ArrayList<Task>(tasks)) {
            if (task.due != now || !tasks.contains(task)) {
                continue;
            }
            if (task.period < 0) {
                tasks.remove(task);
            } else {
                task.due += Math.max(1, task.period);
            }
            try {
                task.runnable.run();
            } catch (RuntimeException e) {
                task.plugin.getLogger().log(Level.SEVERE, "Task #" + task.id + " generated an exception", e);
            }
        }
    }
}
