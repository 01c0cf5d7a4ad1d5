// Stand-in for Minecraft's recipe book display entry.
package net.minecraft.world.item.crafting.display;

import java.util.*;

public record RecipeDisplayEntry(int id, Optional<List<Object>> craftingRequirements) { }
