// Stand-in for CraftEngine's item display element config.
package net.momirealms.craftengine.bukkit.entity.furniture.element;

import net.momirealms.craftengine.core.util.Key;

import org.joml.*;

public class ItemDisplayFurnitureElementConfig {
    public enum ItemDisplayContext { NONE, FIXED }

    public final Key itemId;
    public final ItemDisplayContext displayContext = ItemDisplayContext.NONE;
    public final Vector3f translation = new Vector3f();
    public final Quaternionf rotation = new Quaternionf();
    public final Vector3f scale = new Vector3f(1f);

    public ItemDisplayFurnitureElementConfig(Key itemId) { this.itemId = itemId; }
}
