// Stand-in for CraftEngine's placed furniture.
package net.momirealms.craftengine.bukkit.entity.furniture;

import java.util.*;

import net.momirealms.craftengine.core.entity.furniture.element.FurnitureElement;
import net.momirealms.craftengine.core.util.Key;

import org.bukkit.Location;

public record BukkitFurniture(UUID uuid, Key id, Location location, List<FurnitureElement> elements,
                              Object snapshotState) {

    /** Host: furniture placed with these elements. */
    public BukkitFurniture(Key id, Location location, List<FurnitureElement> elements) {
        this(UUID.randomUUID(), id, location, elements, new Object());
    }
}
