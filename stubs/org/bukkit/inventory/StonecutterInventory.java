// Stand-in for Bukkit's StonecutterInventory over Minecraft's StonecutterMenu.
package org.bukkit.inventory;

import com.destroystokyo.paper.event.inventory.PrepareResultEvent;

import java.util.List;

import net.minecraft.world.inventory.StonecutterMenu;

import org.bukkit.*;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;

public class StonecutterInventory extends Inventory {
    private static int containers;
    private final StonecutterMenu menu = new StonecutterMenu(++containers, Bukkit.recipeManager());

    public StonecutterInventory() { super(InventoryType.STONECUTTER, 2); }
    public StonecutterMenu getMenu() { return menu; }
    public ItemStack getInputItem() { return getItem(0); }
    public ItemStack getResult() { return getItem(1); }
    public void setResult(ItemStack result) { setItem(1, result); }

    /** Host: a new input; the menu lists its recipes, then Paper's PrepareResultEvent settles the result. */
    public void setInputItem(ItemStack input) {
        setItem(0, input);
        menu.setupRecipeList((input == null ? new ItemStack(Material.AIR) : input).handle());
        for (Player viewer : List.copyOf(getViewers())) {
            PrepareResultEvent event = new PrepareResultEvent(viewer.getOpenInventory(), getResult());
            Bukkit.getPluginManager().callEvent(event);
            setResult(event.getResult());
        }
    }
}
