// Stand-in for Minecraft 26.2's BlockPos (plain working replacement, not the game's code).
package net.minecraft.core;

import net.minecraft.world.phys.Vec3;

/** A block's integer position; equal when the coordinates are. */
public class BlockPos {
    public static final BlockPos ZERO = new BlockPos(0, 0, 0);

    private final int x, y, z;

    public BlockPos(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** The block holding a point: containing(1.5, 64.0, -0.2) is 1, 64, -1. */
    public static BlockPos containing(double x, double y, double z) {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public int getX() { return x; }
    public int getY() { return y; }
    public int getZ() { return z; }

    /** One long per position: x in the top 26 bits, z in the next 26, y in the low 12 (y −2048..2047). */
    public long asLong() {
        return ((long) x & 0x3FFFFFFL) << 38 | ((long) z & 0x3FFFFFFL) << 12 | ((long) y & 0xFFFL);
    }

    /** The neighbour on that side: (0, 64, 0).relative(UP) is (0, 65, 0). */
    public BlockPos relative(Direction d) {
        return offset(d.getStepX(), d.getStepY(), d.getStepZ());
    }

    public BlockPos offset(int dx, int dy, int dz) {
        return new BlockPos(x + dx, y + dy, z + dz);
    }

    /** Squared distance from the block's centre (x+0.5, y+0.5, z+0.5) to a point. */
    public double distToCenterSqr(Vec3 v) {
        double dx = x + 0.5 - v.x, dy = y + 0.5 - v.y, dz = z + 0.5 - v.z;
        return dx * dx + dy * dy + dz * dz;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BlockPos p && p.x == x && p.y == y && p.z == z;
    }

    @Override
    public int hashCode() {
        return (y + z * 31) * 31 + x;
    }

    /** e.g. "1, 64, -3" */
    @Override
    public String toString() {
        // The game's BlockPos prints as "BlockPos{x=1, y=64, z=-3}", not as this bare list.
        return x + ", " + y + ", " + z;
    }
}
