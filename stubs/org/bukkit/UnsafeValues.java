// Stand-in for Paper's UnsafeValues.
package org.bukkit;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.*;

import org.bukkit.advancement.Advancement;

public class UnsafeValues {
    private final Map<NamespacedKey, Advancement> loaded;
    private final Set<NamespacedKey> saved = new HashSet<>();

    UnsafeValues(Map<NamespacedKey, Advancement> loaded) { this.loaded = loaded; }

    /** Loads the advancement and saves a copy of it in the server's datapack. */
    public Advancement loadAdvancement(NamespacedKey key, String json) {
        if (loaded.containsKey(key)) throw new IllegalArgumentException("Advancement " + key + " already exists");
        JsonObject definition = JsonParser.parseString(json).getAsJsonObject();
        if (!definition.has("criteria") || !definition.has("requirements")) return null;
        saved.add(key);
        return loaded.computeIfAbsent(key, ignored -> new Advancement(key, definition));
    }

    /** Deletes the saved copy only: the loaded advancement stays until the next data reload. */
    public boolean removeAdvancement(NamespacedKey key) { return saved.remove(key); }
}
