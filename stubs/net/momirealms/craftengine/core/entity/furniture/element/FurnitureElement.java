// Stand-in for CraftEngine's FurnitureElement.
package net.momirealms.craftengine.core.entity.furniture.element;

public interface FurnitureElement { }
