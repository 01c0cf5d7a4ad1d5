// Stand-in for CraftEngine's Recipe.
package net.momirealms.craftengine.core.item.recipe;

import net.momirealms.craftengine.core.util.Key;

public interface Recipe {
    Key id();
}
