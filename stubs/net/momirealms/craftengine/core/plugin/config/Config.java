// Stand-in for CraftEngine's Config.
package net.momirealms.craftengine.core.plugin.config;

import net.momirealms.craftengine.bukkit.plugin.BukkitCraftEngine;

public final class Config {
    private Config() { }
    public static int serverSideBlocks() { return BukkitCraftEngine.instance().serverSideBlocks; }
}
