// Stand-in for Paper's server.
package org.bukkit;

import io.papermc.paper.threadedregions.scheduler.*;

import java.nio.file.Path;
import java.util.*;
import java.util.function.Consumer;

import net.minecraft.world.item.crafting.RecipeManager;

import org.bukkit.advancement.Advancement;
import org.bukkit.entity.Player;
import org.bukkit.event.player.*;
import org.bukkit.inventory.*;
import org.bukkit.plugin.*;

public final class Bukkit {
    private record Task(Plugin plugin, long due, Consumer<ScheduledTask> body) implements ScheduledTask { }

    private static final List<Player> players = new ArrayList<>();
    private static final List<Task> tasks = new ArrayList<>();
    private static final Map<NamespacedKey, Advancement> advancements = new HashMap<>();
    private static PluginManager plugins;
    private static RecipeManager recipes;
    private static UnsafeValues unsafe;
    private static int tick;
    private Bukkit() { }

    /** Host: a new, empty server whose plugins live in serverFolder/plugins. */
    public static void start(Path serverFolder) {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%3$s] %4$s: %5$s%6$s%n");
        players.clear();
        tasks.clear();
        advancements.clear();
        plugins = new PluginManager(serverFolder.resolve("plugins"));
        recipes = new RecipeManager();
        unsafe = new UnsafeValues(advancements);
        tick = 0;
    }

    /** Host: disables every plugin, as a server does when it stops. */
    public static void stop() { plugins.disablePlugins(); }

    /** Host: a player joins with these items in the inventory. */
    public static Player join(String name, ItemStack... items) {
        Player player = new Player(name, items);
        players.add(player);
        plugins.callEvent(new PlayerJoinEvent(player));
        return player;
    }

    public static void quit(Player player) {
        plugins.callEvent(new PlayerQuitEvent(player));
        players.remove(player);
        player.remove();
    }

    /** Host: runs the server for a number of ticks; due tasks of enabled plugins run. */
    public static void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            tick++;
            List<Task> due = new ArrayList<>();
            tasks.removeIf(task -> task.due() <= tick && due.add(task));
            due.forEach(task -> {
                if (task.plugin().isEnabled()) task.body().accept(task);
            });
        }
    }

    public static ScheduledTask schedule(Plugin plugin, long delay, Consumer<ScheduledTask> body) {
        Task task = new Task(plugin, tick + Math.max(1, delay), body);
        tasks.add(task);
        return task;
    }

    /** Host: the Minecraft recipe manager behind this server. */
    public static RecipeManager recipeManager() { return recipes; }
    public static PluginManager getPluginManager() { return plugins; }
    public static Collection<Player> getOnlinePlayers() { return List.copyOf(players); }

    public static Recipe getRecipe(NamespacedKey key) {
        // The recipe returned here only carries its key, unlike Bukkit's, which holds the full
        // recipe.
        return recipes.byId(key.toString()) == null ? null : () -> key;
    }

    public static Advancement getAdvancement(NamespacedKey key) { return advancements.get(key); }
    public static UnsafeValues getUnsafe() { return unsafe; }
    public static GlobalRegionScheduler getGlobalRegionScheduler() { return new GlobalRegionScheduler(); }
    /**
     * Counts only ticks run through tick() since start, not live server ticks.
     */
    public static int getCurrentTick() { return tick; }
}
