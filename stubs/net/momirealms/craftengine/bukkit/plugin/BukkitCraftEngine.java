// Stand-in for CraftEngine's plugin.
package net.momirealms.craftengine.bukkit.plugin;

import java.util.*;

import net.momirealms.craftengine.bukkit.item.BukkitItemManager;
import net.momirealms.craftengine.bukkit.item.recipe.BukkitRecipeManager;
import net.momirealms.craftengine.bukkit.plugin.user.BukkitServerPlayer;
import net.momirealms.craftengine.core.block.CustomBlock;
import net.momirealms.craftengine.core.util.Key;

import org.bukkit.entity.Player;

public final class BukkitCraftEngine {
    private static BukkitCraftEngine instance;
    private final BukkitItemManager itemManager = new BukkitItemManager();
    private final BukkitRecipeManager recipeManager = new BukkitRecipeManager();
    private final Map<Key, CustomBlock> blocks = new LinkedHashMap<>();
    private final Map<UUID, BukkitServerPlayer> users = new HashMap<>();
    public int serverSideBlocks = 2000;

    /** Host: CraftEngine starts on the current server with nothing loaded. */
    public static void start() { instance = new BukkitCraftEngine(); }
    public static BukkitCraftEngine instance() { return instance; }
    public BukkitItemManager itemManager() { return itemManager; }
    public BukkitRecipeManager recipeManager() { return recipeManager; }

    /** Host: a block with this many states. */
    public void registerBlock(String id, int states) {
        blocks.put(Key.of(id), new CustomBlock(new CustomBlock.VariantProvider(Collections.nCopies(states, id))));
    }

    public Map<Key, CustomBlock> blocks() { return blocks; }

    public BukkitServerPlayer user(Player player) {
        return users.computeIfAbsent(player.getUniqueId(), ignored -> new BukkitServerPlayer());
    }
}
