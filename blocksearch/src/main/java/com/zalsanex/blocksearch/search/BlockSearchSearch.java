/*
 * Runs a client-side search that marks target blocks near the player. Every public entry ends in
 * start, which turns ids into blocks with colours, stores them in static state, clears the old
 * marks and calls search. While keepMode is set, tickKeep calls search again every
 * KEEP_INTERVAL_TICKS. search asks nearest for the closest hits, hands them to HighlightRenderer
 * grouped by block, and reports in chat. nearest scans loaded chunk sections, nearest chunks
 * first, keeping a bounded heap. The targets, label, mode, radius, limit and tick counter are
 * static and shared by every entry; stopSearch resets only targets, label and mode.
 */
package com.zalsanex.blocksearch.search;

import com.zalsanex.blocksearch.BlockSearch;
import com.zalsanex.blocksearch.client.BlockSearchConfig;
import com.zalsanex.blocksearch.client.HighlightRenderer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.chunk.PalettedContainer;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

/**
 * The block search: marks the nearest blocks of the target kinds in the client's loaded chunks
 * around the player, once, or kept (searched again every 40 ticks, keeping the nearest).
 */
public final class BlockSearchSearch {
    /**
     * Chat lines per announcement before a single "more" line.
     */
    private static final int BROADCAST_MAX_LINES = 5;
    /**
     * The tick counter is reset in start, so the first repeat comes 40 ticks after a search
     * begins.
     */
    private static final int KEEP_INTERVAL_TICKS = 40;

    /**
     * Target blocks in id order, each with its colour; a null colour means the box colour at the
     * moment the marks are made, so later {@code /hunt 颜色 方块} changes reach kept searches too.
     */
    private static Map<Block, float[]> targets = Map.of();
    /**
     * Registry ids of the targets, joined by ", ", for chat and log lines.
     */
    private static String label = "";
    /**
     * When set, tickKeep runs search again.
     */
    private static boolean keepMode = false;
    /**
     * When set, each search lists its new hits in chat through announce.
     */
    private static boolean broadcast = false;
    /**
     * Only a default: start always overwrites it with a value in 1..256.
     */
    private static int radiusChunks = 8;
    private static int limit = 4096;
    /**
     * Counts ticks since the last search while a kept search is active.
     */
    private static int ticks = 0;

    /**
     * One match; dist is the squared distance in blocks from the player's block.
     */
    private record Hit(long dist, BlockPos pos, Block block) {
    }

    private BlockSearchSearch() {
    }

    /**
     * The /hunt block, crosshair and hand entry. fromTarget and crosshair only say where ids[0]
     * came from: the caller has already resolved it, so they are not read here. The caller also
     * sends block_on/block_on_once first.
     */
    public static int runBlocks(List<String> ids, List<float[]> colors, boolean fromTarget, boolean crosshair,
                                boolean once, boolean broadcast, int radius, int limit) {
        // once is inverted into the keep flag; the other flags and bounds pass straight through.
        return start(ids, colors, !once, broadcast, radius, limit);
    }

    /**
     * Ends the search and forgets its targets. The marks stay; callers clear them.
     */
    public static void stopSearch() {
        // ticks is left as it is; the next start resets it.
        keepMode = false;
        // An empty map also makes tickKeep return early and makes search return 0 at once.
        targets = Map.of();
        label = "";
    }

    /**
     * The block under the crosshair (true) or of the item in the main hand (false), as its
     * registry id, e.g. "minecraft:gold_ore"; null when there is none.
     */
    public static Identifier resolveTarget(boolean crosshair) {
        Minecraft mc = Minecraft.getInstance();
        Block block = null;
        if (crosshair) {
            // Only a block hit counts; a miss or an entity under the crosshair gives null.
            if (mc.level != null && mc.hitResult instanceof BlockHitResult hit
                    && hit.getType() == HitResult.Type.BLOCK) {
                block = mc.level.getBlockState(hit.getBlockPos()).getBlock();
            }
        } else if (mc.player != null && mc.player.getMainHandItem().getItem() instanceof BlockItem item) {
            // Only block items count; any other item in hand leaves block null.
            block = item.getBlock();
        }
        return block == null || block == Blocks.AIR ? null : BuiltInRegistries.BLOCK.getKey(block);
    }

    // The 方块, 准星 and 手持 entries: all of them search once, except startKeep.

    public static int run(String id, int radius, int limit) {
        // Uses no colour, so the box colour applies, and never keeps or broadcasts.
        return start(List.of(id), List.of(), false, false, radius, limit);
    }

    public static int runMulti(String id1, String id2, int radius, int limit, float[] c1, float[] c2) {
        return start(List.of(id1, id2), colors(c1, c2), false, false, radius, limit);
    }

    public static int runWithColor(String id, int radius, int limit, float[] color) {
        return start(List.of(id), colors(color, null), false, false, radius, limit);
    }

    public static int runTargeted(boolean crosshair, int radius, int limit) {
        return runTargeted(crosshair, radius, limit, null);
    }

    /**
     * A null colour leaves the target on the box colour.
     */
    public static int runTargeted(boolean crosshair, int radius, int limit, float[] color) {
        Identifier target = resolveTarget(crosshair);
        if (target == null) {
            // Returns without calling start, so the current search and its marks stay untouched.
            send("message.blocksearch.no_target");
            return 0;
        }
        return start(List.of(target.toString()), colors(color, null), false, false, radius, limit);
    }

    /**
     * crosshair only says where id1 came from (the caller resolved it), so it is not read here.
     */
    public static void startKeep(String id1, String id2, boolean broadcast, boolean crosshair, int radius, int limit,
                                 float[] c1, float[] c2) {
        // A null id2 searches one id; the colours still pair by index through colors.
        start(id2 == null ? List.of(id1) : List.of(id1, id2), colors(c1, c2), true, broadcast, radius, limit);
    }

    /**
     * Ends the kept search as its callers (不保持, 清除, leaving a world) mean it: as stopSearch.
     */
    public static void stopKeep() {
        stopSearch();
    }

    public static Set<Block> targetBlocks() {
        // A read-only view over the current map. start and stopSearch replace the map rather than
        // change it, so a view taken earlier keeps showing the old targets.
        return Collections.unmodifiableSet(targets.keySet());
    }

    /**
     * Called every client level tick; a kept search runs again on every 40th.
     */
    public static void tickKeep(ClientLevel level) {
        // The counter does not advance while no kept search is active.
        if (!keepMode || targets.isEmpty()) return;
        // Pre-increment: the counter reaches 40 on the 40th call after a reset, and only then does
        // search run.
        if (++ticks < KEEP_INTERVAL_TICKS) return;
        ticks = 0;
        search(level, true);
    }

    /**
     * A missing second colour lets the first repeat: (red, null) colours both ids red, and (null,
     * null) leaves both on the box colour.
     */
    private static List<float[]> colors(float[] c1, float[] c2) {
        // Arrays.asList accepts a null c1, so (null, blue) puts the first id on the box colour and
        // makes the second blue; List.of would throw on that null.
        if (c2 != null) return Arrays.asList(c1, c2);
        return c1 == null ? List.of() : List.of(c1);
    }

    /**
     * Starts a new search: replaces the targets and the marks, then searches at once. An unknown
     * id is told in chat and changes nothing.
     */
    private static int start(List<String> ids, List<float[]> colors, boolean keep, boolean announce,
                             int radius, int max) {
        // Insertion order keeps the ids' order for the label and for the order of highlight calls.
        Map<Block, float[]> blocks = new LinkedHashMap<>();
        for (int i = 0; i < ids.size(); i++) {
            // Every id is checked before any state changes, and the first unknown one returns, so
            // "stone and no_such_block" leaves the previous search and its marks in place.
            Block block = block(ids.get(i));
            if (block == null) {
                send("message.blocksearch.block_unknown", ids.get(i));
                return 0;
            }
            // Colours pair with ids by index and the last one repeats: ids [a, b, c] with colours
            // [aqua, gold] give c gold. A repeated id keeps its first colour.
            blocks.putIfAbsent(block, colors.isEmpty() ? null : colors.get(Math.min(i, colors.size() - 1)));
        }
        List<String> names = new ArrayList<>();
        for (Block block : blocks.keySet()) names.add(String.valueOf(BuiltInRegistries.BLOCK.getKey(block)));
        targets = blocks;
        label = String.join(", ", names);
        keepMode = keep;
        broadcast = announce;
        // Radius is clamped to 1..256 chunks; the mark count to 1..HIGHLIGHT_LIMIT (4096 by default).
        radiusChunks = Math.max(1, Math.min(radius, 256));
        // The parameter is named max, so this assigns the field; with HIGHLIGHT_LIMIT at 3, count
        // 10 gives 3 marks.
        limit = Math.max(1, Math.min(max, BlockSearchConfig.HIGHLIGHT_LIMIT));
        // Restarts the interval, so a new kept search first repeats 40 ticks from now.
        ticks = 0;
        // Cleared before searching, so a new search never keeps old marks, even when it finds
        // nothing.
        HighlightRenderer.clear();
        // With no level, the new state is already stored and search returns 0.
        return search(Minecraft.getInstance().level, false);
    }

    /**
     * "stone" and "Minecraft:Stone" both give minecraft:stone. An unknown id gives null: the game's
     * registry answers AIR for it, so AIR counts only when the id itself is air.
     */
    private static Block block(String id) {
        // Lower-cased in the root locale, so case folding does not depend on the system language.
        String lower = id == null ? "" : id.toLowerCase(Locale.ROOT);
        // Bare names get the minecraft namespace; an id the game's syntax refuses gives a null
        // key.
        Identifier key = Identifier.tryParse(lower.indexOf(':') >= 0 ? lower : "minecraft:" + lower);
        Block block = key == null ? null : BuiltInRegistries.BLOCK.getValue(key);
        // One null result covers both unparsable and unknown ids.
        if (block == null || block == Blocks.AIR && !key.getPath().equals("air")) return null;
        return block;
    }

    /**
     * Marks the nearest hits, one highlight call per block. repeat is a kept search's later run: its
     * hits replace the marks, so at most `limit` stay, and it lists (with broadcast) only the new
     * ones; it sends no result line.
     */
    private static int search(ClientLevel level, boolean repeat) {
        LocalPlayer player = Minecraft.getInstance().player;
        if (level == null || player == null || targets.isEmpty()) return 0;
        // At most limit hits, nearest first.
        List<Hit> hits = nearest(level, player.blockPosition());

        // Positions already marked before this run, so a repeat lists only what it adds. A repeat
        // whose hits differ from them starts the marks afresh, so count 2 keeps the 2 nearest.
        Set<Long> before = new HashSet<>();
        if (repeat) {
            for (BlockPos pos : HighlightRenderer.positions()) before.add(pos.asLong());
            Set<Long> now = new HashSet<>();
            for (Hit hit : hits) now.add(hit.pos().asLong());
            // Example: count 2 with marks at ±6 and new blocks at ±1 gives now {±1}, which is not
            // before, so the old marks go and only the two nearest are drawn. When the sets match,
            // nothing is cleared before highlight.
            if (!now.equals(before)) HighlightRenderer.clear();
        }
        Map<Block, List<BlockPos>> byBlock = new LinkedHashMap<>();
        // Each block's list stays nearest first, and the groups come in the order of each block's
        // nearest hit.
        for (Hit hit : hits) byBlock.computeIfAbsent(hit.block(), b -> new ArrayList<>()).add(hit.pos());
        for (Map.Entry<Block, List<BlockPos>> entry : byBlock.entrySet()) {
            float[] color = targets.get(entry.getKey());
            // Each call gets its own copy, since setBoxColor recolours marks in place through it.
            HighlightRenderer.highlight(entry.getValue(), entry.getKey(),
                    (color != null ? color : HighlightRenderer.boxColor()).clone());
        }

        // A repeat stays silent here; only the broadcast below can speak for it.
        if (!repeat) {
            if (hits.isEmpty()) send("message.blocksearch.block_none", label);
            else send("message.blocksearch.block_found", hits.size(), label);
            BlockSearch.LOGGER.info("[blocksearch] block search {}: {} marked (radius {} chunks, limit {}, kept {})",
                    label, hits.size(), radiusChunks, limit, keepMode);
        }
        // On a first run before is empty, so every hit is listed.
        if (broadcast) {
            List<Hit> listed = new ArrayList<>();
            for (Hit hit : hits) if (!before.contains(hit.pos().asLong())) listed.add(hit);
            announce(listed);
        }
        // The entry points return this count.
        return hits.size();
    }

    /**
     * The nearest `limit` target blocks, nearest first. A max-heap holds only that many: its head
     * is the farthest kept hit, which a nearer one replaces, so a flat world's millions of stone
     * blocks never sit in memory at once.
     */
    private static List<Hit> nearest(ClientLevel level, BlockPos center) {
        int px = center.getX();
        int py = center.getY();
        int pz = center.getZ();
        // All-air sections can hold a target only when air itself is searched.
        boolean air = targets.containsKey(Blocks.AIR);
        // Reversed, so peek gives the farthest hit kept.
        PriorityQueue<Hit> heap = new PriorityQueue<>(Comparator.comparingLong(Hit::dist).reversed());
        for (int[] offset : chunkOrder(radiusChunks)) {
            // An arithmetic shift floors negatives: x = -1 lies in chunk -1, and x = -16..-1 all
            // map there.
            int cx = (px >> 4) + offset[0];
            int cz = (pz >> 4) + offset[1];
            // With false, no chunk is loaded: chunks the client doesn't hold give null.
            LevelChunk chunk = level.getChunkSource().getChunk(cx, cz, ChunkStatus.FULL, false);
            if (chunk == null || chunk.isEmpty()) continue;
            LevelChunkSection[] sections = chunk.getSections();
            for (int i = 0; i < sections.length; i++) {
                LevelChunkSection section = sections[i];
                // Sections can be null, and all-air sections are read only when air is a target.
                if (section == null || (section.hasOnlyAir() && !air)) continue;
                int bx = cx << 4;
                // Section i starts 16 * i blocks above the world's minimum Y: with a minimum of
                // -64, section 8 starts at y 64.
                int by = level.getMinY() + (i << 4);
                int bz = cz << 4;
                // A full heap skips sections lying wholly farther than its farthest hit.
                if (heap.size() >= limit && gapSq(px, py, pz, bx, by, bz) >= heap.peek().dist()) continue;
                PalettedContainer<BlockState> states = section.getStates();
                // Palette check: a section whose palette lacks every target is not read.
                if (!states.maybeHas(state -> targets.containsKey(state.getBlock()))) continue;
                // The scan runs y, then z, then x innermost; this order decides which of several
                // equally near hits enters a full heap first.
                for (int y = 0; y < 16; y++) {
                    for (int z = 0; z < 16; z++) {
                        for (int x = 0; x < 16; x++) {
                            Block block = states.get(x, y, z).getBlock();
                            if (!targets.containsKey(block)) continue;
                            // Computed in long so the squares and their sum cannot overflow int.
                            long dx = bx + x - px;
                            long dy = by + y - py;
                            long dz = bz + z - pz;
                            long dist = dx * dx + dy * dy + dz * dz;
                            if (heap.size() < limit) {
                                heap.add(new Hit(dist, new BlockPos(bx + x, by + y, bz + z), block));
                            } else if (dist < heap.peek().dist()) {
                                heap.poll();
                                heap.add(new Hit(dist, new BlockPos(bx + x, by + y, bz + z), block));
                            }
                        }
                    }
                }
            }
        }
        // A heap's iteration order is not sorted, hence the sort below.
        List<Hit> hits = new ArrayList<>(heap);
        // A stable sort: hits at equal distance keep the heap's iteration order.
        hits.sort(Comparator.comparingLong(Hit::dist));
        return hits;
    }

    /**
     * Chunk offsets within the radius (a square), nearest first, so the heap fills with near hits
     * early and far sections are skipped. Radius 1 gives 9 offsets, (0, 0) first.
     */
    private static List<int[]> chunkOrder(int radius) {
        List<int[]> order = new ArrayList<>();
        for (int dx = -radius; dx <= radius; dx++) {
            // Gives (2r + 1)² offsets, e.g. 289 for radius 8.
            for (int dz = -radius; dz <= radius; dz++) order.add(new int[]{dx, dz});
        }
        // A stable sort on the squared chunk distance, so equal-distance offsets keep the
        // dx-then-dz order.
        order.sort(Comparator.comparingInt(o -> o[0] * o[0] + o[1] * o[1]));
        return order;
    }

    /**
     * Squared distance from a block to the nearest block of the 16 x 16 x 16 section starting at
     * (bx, by, bz); 0 inside it. Example: px = 20 to a section at x 0..15 is 5 on x.
     */
    private static long gapSq(int px, int py, int pz, int bx, int by, int bz) {
        // No block of the section is nearer than this, so a section whose gap reaches the heap's
        // farthest hit cannot improve it.
        long dx = Math.max(0, Math.max(bx - px, px - (bx + 15)));
        long dy = Math.max(0, Math.max(by - py, py - (by + 15)));
        long dz = Math.max(0, Math.max(bz - pz, pz - (bz + 15)));
        return dx * dx + dy * dy + dz * dz;
    }

    /**
     * One line per hit, nearest first, at most 5; a last line counts the rest.
     */
    private static void announce(List<Hit> hits) {
        // Six hits give five lines and then "... and 1 more".
        int shown = Math.min(BROADCAST_MAX_LINES, hits.size());
        for (int i = 0; i < shown; i++) {
            Hit hit = hits.get(i);
            send("message.blocksearch.block_line", String.valueOf(BuiltInRegistries.BLOCK.getKey(hit.block())),
                    hit.pos().getX(), hit.pos().getY(), hit.pos().getZ());
        }
        if (hits.size() > shown) send("message.blocksearch.block_more", hits.size() - shown);
    }

    private static void send(String key, Object... args) {
        Minecraft mc = Minecraft.getInstance();
        // Messages are dropped when there is no player.
        if (mc.player != null) mc.player.sendSystemMessage(Component.translatable(key, args));
    }
}
