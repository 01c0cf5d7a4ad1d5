// Stand-in for CraftEngine's block API.
package net.momirealms.craftengine.bukkit.api;

import java.util.Map;

import net.momirealms.craftengine.bukkit.plugin.BukkitCraftEngine;
import net.momirealms.craftengine.core.block.CustomBlock;
import net.momirealms.craftengine.core.util.Key;

public final class CraftEngineBlocks {
    private CraftEngineBlocks() { }
    public static Map<Key, CustomBlock> loadedBlocks() { return BukkitCraftEngine.instance().blocks(); }
}
