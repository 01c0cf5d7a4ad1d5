// Stand-in for CraftEngine's recipe manager.
package net.momirealms.craftengine.bukkit.item.recipe;

import java.util.*;

import net.momirealms.craftengine.bukkit.item.BukkitItemManager;
import net.momirealms.craftengine.core.item.recipe.*;
import net.momirealms.craftengine.core.util.Key;

import org.bukkit.Bukkit;

public final class BukkitRecipeManager {
    private final Map<Key, Recipe> recipes = new HashMap<>();

    public static Object minecraftRecipeManager() { return Bukkit.recipeManager(); }
    public Optional<Recipe> recipeById(Key id) { return Optional.ofNullable(recipes.get(id)); }

    /** Host: registers a recipe, as CraftEngine does on load. */
    public void register(Recipe recipe) {
        recipes.put(recipe.id(), recipe);
        List<String> stonecutterInputs = recipe instanceof CustomStoneCuttingRecipe cutting
                ? cutting.ingredient().items().stream()
                        .map(id -> BukkitItemManager.instance().vanillaId(id).asString()).toList()
                : List.of();
        Bukkit.recipeManager().add(recipe.id().asString(), false, stonecutterInputs);
    }
}
