// Stand-in for Minecraft's recipe book add packet.
package net.minecraft.network.protocol.game;

import java.util.List;

import net.minecraft.world.item.crafting.display.RecipeDisplayEntry;

public record ClientboundRecipeBookAddPacket(List<Entry> entries, boolean replace) {

    public record Entry(RecipeDisplayEntry contents, byte flags) { }
}
