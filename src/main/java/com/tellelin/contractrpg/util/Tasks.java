package com.tellelin.contractrpg.util;

import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Entity;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitTask;

/**
 * Scheduler shim that works on both Paper and Folia.
 *
 * <p>Folia does not support {@code org.bukkit.scheduler.BukkitScheduler}; tasks
 * there must go through the global region, async or entity schedulers.
 *
 * <p>The wrapper is <b>fully reflective</b>: on Paper no {@code io.papermc.paper.*}
 * scheduler classes are loaded, so the same jar boots on both. Folia is detected
 * at runtime by probing for
 * {@code io.papermc.paper.threadedregions.RegionizedServer}; if that class is
 * absent the Bukkit scheduler is used directly.
 */
public final class Tasks {

    private Tasks() {
    }

    /** A cancellable handle, so callers do not depend on {@code BukkitTask}. */
    public interface Handle {
        void cancel();
    }

    private static final String PKG = "io.papermc.paper.threadedregions.scheduler.";

    // Reflected handles, resolved once. Only used when FOLIA is true.
    private static Method GLOBAL_RUN;
    private static Method GLOBAL_RUN_DELAYED;
    private static Method GLOBAL_RUN_FIXED;
    private static Method GLOBAL_CANCEL;
    private static Method ASYNC_RUN_NOW;
    private static Method ASYNC_RUN_FIXED;
    private static Method ASYNC_CANCEL;
    private static Method ENTITY_GET_SCHEDULER;
    private static Method ENTITY_RUN_DELAYED;
    private static Method TASK_CANCEL;
    private static Method BUKKIT_GLOBAL;
    private static Method BUKKIT_ASYNC;

    /**
     * resolver() assigns the Method fields above during static initialisation, so none of them may
     * be given an initializer declared after this line, which would run later and wipe the
     * resolved handles.
     */
    private static final boolean FOLIA = resolver();

    private static boolean resolver() {
        try {
            // This probe runs first so that on Paper no scheduler class is touched. Throwable also
            // catches linkage errors, not just ClassNotFoundException.
            Class.forName("io.papermc.paper.threadedregions.RegionizedServer");
        } catch (Throwable ignored) {
            return false;
        }
        try {
            Class<?> global = Class.forName(PKG + "GlobalRegionScheduler");
            Class<?> async = Class.forName(PKG + "AsyncScheduler");
            Class<?> entity = Class.forName(PKG + "EntityScheduler");
            Class<?> tarea = Class.forName(PKG + "ScheduledTask");

            BUKKIT_GLOBAL = Bukkit.class.getMethod("getGlobalRegionScheduler");
            BUKKIT_ASYNC = Bukkit.class.getMethod("getAsyncScheduler");

            GLOBAL_RUN = global.getMethod("run", Plugin.class, Consumer.class);
            GLOBAL_RUN_DELAYED = global.getMethod("runDelayed", Plugin.class, Consumer.class, long.class);
            GLOBAL_RUN_FIXED = global.getMethod("runAtFixedRate", Plugin.class, Consumer.class, long.class, long.class);
            GLOBAL_CANCEL = global.getMethod("cancelTasks", Plugin.class);

            ASYNC_RUN_NOW = async.getMethod("runNow", Plugin.class, Consumer.class);
            ASYNC_RUN_FIXED = async.getMethod("runAtFixedRate", Plugin.class, Consumer.class,
                    long.class, long.class, TimeUnit.class);
            ASYNC_CANCEL = async.getMethod("cancelTasks", Plugin.class);

            ENTITY_GET_SCHEDULER = Entity.class.getMethod("getScheduler");
            ENTITY_RUN_DELAYED = entity.getMethod("runDelayed", Plugin.class,
                    Consumer.class, Runnable.class, long.class);

            TASK_CANCEL = tarea.getMethod("cancel");
            // True is returned only after every lookup succeeded; if any lookup fails, FOLIA stays
            // false and the half-filled fields are never read.
            return true;
        } catch (Throwable t) {
            // Folia class present but the API did not resolve: degrade to the Bukkit
            // scheduler instead of crashing, and say so once in the log.
            Bukkit.getLogger().warning("[ContractRPG] Folia detected but its scheduler API could not be resolved ("
                    + t + "). Falling back to the Bukkit scheduler.");
            return false;
        }
    }

    /** true when running on Folia and its scheduler API was resolved. */
    public static boolean isFolia() {
        return FOLIA;
    }

    /**
     * No-op handle returned when scheduling fails or yields no task, so callers can always call
     * cancel() without a null check.
     */
    private static final Handle NADA = () -> {
    };

    /** Repeating sync task: the drop-in for {@code runTaskTimer}. Cancellable. */
    public static Handle timer(Plugin plugin, Runnable accion, long retrasoTicks, long periodoTicks) {
        if (!FOLIA) {
            BukkitTask t = Bukkit.getScheduler().runTaskTimer(plugin, accion, retrasoTicks, periodoTicks);
            // The handle keeps the BukkitTask reference, so cancel() stops this one task only.
            return t::cancel;
        }
        try {
            // Delay and period are clamped to at least 1 tick, so a caller's 0 delay starts one
            // tick later here than on the Bukkit path.
            Object tarea = GLOBAL_RUN_FIXED.invoke(BUKKIT_GLOBAL.invoke(null), plugin,
                    envolver(accion), Math.max(1L, retrasoTicks), Math.max(1L, periodoTicks));
            return handleDe(tarea);
        } catch (Throwable t) {
            plugin.getLogger().warning("Could not schedule a repeating task on Folia: " + t);
            return NADA;
        }
    }

    /** Repeating async task: the drop-in for {@code runTaskTimerAsynchronously}. Cancellable. */
    public static Handle asyncTimer(Plugin plugin, Runnable accion, long retrasoTicks, long periodoTicks) {
        if (!FOLIA) {
            BukkitTask t = Bukkit.getScheduler().runTaskTimerAsynchronously(plugin, accion,
                    retrasoTicks, periodoTicks);
            return t::cancel;
        }
        try {
            // Ticks become milliseconds at 50 ms each, clamped to at least 50 ms, so a 20-tick
            // period is 1000 ms and a 0 delay waits 50 ms instead of running at once.
            Object tarea = ASYNC_RUN_FIXED.invoke(BUKKIT_ASYNC.invoke(null), plugin, envolver(accion),
                    Math.max(50L, retrasoTicks * 50L), Math.max(50L, periodoTicks * 50L),
                    TimeUnit.MILLISECONDS);
            return handleDe(tarea);
        } catch (Throwable t) {
            plugin.getLogger().warning("Could not schedule a repeating async task on Folia: " + t);
            return NADA;
        }
    }

    /** Delayed sync task: the drop-in for {@code runTaskLater}. Not cancellable. */
    public static void later(Plugin plugin, Runnable accion, long retrasoTicks) {
        if (!FOLIA) {
            Bukkit.getScheduler().runTaskLater(plugin, accion, retrasoTicks);
            return;
        }
        try {
            GLOBAL_RUN_DELAYED.invoke(BUKKIT_GLOBAL.invoke(null), plugin,
                    envolver(accion), Math.max(1L, retrasoTicks));
        } catch (Throwable t) {
            plugin.getLogger().warning("Could not schedule a delayed task on Folia: " + t);
        }
    }

    /** One-shot sync task: the drop-in for {@code runTask}. */
    public static void sync(Plugin plugin, Runnable accion) {
        if (!FOLIA) {
            Bukkit.getScheduler().runTask(plugin, accion);
            return;
        }
        try {
            GLOBAL_RUN.invoke(BUKKIT_GLOBAL.invoke(null), plugin, envolver(accion));
        } catch (Throwable t) {
            plugin.getLogger().warning("Could not hop back to the server thread on Folia: " + t);
        }
    }

    /** One-shot async task: the drop-in for {@code runTaskAsynchronously}. */
    public static void async(Plugin plugin, Runnable accion) {
        if (!FOLIA) {
            Bukkit.getScheduler().runTaskAsynchronously(plugin, accion);
            return;
        }
        try {
            ASYNC_RUN_NOW.invoke(BUKKIT_ASYNC.invoke(null), plugin, envolver(accion));
        } catch (Throwable t) {
            plugin.getLogger().warning("Could not schedule an async task on Folia: " + t);
        }
    }

    /**
     * Runs {@code accion} on the region thread that owns {@code entidad}, after
     * {@code retrasoTicks}. On Paper this is a plain delayed sync task.
     */
    public static void entityLater(Plugin plugin, Entity entidad, Runnable accion, long retrasoTicks) {
        if (!FOLIA) {
            // The entity is ignored here; the task runs on the main thread like any delayed sync
            // task.
            Bukkit.getScheduler().runTaskLater(plugin, accion, retrasoTicks);
            return;
        }
        try {
            Object sch = ENTITY_GET_SCHEDULER.invoke(entidad);
            // retired = null: nothing extra runs if the entity is gone when the task fires.
            ENTITY_RUN_DELAYED.invoke(sch, plugin, envolver(accion), null, Math.max(1L, retrasoTicks));
        } catch (Throwable t) {
            plugin.getLogger().warning("Could not schedule an entity task on Folia: " + t);
        }
    }

    /** {@link #entityLater} with a 1-tick delay. */
    public static void entitySoon(Plugin plugin, Entity entidad, Runnable accion) {
        entityLater(plugin, entidad, accion, 1L);
    }

    /**
     * Runs {@code accion} immediately when not on Folia; on Folia it runs on
     * the entity's region thread after 1 tick.
     */
    public static void onEntity(Plugin plugin, Entity entidad, Runnable accion) {
        if (!FOLIA) {
            // On Paper this runs inline on the caller's thread before returning. On Folia it is
            // deferred, so callers must not assume it has run when this method returns.
            accion.run();
            return;
        }
        entitySoon(plugin, entidad, accion);
    }

    /** Cancels every task scheduled by {@code plugin}. */
    public static void cancelAll(Plugin plugin) {
        if (!FOLIA) {
            Bukkit.getScheduler().cancelTasks(plugin);
            return;
        }
        try {
            // Each cancel has its own try so that a failure on the global scheduler still lets
            // async tasks be cancelled. Failures are swallowed because this typically runs during
            // shutdown.
            GLOBAL_CANCEL.invoke(BUKKIT_GLOBAL.invoke(null), plugin);
        } catch (Throwable ignored) {
        }
        try {
            ASYNC_CANCEL.invoke(BUKKIT_ASYNC.invoke(null), plugin);
        } catch (Throwable ignored) {
        }
    }

    // ------------------------------------------------------------------
    // internals
    // ------------------------------------------------------------------

    /** Adapts the Runnable to the {@code Consumer<ScheduledTask>} Folia expects; the argument is ignored. */
    private static Consumer<Object> envolver(Runnable accion) {
        // The ScheduledTask argument is dropped, so accion cannot cancel itself through it; use
        // the returned Handle instead.
        return ignorado -> accion.run();
    }

    private static Handle handleDe(Object tareaFolia) {
        // A null task from the scheduler maps to the no-op handle rather than a handle that would
        // fail on cancel.
        if (tareaFolia == null) {
            return NADA;
        }
        return () -> {
            try {
                // Errors while cancelling are swallowed, so cancel() never throws to the caller.
                TASK_CANCEL.invoke(tareaFolia);
            } catch (Throwable ignored) {
            }
        };
    }
}
