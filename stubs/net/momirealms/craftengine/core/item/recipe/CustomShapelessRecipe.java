// Stand-in for CraftEngine's shapeless recipe.
package net.momirealms.craftengine.core.item.recipe;

import java.util.List;

import net.momirealms.craftengine.core.util.Key;

public record CustomShapelessRecipe(Key id, List<Ingredient> ingredientsInUse) implements Recipe { }
