// Stand-in server helper (not the real server): used by tests and the start command.
package standin;

import java.util.*;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/** Nothing runs until the server is ticked; async tasks run on the tick too, so runs are deterministic. */
public class StandInScheduler implements BukkitScheduler {
    private final StandInServer server;
    private final List<Task> tasks = new ArrayList<>();
    private long tick;
    private int ids;

    StandInScheduler(StandInServer server) { this.server = server; }

    final class Task implements BukkitTask {
        final int id = ++ids;
        final Plugin owner;
        final Runnable run;
        final boolean sync;
        final long period;
        long next;
        volatile boolean cancelled;
        Task(Plugin owner, Runnable run, boolean sync, long delay, long period) {
            this.owner = owner; this.run = run; this.sync = sync; this.period = period; next = tick + Math.max(1, delay);
        }
        @Override public int getTaskId() { return id; }
        @Override public Plugin getOwner() { return owner; }
        @Override public boolean isSync() { return sync; }
        @Override public boolean isCancelled() { return cancelled; }
        @Override public void cancel() { cancelTask(id); }
    }

    private synchronized BukkitTask add(Plugin p, Runnable r, boolean sync, long delay, long period) {
        // Bukkit throws IllegalPluginAccessException in this case; this stub throws
        // IllegalStateException with the same message.
        if (!p.isEnabled()) throw new IllegalStateException("Plugin attempted to register task while disabled");
        Task t = new Task(p, r, sync, delay, period < -1 ? -1 : period == 0 ? 1 : period);
        tasks.add(t);
        return t;
    }
    @Override public BukkitTask runTask(Plugin p, Runnable r) { return add(p, r, true, 0, -1); }
    @Override public BukkitTask runTaskAsynchronously(Plugin p, Runnable r) { return add(p, r, false, 0, -1); }
    @Override public BukkitTask runTaskLater(Plugin p, Runnable r, long delay) { return add(p, r, true, delay, -1); }
    @Override public BukkitTask runTaskLaterAsynchronously(Plugin p, Runnable r, long delay) { return add(p, r, false, delay, -1); }
    @Override public BukkitTask runTaskTimer(Plugin p, Runnable r, long delay, long period) { return add(p, r, true, delay, period); }
    @Override public BukkitTask runTaskTimerAsynchronously(Plugin p, Runnable r, long delay, long period) { return add(p, r, false, delay, period); }
    @Override public synchronized void cancelTask(int id) { tasks.removeIf(t -> t.id == id && (t.cancelled = true)); }
    @Override public synchronized void cancelTasks(Plugin p) { tasks.removeIf(t -> t.owner == p && (t.cancelled = true)); }
    /**
     * Always false here, even when asked from inside the task itself; Bukkit answers true while
     * the task is executing.
     */
    @Override public synchronized boolean isCurrentlyRunning(int id) { return false; }

    /** One server tick: runs every task that is due, in the order they were scheduled. */
    void tick() {
        List<Task> due = new ArrayList<>();
        synchronized (this) {
            tick++;
            for (Task t : tasks) if (t.next <= tick) due.add(t);
        }
        for (Task t : due) {
            if (t.cancelled) continue;
            synchronized (this) { if (t.period > 0) t.next = tick + t.period; else tasks.remove(t); }
            try { t.run.run(); }
            catch (Throwable e) { server.error("Task #" + t.id + " for " + t.owner.getName() + " generated an exception", e); }
        }
    }
    long currentTick() { return tick; }
}
