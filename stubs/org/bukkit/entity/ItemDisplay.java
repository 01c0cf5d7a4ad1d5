// Stand-in for Paper's ItemDisplay entity.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Transformation;

public class ItemDisplay extends Entity {
    public enum ItemDisplayTransform { NONE, FIXED }

    private ItemStack item;

    public ItemDisplay(Location location) { super(location); }

    public ItemStack getItemStack() { return item; }
    public void setItemStack(ItemStack item) { this.item = item; }

    // Rendering only: the stand-in draws nothing
    public void setPersistent(boolean persistent) { }
    /**
     * Ignored here; in Paper, false hides the display until a player is shown it.
     */
    public void setVisibleByDefault(boolean visible) { }
    public void setItemDisplayTransform(ItemDisplayTransform transform) { }
    public void setTransformation(Transformation transformation) { }
    public void setViewRange(float range) { }
    public void setShadowRadius(float radius) { }
    public void setShadowStrength(float strength) { }
}
