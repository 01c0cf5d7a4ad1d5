// Stand-in for CraftEngine's WorldPosition.
package net.momirealms.craftengine.core.world;

public final class WorldPosition {
    public final double x;
    public final double y;
    public final double z;
    public final float xRot;
    public final float yRot;

    public WorldPosition(double x, double y, double z, float xRot, float yRot) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.xRot = xRot;
        this.yRot = yRot;
    }
}
