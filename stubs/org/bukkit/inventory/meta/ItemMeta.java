// Stand-in for Bukkit's ItemMeta.
package org.bukkit.inventory.meta;

import java.util.*;

import org.bukkit.NamespacedKey;

public class ItemMeta {
    private final Map<String, String> customData = new HashMap<>();
    private NamespacedKey itemModel;
    private String displayName;

    public NamespacedKey getItemModel() { return itemModel; }
    public void setItemModel(NamespacedKey model) { this.itemModel = model; }
    public boolean hasDisplayName() { return displayName != null; }
    public void setDisplayName(String name) { this.displayName = name; }

    /** The item's minecraft:custom_data, where CraftEngine keeps its id. */
    public Map<String, String> getCustomData() { return customData; }
}
