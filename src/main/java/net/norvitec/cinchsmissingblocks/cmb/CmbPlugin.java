/*
 * Installs the bundled pack into the CraftEngine resource folder, keeping only the block sets
 * enabled in the config, then registers the listeners, feeding the stonecutter filter the recipe
 * inputs the install returned. If the install or advancement setup throws an IOException, the
 * plugin disables itself before any listener is registered.
 */
package net.norvitec.cinchsmissingblocks.cmb;

import java.io.IOException;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import net.norvitec.cinchsmissingblocks.cmb.compat.RecipeBookFilter;
import net.norvitec.cinchsmissingblocks.cmb.compat.StonecutterRecipeFilter;
import net.norvitec.cinchsmissingblocks.cmb.pack.PackInstaller;

import org.bukkit.Bukkit;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public final class CmbPlugin extends JavaPlugin {

    private FurnitureCracks cracks;

    @Override
    public void onEnable() {
        saveDefaultConfig();
        Map<String, Set<String>> stonecutting;
        RecipeAdvancements advancements;
        try {
            // The target sits inside CraftEngine's plugin folder, beside this plugin's data
            // folder; a set with no blocks.<set> entry counts as enabled.
            stonecutting = PackInstaller.install(getFile().toPath(),
                    getDataFolder().toPath().getParent().resolve("CraftEngine/resources/cinchsmissingblocks"),
                    set -> getConfig().getBoolean("blocks." + set, true));
            advancements = new RecipeAdvancements(this);
        } catch (IOException error) {
            getLogger().log(Level.SEVERE, "Could not start", error);
            Bukkit.getPluginManager().disablePlugin(this);
            return;
        }
        cracks = new FurnitureCracks(this);
        PluginManager plugins = Bukkit.getPluginManager();
        plugins.registerEvents(advancements, this);
        plugins.registerEvents(new RecipeBookFilter(this), this);
        plugins.registerEvents(new StonecutterRecipeFilter(this, stonecutting), this);
        plugins.registerEvents(new StateUsage.Report(this), this);
        plugins.registerEvents(new FurnitureMining(cracks, getConfig().getDouble("furniture-hardness", 2.0)), this);
    }

    @Override
    public void onDisable() {
        // cracks is still null when onEnable stopped early, because disablePlugin runs onDisable
        // before cracks is assigned.
        if (cracks != null) cracks.clearAll();
    }
}
