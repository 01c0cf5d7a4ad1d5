// Stand-in for Bukkit's furnace block state.
package org.bukkit.block;

import org.bukkit.inventory.FurnaceInventory;

public record Furnace(FurnaceInventory getInventory) { }
