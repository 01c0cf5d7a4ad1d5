// Stand-in for CraftEngine's cooking recipe.
package net.momirealms.craftengine.core.item.recipe;

import java.util.List;

import net.momirealms.craftengine.core.util.Key;

public record CustomCookingRecipe(Key id, Ingredient input) implements Recipe {

    public List<Ingredient> ingredientsInUse() { return List.of(input); }
}
