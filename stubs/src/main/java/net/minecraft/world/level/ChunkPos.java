// Stand-in for Minecraft 26.2's ChunkPos (plain working replacement, not the game's code).
package net.minecraft.world.level;

/** A chunk's column position: block x 0..15 is chunk 0, block x −1 is chunk −1. */
public class ChunkPos {
    public final int x, z;

    public ChunkPos(int x, int z) {
        this.x = x;
        this.z = z;
    }

    /** One long per chunk: x in the low 32 bits, z in the high 32; getX/getZ give them back. */
    public static long pack(int x, int z) {
        return (x & 0xFFFFFFFFL) | (z & 0xFFFFFFFFL) << 32;
    }

    public static int getX(long packed) {
        return (int) packed;
    }

    public static int getZ(long packed) {
        return (int) (packed >>> 32);
    }

    public long pack() {
        return pack(x, z);
    }

    /** The first block column: chunk −1 starts at x −16. */
    public int getMinBlockX() {
        return x << 4;
    }

    public int getMinBlockZ() {
        return z << 4;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ChunkPos p && p.x == x && p.z == z;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(pack());
    }

    /** e.g. "[0, -1]" */
    @Override
    public String toString() {
        return "[" + x + ", " + z + "]";
    }
}
