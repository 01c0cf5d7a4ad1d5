// Stand-in for CraftEngine's CustomBlock.
package net.momirealms.craftengine.core.block;

import java.util.List;

public record CustomBlock(VariantProvider variantProvider) {

    public record VariantProvider(List<String> states) { }
}
