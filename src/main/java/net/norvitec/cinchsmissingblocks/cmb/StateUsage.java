/*
 * Counts CraftEngine block states, in total and for the cinchsmissingblocks namespace, and logs
 * them against CraftEngine's server-side block limit on each reload.
 */
package net.norvitec.cinchsmissingblocks.cmb;

import net.momirealms.craftengine.bukkit.api.CraftEngineBlocks;
import net.momirealms.craftengine.bukkit.api.event.CraftEngineReloadEvent;
import net.momirealms.craftengine.core.plugin.config.Config;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;

/**
 * CraftEngine block states used by CMB and by all packs, against the server-side
 * block limit. The report runs on CraftEngine's reload event.
 */
record StateUsage(int cmb, int all, int limit) {

    static StateUsage now() {
        int cmb = 0, all = 0;
        for (var block : CraftEngineBlocks.loadedBlocks().entrySet()) {
            // Each block adds the number of its variant states. For example, a block with 4 states
            // in this namespace adds 4 to both cmb and all.
            int states = block.getValue().variantProvider().states().size();
            all += states;
            if ("cinchsmissingblocks".equals(block.getKey().namespace())) cmb += states;
        }
        // The limit is read from CraftEngine's config at the time of the call.
        return new StateUsage(cmb, all, Config.serverSideBlocks());
    }

    static final class Report implements Listener {
        private final Plugin plugin;

        Report(Plugin plugin) {
            this.plugin = plugin;
        }

        @EventHandler
        public void onLoad(CraftEngineReloadEvent event) {
            StateUsage usage = StateUsage.now();
            String line = "CraftEngine block states: CMB uses " + usage.cmb()
                    + ", all packs " + usage.all() + ", of " + usage.limit()
                    + " (block.serverside-blocks)";
            // Reaching the limit exactly is still fine; only going over it logs a warning.
            if (usage.all() > usage.limit()) {
                plugin.getLogger().warning(line + " - over the limit: raise block.serverside-blocks"
                        + " in CraftEngine's config.yml, or turn blocks off in CMB's");
            } else {
                plugin.getLogger().info(line);
            }
        }
    }
}
