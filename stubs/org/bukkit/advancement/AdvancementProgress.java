// Stand-in for Bukkit's AdvancementProgress.
package org.bukkit.advancement;

import com.google.gson.JsonElement;

import java.util.*;

import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;

public class AdvancementProgress {
    private final Player player;
    private final Advancement advancement;
    private final Set<String> awarded = new HashSet<>();

    public AdvancementProgress(Player player, Advancement advancement) {
        this.player = player;
        this.advancement = advancement;
    }

    /** Done when each requirement has one of its criteria awarded. */
    public boolean isDone() {
        return advancement.definition().getAsJsonArray("requirements").asList().stream()
                .allMatch(any -> any.getAsJsonArray().asList().stream().anyMatch(name -> awarded.contains(name.getAsString())));
    }

    /** Finishing the advancement gives its reward recipes. */
    public boolean awardCriteria(String criterion) {
        // Refuses any criterion once done; Minecraft still records a valid new criterion then.
        if (!advancement.definition().getAsJsonObject("criteria").has(criterion) || isDone() || !awarded.add(criterion)) return false;
        if (!isDone()) return true;
        // Only recipe rewards are given here; Minecraft also grants experience, loot and
        // functions.
        for (JsonElement recipe : advancement.definition().getAsJsonObject("rewards").getAsJsonArray("recipes")) {
            player.discoverRecipe(NamespacedKey.fromString(recipe.getAsString()));
        }
        return true;
    }
}
