// Stand-in for Bukkit's Player.
package org.bukkit.entity;

import java.util.*;

import org.bukkit.*;
import org.bukkit.advancement.*;
import org.bukkit.event.inventory.*;
import org.bukkit.event.player.PlayerRecipeDiscoverEvent;
import org.bukkit.inventory.*;
import org.bukkit.plugin.Plugin;

public class Player extends Entity {
    private final String name;
    private final PlayerInventory inventory;
    private final InventoryView crafting;
    private InventoryView view;
    private final Set<NamespacedKey> recipes = new HashSet<>();
    private final Map<Advancement, AdvancementProgress> progress = new HashMap<>();

    public Player(String name, ItemStack... items) {
        super(null);
        this.name = name;
        this.inventory = new PlayerInventory(this, items);
        this.crafting = new InventoryView(this, new CraftingInventory(InventoryType.CRAFTING, 5));
        this.view = crafting;
    }

    public String getName() { return name; }
    public PlayerInventory getInventory() { return inventory; }
    public InventoryView getOpenInventory() { return view; }

    public InventoryView openInventory(Inventory top) {
        InventoryView opened = new InventoryView(this, top);
        InventoryOpenEvent event = new InventoryOpenEvent(opened);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) return null;
        closeInventory();
        top.getViewers().add(this);
        return view = opened;
    }

    public void closeInventory() {
        if (view == crafting) return;
        Bukkit.getPluginManager().callEvent(new InventoryCloseEvent(view));
        view.getTopInventory().getViewers().remove(this);
        view = crafting;
    }

    public boolean isOnline() { return isValid(); }
    public boolean hasDiscoveredRecipe(NamespacedKey recipe) { return recipes.contains(recipe); }

    /**
     * Adds any key, even one with no recipe, unlike Paper, which discovers only recipes the server
     * has.
     */
    public boolean discoverRecipe(NamespacedKey recipe) {
        if (recipes.contains(recipe)) return false;
        PlayerRecipeDiscoverEvent event = new PlayerRecipeDiscoverEvent(this, recipe);
        Bukkit.getPluginManager().callEvent(event);
        return !event.isCancelled() && recipes.add(recipe);
    }

    public AdvancementProgress getAdvancementProgress(Advancement advancement) {
        return progress.computeIfAbsent(advancement, ignored -> new AdvancementProgress(this, advancement));
    }

    /** Shows an entity hidden by default to this player; the stand-in renders nothing. */
    public void showEntity(Plugin plugin, Entity entity) { }
}
