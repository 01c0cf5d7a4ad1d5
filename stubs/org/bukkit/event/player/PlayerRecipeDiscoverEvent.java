// Stand-in for Bukkit's PlayerRecipeDiscoverEvent.
package org.bukkit.event.player;

import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;

public class PlayerRecipeDiscoverEvent extends PlayerEvent {
    private final NamespacedKey recipe;

    public PlayerRecipeDiscoverEvent(Player player, NamespacedKey recipe) {
        super(player);
        this.recipe = recipe;
    }

    public NamespacedKey getRecipe() { return recipe; }
}
