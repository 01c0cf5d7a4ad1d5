// Stand-in for Bukkit's Advancement.
package org.bukkit.advancement;

import com.google.gson.JsonObject;

import org.bukkit.NamespacedKey;

public record Advancement(NamespacedKey getKey, JsonObject definition) { }
