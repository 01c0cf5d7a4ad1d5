// Stand-in for Bukkit's NamespacedKey.
package org.bukkit;

public record NamespacedKey(String namespace, String key) {

    /**
     * Gives null for ":key", which Bukkit reads as minecraft:key.
     */
    public static NamespacedKey fromString(String text) {
        int colon = text.indexOf(':');
        String namespace = colon < 0 ? "minecraft" : text.substring(0, colon);
        String key = text.substring(colon + 1);
        return namespace.matches("[a-z0-9._-]+") && key.matches("[a-z0-9/._-]+") ? new NamespacedKey(namespace, key) : null;
    }

    public String getNamespace() { return namespace; }
    public String getKey() { return key; }

    @Override
    public String toString() { return namespace + ":" + key; }
}
