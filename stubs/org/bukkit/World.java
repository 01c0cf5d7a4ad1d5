// Stand-in for Bukkit's World.
package org.bukkit;

import java.util.*;
import java.util.function.Consumer;

import org.bukkit.entity.Entity;

public class World {
    /**
     * getEntities hands out this live list; Bukkit's getEntities returns a fresh copy.
     */
    private final List<Entity> entities = new ArrayList<>();

    public <T extends Entity> T spawn(Location location, Class<T> type, Consumer<? super T> function) {
        try {
            T entity = type.getConstructor(Location.class).newInstance(location);
            function.accept(entity);
            entities.add(entity);
            return entity;
        } catch (ReflectiveOperationException error) {
            throw new IllegalArgumentException("Cannot spawn " + type, error);
        }
    }

    /** The live entities; removing an entity takes it out. */
    public List<Entity> getEntities() { return entities; }
}
