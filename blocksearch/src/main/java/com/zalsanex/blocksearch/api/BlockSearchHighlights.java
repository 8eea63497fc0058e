/*
 * Gives a read-only view of what the client currently outlines, merging search marks from
 * HighlightRenderer with region cells from RegionHighlight. Callers can poll revision() and call
 * positions(), which builds a new list on every call, only when the revision moves.
 */
package com.zalsanex.blocksearch.api;

import com.zalsanex.blocksearch.client.HighlightRenderer;
import com.zalsanex.blocksearch.client.RegionHighlight;
import com.zalsanex.blocksearch.search.BlockSearchSearch;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;

/**
 * Read-only client integration API exposing the blocks Block Search currently
 * highlights.
 */
public final class BlockSearchHighlights {
    private BlockSearchHighlights() {
    }

    /**
     * Search marks come first, then region cells, each in its source order. A position present in
     * both lists appears once, keyed by its packed long, so the result can be shorter than the two
     * lists combined.
     */
    public static List<BlockPos> positions() {
        List<BlockPos> marks = HighlightRenderer.positions();
        List<BlockPos> region = RegionHighlight.positions();
        Set<Long> seen = new LinkedHashSet<>();
        List<BlockPos> out = new ArrayList<>(marks.size() + region.size());
        for (int i = 0; i < marks.size(); i++) {
            BlockPos pos = marks.get(i);
            if (seen.add(pos.asLong())) out.add(pos);
        }
        for (int i = 0; i < region.size(); i++) {
            BlockPos pos = region.get(i);
            if (seen.add(pos.asLong())) out.add(pos);
        }
        return out;
    }

    /**
     * Builds the full merged list just to count it, so it costs as much as positions().
     */
    public static int count() {
        return positions().size();
    }

    public static long revision() {
        // Mixes both counters so that an increment of either one alone changes the result, by 31
        // for a mark change or by 1 for a region change.
        return HighlightRenderer.revision() * 31L + RegionHighlight.revision();
    }

    public static Set<Block> targetBlocks() {
        return BlockSearchSearch.targetBlocks();
    }

    public static boolean isSearchActive() {
        // Active as soon as any target block is set, even if nothing was found.
        return !targetBlocks().isEmpty();
    }

    public static boolean isRegionActive() {
        return RegionHighlight.isActive();
    }

    public static boolean regionContains(BlockPos pos) {
        return RegionHighlight.contains(pos);
    }
}
