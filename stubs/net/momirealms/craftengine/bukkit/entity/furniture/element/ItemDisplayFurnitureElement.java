// Stand-in for CraftEngine's item display furniture element.
package net.momirealms.craftengine.bukkit.entity.furniture.element;

import net.momirealms.craftengine.core.entity.furniture.element.FurnitureElement;
import net.momirealms.craftengine.core.world.WorldPosition;

public class ItemDisplayFurnitureElement implements FurnitureElement {
    public final ItemDisplayFurnitureElementConfig config;
    public final WorldPosition position;

    public ItemDisplayFurnitureElement(ItemDisplayFurnitureElementConfig config, WorldPosition position) {
        this.config = config;
        this.position = position;
    }
}
