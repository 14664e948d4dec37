// Stand-in for Minecraft's WorldBorder: only what this project calls; a square border with centre and size.
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;

public class WorldBorder {
    private double centerX, centerZ;
    private double size = 5.9999968E7;

    public double getCenterX() { return centerX; }
    public double getCenterZ() { return centerZ; }
    public void setCenter(double x, double z) { centerX = x; centerZ = z; }
    public double getSize() { return size; }
    public void setSize(double s) { size = s; }
    /**
     * The size jumps to the target at once and the time is ignored, unlike Minecraft, which moves
     * the size toward the target over that many milliseconds.
     */
    public void lerpSizeBetween(double from, double to, long ms) { size = to; }
    public double getMinX() { return centerX - size / 2; }
    public double getMaxX() { return centerX + size / 2; }
    public double getMinZ() { return centerZ - size / 2; }
    public double getMaxZ() { return centerZ + size / 2; }

    public boolean isWithinBounds(BlockPos p) {
        return p.getX() + 1 > getMinX() && p.getX() < getMaxX() && p.getZ() + 1 > getMinZ() && p.getZ() < getMaxZ();
    }
    public boolean isWithinBounds(double x, double z) { return x >= getMinX() && x < getMaxX() && z >= getMinZ() && z < getMaxZ(); }
    public double getDistanceToBorder(double x, double z) {
        return Math.min(Math.min(x - getMinX(), getMaxX() - x), Math.min(z - getMinZ(), getMaxZ() - z));
    }
}
