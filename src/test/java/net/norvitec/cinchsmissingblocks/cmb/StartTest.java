/*
 * Checks that the plugin enables, that the block-state report on reload is INFO within
 * block.serverside-blocks and a WARNING over it, and that stopping the server disables the plugin.
 */
package net.norvitec.cinchsmissingblocks.cmb;

import static org.junit.jupiter.api.Assertions.*;

import net.momirealms.craftengine.bukkit.api.event.CraftEngineReloadEvent;
import net.momirealms.craftengine.bukkit.plugin.BukkitCraftEngine;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.Test;

class StartTest extends ServerTest {

    @Test
    void enablesFromPluginYmlReportsBlockStatesAndStops() {
        assertTrue(plugin.isEnabled());
        BukkitCraftEngine engine = BukkitCraftEngine.instance();
        // Three more states on top of CMB's 2 make 5 for all packs.
        engine.registerBlock("default:palm_log", 3);
        engine.serverSideBlocks = 5;
        Bukkit.getPluginManager().callEvent(new CraftEngineReloadEvent());
        // 5 used of 5 is still within the limit, so INFO.
        assertEquals("INFO CraftEngine block states: CMB uses 2, all packs 5, of 5 (block.serverside-blocks)", log.getLast());
        engine.serverSideBlocks = 4;
        Bukkit.getPluginManager().callEvent(new CraftEngineReloadEvent());
        // With the limit lowered to 4, the same 5 states are over it and the message becomes a
        // WARNING.
        assertEquals("WARNING CraftEngine block states: CMB uses 2, all packs 5, of 4 (block.serverside-blocks) - over the limit:"
                + " raise block.serverside-blocks in CraftEngine's config.yml, or turn blocks off in CMB's", log.getLast());
        Bukkit.stop();
        assertFalse(plugin.isEnabled());
    }
}
