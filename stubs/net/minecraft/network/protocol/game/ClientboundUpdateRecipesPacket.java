// Stand-in for Minecraft's recipe sync packet.
package net.minecraft.network.protocol.game;

import java.util.Map;

import net.minecraft.world.item.crafting.SelectableRecipe;

public record ClientboundUpdateRecipesPacket(Map<?, ?> itemSets, SelectableRecipe.SingleInputSet stonecutterRecipes) { }
