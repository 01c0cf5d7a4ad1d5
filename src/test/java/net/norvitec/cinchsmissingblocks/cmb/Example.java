/*
 * Runs the plugin end to end on a test server and prints what a player sees. It starts Bukkit and
 * CraftEngine, enables the built jar, and registers the items, blocks and recipes of each block
 * set whose configuration file was installed. It then fires the load and reload events, joins
 * Steve, and reports his recipe unlocks, recipe book entries, stonecutter list and slab cracking.
 * The helpers server, enable, loadPack, placeSlab, ingredient and shaped are shared with the
 * tests. ServerTest.restart calls them in the same order as main.
 */
package net.norvitec.cinchsmissingblocks.cmb;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.network.protocol.game.ClientboundRecipeBookAddPacket;
import net.minecraft.network.protocol.game.ClientboundUpdateRecipesPacket;
import net.momirealms.craftengine.bukkit.api.BukkitAdaptor;
import net.momirealms.craftengine.bukkit.api.event.CraftEngineReloadEvent;
import net.momirealms.craftengine.bukkit.api.event.FurnitureHitEvent;
import net.momirealms.craftengine.bukkit.entity.furniture.BukkitFurniture;
import net.momirealms.craftengine.bukkit.entity.furniture.element.ItemDisplayFurnitureElement;
import net.momirealms.craftengine.bukkit.entity.furniture.element.ItemDisplayFurnitureElementConfig;
import net.momirealms.craftengine.bukkit.item.BukkitItemManager;
import net.momirealms.craftengine.bukkit.item.recipe.BukkitRecipeManager;
import net.momirealms.craftengine.bukkit.plugin.BukkitCraftEngine;
import net.momirealms.craftengine.core.item.recipe.CustomShapedRecipe;
import net.momirealms.craftengine.core.item.recipe.CustomShapelessRecipe;
import net.momirealms.craftengine.core.item.recipe.CustomStoneCuttingRecipe;
import net.momirealms.craftengine.core.item.recipe.Ingredient;
import net.momirealms.craftengine.core.util.Key;
import net.momirealms.craftengine.core.world.WorldPosition;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.entity.Player;
import org.bukkit.event.server.ServerLoadEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.StonecutterInventory;
import org.bukkit.plugin.Plugin;

/** The host's part: the stand-in server with CraftEngine's stand-in, running the plugin as built. */
public final class Example {
    /**
     * The prefix keeps its trailing colon, so ids are built by concatenation: CMB +
     * "cobblestone_bricks" gives "cinchsmissingblocks:cobblestone_bricks".
     */
    static final String CMB = "cinchsmissingblocks:";
    static final String SLAB = CMB + "cobblestone_brick_vertical_slab";
    /**
     * Relative to the server folder. The tests resolve configuration/, resourcepack/ and
     * intermediate/mining-models.json under it.
     */
    static final String INSTALLED = "plugins/CraftEngine/resources/cinchsmissingblocks";

    private Example() {
    }

    /** A new server in this folder, with CraftEngine started and nothing loaded. */
    static void server(Path folder) {
        // Each call starts the server afresh. RecipeAdvancementsTest calls it again after setup to
        // drop everything restart had loaded.
        Bukkit.start(folder);
        BukkitCraftEngine.start();
    }

    /** What CraftEngine loads from the block sets of the pack as installed in the server's folder. */
    static void loadPack(Path folder) {
        // This reads only what is already on disk, so it runs after enable in both main and
        // ServerTest.restart.
        Path configuration = folder.resolve(INSTALLED).resolve("configuration");
        BukkitCraftEngine engine = BukkitCraftEngine.instance();
        BukkitRecipeManager recipes = engine.recipeManager();
        // A set whose yml is absent, such as one turned off in the plugin's config, leaves none of
        // its items, blocks or recipes registered.
        if (Files.exists(configuration.resolve("cobblestone_bricks.yml"))) {
            engine.itemManager().register(CMB + "cobblestone_bricks", Material.PAPER);
            engine.itemManager().register(SLAB, Material.PAPER);
            // Each CMB block takes one block state, so these two registrations are the "CMB uses
            // 2" that StartTest expects.
            engine.registerBlock(CMB + "cobblestone_bricks", 1);
            // Shaped pattern slots are Optionals, so each ingredient is wrapped once and reused
            // across the four slots.
            Optional<Ingredient> cobblestone = Optional.of(ingredient("minecraft:cobblestone"));
            Optional<Ingredient> brick = Optional.of(ingredient("minecraft:nether_brick"));
            Optional<Ingredient> wart = Optional.of(ingredient("minecraft:nether_wart"));
            // Four cobblestone make the bricks, which is why the tests hand out exactly four
            // cobblestone.
            recipes.register(shaped(CMB + "cobblestone_bricks", cobblestone, cobblestone, cobblestone, cobblestone));
            // A recipe in the minecraft namespace, so the tests can cover how vanilla recipes and
            // their advancements are handled.
            recipes.register(shaped("minecraft:red_nether_bricks", brick, wart, wart, brick));
            // The stonecutter recipe that StonecutterTest expects when cobblestone bricks are the
            // input.
            recipes.register(new CustomStoneCuttingRecipe(Key.of(SLAB), ingredient(CMB + "cobblestone_bricks")));
        }
        if (Files.exists(configuration.resolve("mossy_cobblestone_bricks.yml"))) {
            engine.itemManager().register(CMB + "mossy_cobblestone_bricks", Material.PAPER);
            engine.itemManager().register(CMB + "mossy_cobblestone_brick_vertical_slab", Material.PAPER);
            engine.registerBlock(CMB + "mossy_cobblestone_bricks", 1);
            // The mossy bricks need the plain bricks as an ingredient, so this set depends on the
            // first set's item id.
            recipes.register(new CustomShapelessRecipe(Key.of(CMB + "mossy_cobblestone_bricks"),
                    List.of(ingredient(CMB + "cobblestone_bricks"), ingredient("minecraft:vine"))));
            recipes.register(new CustomStoneCuttingRecipe(Key.of(CMB + "mossy_cobblestone_brick_vertical_slab"),
                    ingredient(CMB + "mossy_cobblestone_bricks")));
        }
    }

    static Ingredient ingredient(String id) {
        return new Ingredient(Set.of(Key.of(id)), 1);
    }

    /**
     * The annotation is allowed because the method is static, and it silences the generic-varargs
     * warning for Optional<Ingredient>. The slots go into the pattern in the order given.
     */
    @SafeVarargs
    static CustomShapedRecipe shaped(String id, Optional<Ingredient>... slots) {
        return new CustomShapedRecipe(Key.of(id), new CustomShapedRecipe.ParsedPattern(slots));
    }

    /** The server loads and enables the plugin from its jar or classes folder. */
    static CmbPlugin enable(Path source) throws Exception {
        // The path may be a jar or a classes folder. The cast fails with ClassCastException if the
        // plugin loaded is not a CmbPlugin.
        Plugin plugin = Bukkit.getPluginManager().loadPlugin(source.toFile());
        Bukkit.getPluginManager().enablePlugin(plugin);
        return (CmbPlugin) plugin;
    }

    /**
     * Each call builds a new furniture piece at 0, 64, 0 with one item display element centred at
     * 0.5, 64, 0.5. FurnitureMiningTest relies on a second call giving a distinct piece.
     */
    static BukkitFurniture placeSlab(World world) {
        return new BukkitFurniture(Key.of(SLAB), new Location(world, 0, 64, 0, 0f, 0f), List.of(new ItemDisplayFurnitureElement(
                new ItemDisplayFurnitureElementConfig(Key.of(SLAB)), new WorldPosition(0.5, 64, 0.5, 0f, 0f))));
    }

    public static void main(String[] args) throws Exception {
        Path folder = Path.of("target", "server");
        server(folder);
        // The jar must already be built at this path.
        enable(Path.of("target", "CinchsMissingBlocks.jar"));
        loadPack(folder);
        // A second pack's block with three states, so the reload report counts 2 from CMB out of 5
        // in all.
        BukkitCraftEngine.instance().registerBlock("default:palm_log", 3);
        Path installed = folder.resolve(INSTALLED);
        // The paths are relativized and sorted so the listing is stable. Try-with-resources closes
        // the directory stream.
        try (Stream<Path> files = Files.walk(installed)) {
            files.filter(Files::isRegularFile).map(installed::relativize).sorted().forEach(path -> System.out.println("Installed " + path));
        }
        Bukkit.getPluginManager().callEvent(new ServerLoadEvent());
        Bukkit.getPluginManager().callEvent(new CraftEngineReloadEvent());
        Player steve = Bukkit.join("Steve");
        // Three ticks give scheduled work time to run. RecipeBookTest waits two ticks after the
        // load event.
        Bukkit.tick(3);

        steve.getInventory().addItem(new ItemStack(Material.COBBLESTONE, 4));
        // The unlock is checked right after addItem with no tick in between, as
        // RecipeAdvancementsTest also expects.
        System.out.println("Steve got 4 cobblestone, " + CMB + "cobblestone_bricks unlocked: "
                + steve.hasDiscoveredRecipe(NamespacedKey.fromString(CMB + "cobblestone_bricks")));
        // One tick lets the recipe book packets go out before the stonecutter is used.
        Bukkit.tick(1);
        StonecutterInventory cutter = new StonecutterInventory();
        steve.openInventory(cutter);
        cutter.setInputItem(BukkitItemManager.instance().buildItemStack(CMB + "cobblestone_bricks", 1));
        // sentPackets holds every packet sent to Steve since he joined, in order, so both the
        // recipe book and the stonecutter packets appear here.
        for (Object packet : BukkitAdaptor.adapt(steve).sentPackets()) {
            if (packet instanceof ClientboundRecipeBookAddPacket book) {
                book.entries().forEach(entry -> System.out.println("Recipe book entry " + entry.contents().id()
                        + " sent to Steve, craftable: " + entry.contents().craftingRequirements().isPresent()));
            } else if (packet instanceof ClientboundUpdateRecipesPacket update) {
                // orElseThrow fails on any stonecutter entry that carries no recipe holder.
                System.out.println("Stonecutter list sent to Steve for cobblestone bricks: " + update.stonecutterRecipes().entries()
                        .stream().map(entry -> entry.recipe().recipe().orElseThrow().id().identifier()).toList());
            }
        }
        steve.closeInventory();

        World world = new World();
        BukkitFurniture slab = placeSlab(world);
        // The loop has no upper bound. It ends only on the first hit the plugin leaves
        // uncancelled, which FurnitureMiningTest expects after ten crack stages.
        for (int hit = 1; ; hit++) {
            FurnitureHitEvent event = new FurnitureHitEvent(steve, slab);
            Bukkit.getPluginManager().callEvent(event);
            if (!event.isCancelled()) break;
            // The crack overlay is expected to be the world's only entity.
            ItemDisplay crack = (ItemDisplay) world.getEntities().getFirst();
            System.out.println("Hit " + hit + ": crack model " + crack.getItemStack().getItemMeta().getItemModel());
            // Six ticks pass between hits, the same spacing FurnitureMiningTest uses.
            Bukkit.tick(6);
        }
        // The extra tick after the breaking hit lets the overlay go, so the printed count is
        // expected to be 0.
        Bukkit.tick(1);
        System.out.println("The slab breaks; crack overlays left: " + world.getEntities().size());
        Bukkit.stop();
    }
}
