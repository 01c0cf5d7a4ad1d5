// Stand-in for Bukkit's Inventory.
package org.bukkit.inventory;

import java.util.*;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;

public class Inventory {
    private final InventoryType type;
    private final ItemStack[] items;
    private final List<Player> viewers = new ArrayList<>();

    public Inventory(InventoryType type, int size, ItemStack... contents) {
        this.type = type;
        this.items = Arrays.copyOf(contents, size);
    }

    public InventoryType getType() { return type; }
    public ItemStack[] getContents() { return items.clone(); }
    public ItemStack getItem(int slot) { return items[slot]; }
    public void setItem(int slot, ItemStack item) { items[slot] = item; }
    public List<Player> getViewers() { return viewers; }
}
