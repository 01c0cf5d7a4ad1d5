/*
 * Tests the recipe advancements the plugin registers on CraftEngine reload. The full pack gives
 * five. Getting an ingredient, or discovering the recipe directly, unlocks or completes them. An
 * advancement whose recipe is not registered is skipped. Vanilla ones move to the plugin's
 * namespace with impossible criteria. The last test covers RecipeBookCompat.refresh, which makes
 * later recipes learnable but not map_cloning.
 */
package net.norvitec.cinchsmissingblocks.cmb;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Path;
import java.util.List;
import java.util.Optional;

import net.minecraft.world.item.crafting.RecipeManager;
import net.momirealms.craftengine.bukkit.api.event.CraftEngineReloadEvent;
import net.momirealms.craftengine.bukkit.plugin.BukkitCraftEngine;
import net.norvitec.cinchsmissingblocks.cmb.compat.RecipeBookCompat;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class RecipeAdvancementsTest extends ServerTest {
    static final NamespacedKey BRICKS = NamespacedKey.fromString(Example.CMB + "cobblestone_bricks");
    static final NamespacedKey RED_NETHER_BRICKS = NamespacedKey.fromString("minecraft:red_nether_bricks");

    /**
     * Fires the reload and then lets one tick pass for work the reload schedules.
     */
    void reload() {
        Bukkit.getPluginManager().callEvent(new CraftEngineReloadEvent());
        Bukkit.tick(1);
    }

    @Test
    void obtainingAnIngredientUnlocksItsRecipe() {
        reload();
        // log collects messages through ServerTest's logger filter, so the last entry is the
        // registration summary.
        assertEquals("INFO Registered 5 recipe advancements from the mod.", log.getLast());
        Player alex = Bukkit.join("Alex");
        alex.getInventory().addItem(new ItemStack(Material.COBBLESTONE, 4));
        // True straight after addItem with no tick, unlike the join case below.
        assertTrue(alex.hasDiscoveredRecipe(BRICKS));
        // Items Steve holds at join are expected to unlock the recipe only after a tick.
        Player steve = Bukkit.join("Steve", new ItemStack(Material.NETHER_WART));
        assertFalse(steve.hasDiscoveredRecipe(RED_NETHER_BRICKS));
        Bukkit.tick(1);
        assertTrue(steve.hasDiscoveredRecipe(RED_NETHER_BRICKS));
    }

    @Test
    void advancementWhoseRecipeIsMissingIsNotLoaded() throws Exception {
        // A fresh server in the same folder drops what restart loaded. The only recipe left is a
        // shaped one for BRICKS with a single empty slot.
        Example.server(folder);
        Example.enable(Path.of("target", "classes"));
        BukkitCraftEngine.instance().recipeManager().register(Example.shaped(BRICKS.toString(), Optional.empty()));
        reload();
        // Only the BRICKS advancement is kept, because the other recipes are not registered on
        // this server.
        assertEquals("INFO Registered 1 recipe advancements from the mod.", log.getLast());
        assertNull(Bukkit.getAdvancement(NamespacedKey.fromString(Example.CMB + "recipes/building_blocks/mossy_cobblestone_bricks")));
    }

    @Test
    void discoveringTheRecipeOtherwiseAwardsItsCriterion() {
        reload();
        Player alex = Bukkit.join("Alex");
        // The recipe is discovered without the ingredient being obtained. After a tick, its
        // advancement must still be done.
        alex.discoverRecipe(BRICKS);
        Bukkit.tick(1);
        assertTrue(alex.getAdvancementProgress(Bukkit.getAdvancement(
                NamespacedKey.fromString(Example.CMB + "recipes/building_blocks/cobblestone_bricks"))).isDone());
    }

    @Test
    void vanillaAdvancementsMoveToOwnNamespaceWithImpossibleCriteria() {
        // "minecraft:recipes/building_blocks/red_nether_bricks" maps to
        // cinchsmissingblocks:recipes/vanilla/building_blocks/red_nether_bricks: the namespace
        // changes and "vanilla/" goes in front of the path.
        assertEquals(new NamespacedKey("cinchsmissingblocks", "recipes/vanilla/building_blocks/red_nether_bricks"),
                RecipeAdvancements.nativeKey("minecraft:recipes/building_blocks/red_nether_bricks"));
        JsonObject source = JsonParser.parseString("{\"criteria\": {\"has\": {\"trigger\": \"a\", \"conditions\": {}}}}").getAsJsonObject();
        // The trigger becomes minecraft:impossible and the conditions are dropped.
        assertEquals("{\"criteria\":{\"has\":{\"trigger\":\"minecraft:impossible\"}}}", RecipeAdvancements.nativeDefinition(source).toString());
        // The source still has its conditions, so nativeDefinition builds a new object rather than
        // editing its argument.
        assertTrue(source.getAsJsonObject("criteria").getAsJsonObject("has").has("conditions"));
    }

    @Test
    void learnableRecipesGainLaterRecipesButNoSpecialOnes() {
        RecipeManager manager = Bukkit.recipeManager();
        // map_cloning is added after the plugin has loaded, so only refresh can pick it up.
        manager.add("minecraft:map_cloning", true, List.of());
        RecipeBookCompat.refresh(plugin.getLogger());
        List<String> learnable = manager.getLearnableRecipes().stream().map(holder -> holder.id().identifier()).toList();
        assertTrue(learnable.contains(BRICKS.toString()));
        assertFalse(learnable.contains("minecraft:map_cloning"));
    }
}
