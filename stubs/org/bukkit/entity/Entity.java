// Stand-in for Bukkit's Entity.
package org.bukkit.entity;

import io.papermc.paper.threadedregions.scheduler.EntityScheduler;

import java.util.UUID;

import org.bukkit.Location;

public class Entity {
    private final UUID id = UUID.randomUUID();
    private final Location location;
    private final EntityScheduler scheduler = new EntityScheduler(this);
    private boolean valid = true;
    public Entity(Location location) { this.location = location; }
    public UUID getUniqueId() { return id; }
    public EntityScheduler getScheduler() { return scheduler; }
    public boolean isValid() { return valid; }

    public void remove() {
        valid = false;
        if (location != null) location.getWorld().getEntities().remove(this);
    }
}
