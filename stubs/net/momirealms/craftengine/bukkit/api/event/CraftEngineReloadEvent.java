// Stand-in for CraftEngine's reload event.
package net.momirealms.craftengine.bukkit.api.event;

import org.bukkit.event.Event;

public class CraftEngineReloadEvent extends Event { }
