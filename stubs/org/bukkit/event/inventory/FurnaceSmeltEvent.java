// Stand-in for Bukkit's FurnaceSmeltEvent.
package org.bukkit.event.inventory;

import org.bukkit.block.Block;
import org.bukkit.event.Event;

public class FurnaceSmeltEvent extends Event {
    private final Block block;
    public FurnaceSmeltEvent(Block block) { this.block = block; }
    public Block getBlock() { return block; }
}
