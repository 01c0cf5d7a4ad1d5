// Stand-in for Bukkit's PlayerInventory.
package org.bukkit.inventory;

import io.papermc.paper.event.player.PlayerInventorySlotChangeEvent;

import java.util.Arrays;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;

public class PlayerInventory extends Inventory {
    private final Player holder;

    public PlayerInventory(Player holder, ItemStack... contents) {
        super(InventoryType.PLAYER, 41, contents);
        this.holder = holder;
    }

    public ItemStack[] getStorageContents() { return Arrays.copyOf(getContents(), 36); }

    @Override
    public void setItem(int slot, ItemStack item) {
        super.setItem(slot, item);
        Bukkit.getPluginManager().callEvent(new PlayerInventorySlotChangeEvent(holder, item));
    }

    /**
     * Only fills the first empty storage slot; Bukkit also stacks onto matching items.
     */
    public void addItem(ItemStack item) {
        int slot = Arrays.asList(getStorageContents()).indexOf(null);
        if (slot >= 0) setItem(slot, item);
    }
}
