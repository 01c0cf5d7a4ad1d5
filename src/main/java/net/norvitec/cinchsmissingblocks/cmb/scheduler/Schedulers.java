/*
 * Wraps Paper's region schedulers so callers pass plain Runnables; the ScheduledTask handed to
 * each consumer is ignored.
 */
package net.norvitec.cinchsmissingblocks.cmb.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.entity.Entity;
import org.bukkit.plugin.Plugin;

/** Folia-style scheduling: the global region, or the entity's own scheduler. */
public final class Schedulers {

    private Schedulers() {
    }

    public static void globalLater(Plugin plugin, Runnable task, long delayTicks) {
        Bukkit.getGlobalRegionScheduler().runDelayed(plugin, ignored -> task.run(), delayTicks);
    }

    /**
     * Paper runs retired instead of task when the entity is removed before the task can run.
     */
    public static void entity(Plugin plugin, Entity entity, Runnable task, Runnable retired) {
        entity.getScheduler().run(plugin, ignored -> task.run(), retired);
    }
}
