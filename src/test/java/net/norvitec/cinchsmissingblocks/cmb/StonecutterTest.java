/*
 * Tests the stonecutter list the plugin sends to a player. While the cutter is open, the list
 * keeps the current input's recipes plus those whose input is outside the pack, and the selected
 * recipe is cleared. A change of count alone sends nothing. Closing the cutter restores the full
 * list.
 */
package net.norvitec.cinchsmissingblocks.cmb;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket;
import net.minecraft.network.protocol.game.ClientboundUpdateRecipesPacket;
import net.momirealms.craftengine.bukkit.item.BukkitItemManager;
import net.momirealms.craftengine.bukkit.plugin.BukkitCraftEngine;
import net.momirealms.craftengine.core.item.recipe.CustomStoneCuttingRecipe;
import net.momirealms.craftengine.core.util.Key;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.StonecutterInventory;
import org.junit.jupiter.api.Test;

class StonecutterTest extends ServerTest {
    static final String MOSSY = Example.CMB + "mossy_cobblestone_bricks";
    static final String MOSSY_SLAB = Example.CMB + "mossy_cobblestone_brick_vertical_slab";

    /**
     * Reads the latest recipe sync packet, so each call sees the list as last sent.
     */
    static List<String> offered(Player player) {
        return sent(player, ClientboundUpdateRecipesPacket.class).getLast().stonecutterRecipes().entries().stream()
                .map(entry -> entry.recipe().recipe().orElseThrow().id().identifier()).toList();
    }

    @Test
    void listsTheInputsOwnRecipesUntilClosed() {
        // Not in the pack's map of inputs: always kept
        BukkitCraftEngine.instance().recipeManager().register(new CustomStoneCuttingRecipe(
                Key.of("minecraft:cobblestone_slab"), Example.ingredient("minecraft:cobblestone")));
        Player alex = Bukkit.join("Alex");
        StonecutterInventory cutter = new StonecutterInventory();
        alex.openInventory(cutter);
        Bukkit.tick(1);
        // A recipe is selected before the input goes in, so the -1 below shows the selection is
        // cleared on the input change.
        cutter.getMenu().clickMenuButton(0);
        cutter.setInputItem(BukkitItemManager.instance().buildItemStack(Example.CMB + "cobblestone_bricks", 1));
        assertEquals(List.of(Example.SLAB, "minecraft:cobblestone_slab"), offered(alex));
        assertEquals(-1, cutter.getMenu().getSelectedRecipeIndex());
        List<ClientboundContainerSetSlotPacket> slots = sent(alex, ClientboundContainerSetSlotPacket.class);
        // The last two slot packets carry air and then paper, the base material loadPack gives the
        // pack's items.
        assertEquals(List.of("minecraft:air", "minecraft:paper"),
                slots.subList(slots.size() - 2, slots.size()).stream().map(slot -> slot.itemStack().item()).toList());

        // Counts every packet sent so far, whatever its type.
        int before = sent(alex, Object.class).size();
        cutter.setInputItem(BukkitItemManager.instance().buildItemStack(Example.CMB + "cobblestone_bricks", 2));
        // Only the stack size changed, so no packet is expected.
        assertEquals(before, sent(alex, Object.class).size());
        cutter.setInputItem(BukkitItemManager.instance().buildItemStack(MOSSY, 1));
        // The list switches to the mossy input's recipe, and the recipe from outside the pack
        // stays.
        assertEquals(List.of(MOSSY_SLAB, "minecraft:cobblestone_slab"), offered(alex));

        alex.closeInventory();
        // After closing, all recipes are offered again: the two slabs first, then the other
        // recipe.
        assertEquals(List.of(Example.SLAB, MOSSY_SLAB, "minecraft:cobblestone_slab"), offered(alex));
    }
}
