/*
 * Tests the recipe book entries sent for the pack's discovered recipes. An entry with
 * craftingRequirements present means craftable with what the player has at hand or in the crafting
 * grid. Renamed stacks do not count. An inventory click that changes nothing sends no new entry.
 */
package net.norvitec.cinchsmissingblocks.cmb;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Optional;

import net.minecraft.network.protocol.game.ClientboundRecipeBookAddPacket;
import net.momirealms.craftengine.bukkit.plugin.BukkitCraftEngine;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.server.ServerLoadEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class RecipeBookTest extends ServerTest {
    static final NamespacedKey BRICKS = NamespacedKey.fromString(Example.CMB + "cobblestone_bricks");

    /**
     * Fires the server load event and waits two ticks before players join.
     */
    void load() {
        Bukkit.getPluginManager().callEvent(new ServerLoadEvent());
        Bukkit.tick(2);
    }

    /**
     * Flattens every recipe book packet sent since join, in order, so each later expected list
     * extends the earlier one.
     */
    static List<Boolean> craftable(Player player) {
        return sent(player, ClientboundRecipeBookAddPacket.class).stream().flatMap(packet -> packet.entries().stream())
                .map(entry -> entry.contents().craftingRequirements().isPresent()).toList();
    }

    @Test
    void discoveredRecipeIsCraftableWhileTheItemsAreAtHand() {
        // A recipe from another namespace registered before load. It is expected never to be sent.
        BukkitCraftEngine.instance().recipeManager().register(Example.shaped("otherpack:pebble",
                Optional.of(Example.ingredient("minecraft:cobblestone"))));
        load();
        Player alex = Bukkit.join("Alex", new ItemStack(Material.COBBLESTONE, 4));
        alex.discoverRecipe(BRICKS);
        alex.discoverRecipe(NamespacedKey.fromString("otherpack:pebble"));
        Bukkit.tick(1);
        // one entry: the undiscovered red nether bricks and the other pack's recipe are not sent
        assertEquals(List.of(true), craftable(alex));
        // Emptying slot 0 takes the cobblestone away, so the next tick sends a second, not
        // craftable entry.
        alex.getInventory().setItem(0, null);
        Bukkit.tick(1);
        assertEquals(List.of(true, false), craftable(alex));
        // A click with no change in items is expected to add no entry.
        Bukkit.getPluginManager().callEvent(new InventoryClickEvent(alex.getOpenInventory()));
        Bukkit.tick(1);
        assertEquals(List.of(true, false), craftable(alex));
    }

    @Test
    void gridItemsCountAndRenamedOnesDoNot() {
        load();
        ItemStack renamed = new ItemStack(Material.COBBLESTONE, 4);
        // A renamed stack does not count as usable for crafting, so the first entry is not
        // craftable.
        renamed.getItemMeta().setDisplayName("Rocks");
        Player alex = Bukkit.join("Alex", renamed);
        alex.discoverRecipe(BRICKS);
        Bukkit.tick(1);
        assertEquals(List.of(false), craftable(alex));
        // Cobblestone placed in the open top inventory's grid counts once the click event and a
        // tick follow.
        alex.getOpenInventory().getTopInventory().setItem(1, new ItemStack(Material.COBBLESTONE, 4));
        Bukkit.getPluginManager().callEvent(new InventoryClickEvent(alex.getOpenInventory()));
        Bukkit.tick(1);
        assertEquals(List.of(false, true), craftable(alex));
    }
}
