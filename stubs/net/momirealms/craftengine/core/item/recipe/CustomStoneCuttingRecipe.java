// Stand-in for CraftEngine's stonecutting recipe.
package net.momirealms.craftengine.core.item.recipe;

import net.momirealms.craftengine.core.util.Key;

public record CustomStoneCuttingRecipe(Key id, Ingredient ingredient) implements Recipe { }
