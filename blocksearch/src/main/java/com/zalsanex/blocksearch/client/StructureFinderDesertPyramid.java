/*
 * Checks whether a fixed block pattern surrounds a point, testing one position at a time and
 * returning false at the first mismatch. The ClientLevel overload wraps the level in a
 * BlockLookup, so the same test can run against any other block source that supplies blocks by
 * coordinates.
 */
package com.zalsanex.blocksearch.client;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

final class StructureFinderDesertPyramid {
    private StructureFinderDesertPyramid() {}

    static boolean matches(ClientLevel level, int x, int y, int z) {
        return matches((bx, by, bz) -> level.getBlockState(new BlockPos(bx, by, bz)).getBlock(), x, y, z);
    }

    static boolean matches(BlockLookup lookup, int x, int y, int z) {
        return matchesImpl(lookup, x, y, z);
    }

    private static boolean matchesImpl(BlockLookup lookup, int x, int y, int z) {
        // Layer y must be a full 3x3 square of TNT centred on x, z, and all nine positions are
        // checked.
        for (int dx = -1; dx <= 1; dx++)
            for (int dz = -1; dz <= 1; dz++)
                if (lookup.blockAt(x + dx, y, z + dz) != Blocks.TNT) return false;
        if (lookup.blockAt(x, y + 1, z) != Blocks.CUT_SANDSTONE) return false;
        if (lookup.blockAt(x, y + 2, z) != Blocks.STONE_PRESSURE_PLATE) return false;
        if (lookup.blockAt(x, y + 13, z) != Blocks.DYED_TERRACOTTA.blue()) return false;
        // dx only takes -2 and 2 and serves as the offset on both axes, so this checks four chests
        // two blocks out along x and along z at height y+2.
        for (int dx = -2; dx <= 2; dx += 4)
            if (lookup.blockAt(x + dx, y + 2, z) != Blocks.CHEST
                    || lookup.blockAt(x, y + 2, z + dx) != Blocks.CHEST) return false;
        // Each of the four corner columns at (±2, ±2) must read chiseled, cut, then plain
        // sandstone from y+3 up to y+5.
        for (int dx = -2; dx <= 2; dx += 4)
            for (int dz = -2; dz <= 2; dz += 4)
                if (lookup.blockAt(x + dx, y + 3, z + dz) != Blocks.CHISELED_SANDSTONE
                        || lookup.blockAt(x + dx, y + 4, z + dz) != Blocks.CUT_SANDSTONE
                        || lookup.blockAt(x + dx, y + 5, z + dz) != Blocks.SANDSTONE) return false;
        return true;
    }

    interface BlockLookup {
        Block blockAt(int x, int y, int z);
    }
}
