// Stand-in for Paper's entity scheduler.
package io.papermc.paper.threadedregions.scheduler;

import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Entity;
import org.bukkit.plugin.Plugin;

public class EntityScheduler {
    private final Entity entity;
    public EntityScheduler(Entity entity) { this.entity = entity; }

    public ScheduledTask run(Plugin plugin, Consumer<ScheduledTask> task, Runnable retired) {
        if (!entity.isValid()) return null;
        return Bukkit.schedule(plugin, 1, scheduled -> {
            if (entity.isValid()) task.accept(scheduled);
            else if (retired != null) retired.run();
        });
    }
}
