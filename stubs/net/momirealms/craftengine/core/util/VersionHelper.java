// Stand-in for CraftEngine's VersionHelper.
package net.momirealms.craftengine.core.util;

public final class VersionHelper {
    public static final boolean isOrAbove1_21_4 = true;
    private VersionHelper() { }
}
