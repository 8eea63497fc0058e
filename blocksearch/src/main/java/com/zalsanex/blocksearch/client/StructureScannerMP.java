/*
 * Finds structures in loaded chunks by matching sampled block fingerprints around the player.
 * Templates load asynchronously, compile a batch per tick into patterns with up to eight
 * orientations, and feed an index from trigger block to anchor sample. Each tick, tick() advances
 * a pass: the nearest chunks are copied section by section into 3×3 snapshots, and ScanJobs on two
 * worker threads try each anchor and orientation at every trigger block. Finished jobs return
 * de-duplicated detections to the calling thread, which groups them by per-type distance rules
 * into boxes and chat messages. All state is static; workers read the index, trigger set, column
 * flag and snapshots.
 */
package com.zalsanex.blocksearch.client;

import com.zalsanex.blocksearch.client.structure.StructureFinderCatalog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gizmos.GizmoStyle;
import net.minecraft.gizmos.Gizmos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.chunk.PalettedContainer;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Incremental structure scanner built around structure fingerprints.
 */
public final class StructureScannerMP {
    public static final Logger LOGGER = LoggerFactory.getLogger("blocksearch");

    /**
     * Percent of a pattern's samples that must match; required = ceil(samples × 75 / 100), e.g. 20
     * samples give (1500 + 99) / 100 = 15.
     */
    private static final int SIMILARITY = 75;
    /**
     * Loop iterations per SnapshotPreparation.step call; a cache hit, a skipped neighbour, a
     * section copy and the closing of a snapshot each use one.
     */
    private static final int SECTIONS_PER_TICK = 8;
    private static final int WORKER_THREADS = 2;
    /**
     * Above this the snapshot cache drops its oldest inserted entry; reads do not refresh an
     * entry's place.
     */
    private static final int SNAPSHOT_CACHE_SIZE = 1000;
    /**
     * A job stops entering new sections and positions once its output reaches this size; one
     * candidate already running can still add a detection per orientation past it.
     */
    private static final int DETECTIONS_PER_CHUNK = 512;

    /**
     * Comma-joined normalised ids, used in messages, logs and box ids and as the no-target marker
     * when compiling finishes; targetIds is what patterns are matched against.
     */
    private static String targetId = null;
    private static Set<String> targetIds = Set.of();
    /**
     * keepMode repeats passes after 100 idle ticks; broadcast chooses per-group chat lines over
     * one summary line.
     */
    private static boolean keepMode = false;
    private static boolean broadcast = false;
    /**
     * radiusChunks is the half-width of the square of chunks scanned; limit caps the groups drawn
     * and, times four, the box entries.
     */
    private static int radiusChunks = 8;
    private static int limit = 4096;
    /**
     * Counts idle ticks between kept passes.
     */
    private static int ticks = 0;
    /**
     * Boxes drawn by render(); replaced whole by renderResults.
     */
    private static final List<Entry> boxes = new ArrayList<>();

    /**
     * Started on first need and reused; compileTemplates reads it without blocking.
     */
    private static CompletableFuture<List<StructureFinderCatalog.Pattern>> templateFuture;
    private static boolean templatesReady = false;
    /**
     * Set when the catalog gives no patterns or compiling throws; compileTemplates then does
     * nothing more.
     */
    private static boolean loadFailed = false;
    /**
     * Only ever replaced by a new immutable list as batches are added.
     */
    private static List<CompiledPattern> compiled = List.of();
    /**
     * Identity map from block to the anchors it can trigger; worker threads read it, and it is
     * only ever replaced whole.
     */
    private static Map<Block, List<Anchor>> anchorIndex = Map.of();
    /**
     * Blocks with at least one anchor; used to skip chunks and sections whose palettes cannot hold
     * a trigger.
     */
    private static Set<Block> triggerBlocks = Set.of();
    /**
     * Index of the next raw pattern to compile, kept across ticks.
     */
    private static int compileIndex = 0;

    private static boolean scanning = false;
    /**
     * passDone is false from locate until finishScan; tick starts a pass whenever it is false and
     * none is running.
     */
    private static boolean passDone = true;
    /**
     * Chunks of the current pass, nearest first; chunkIndex is the next one to take.
     */
    private static long[] chunkOrder = new long[0];
    private static int chunkIndex = 0;
    private static int progressTicks = 0;
    /**
     * Detection count at the last incremental render, so scanStep redraws only when it changes.
     */
    private static int lastRenderedCount = 0;
    /**
     * Set when every anchor in the index is buried treasure; scanning then reads only the x = 9, z
     * = 9 column of each section.
     */
    private static boolean columnOnly = false;
    /**
     * True from the second pass of a kept search on: such a pass tells only groups not told before.
     */
    private static boolean repeatPass = false;
    /**
     * Chunk x and z of the pass centre; scanStep restarts the pass when the player strays more
     * than four chunks from it.
     */
    private static long[] playerChunk = new long[0];
    /**
     * detections is rebuilt from detectionById's values after each merge, so it follows the map's
     * insertion order.
     */
    private static List<Detection> detections = new ArrayList<>();
    private static final Map<String, Detection> detectionById = new LinkedHashMap<>();
    private static final List<Group> groups = new ArrayList<>();
    /**
     * Group keys already told in chat, so incremental renders tell only new groups.
     */
    private static final Set<String> announced = new HashSet<>();
    /**
     * Chunks finished in this search; every pass skips them until chunkChanged or a new search
     * removes them.
     */
    private static final Set<Long> completedChunks = new LinkedHashSet<>();
    /**
     * Chunk mapped to the neighbour chunks that had no snapshot when its job ran; retryDeferred
     * resubmits it once they are cached.
     */
    private static final Map<Long, Set<Long>> deferredChunks = new LinkedHashMap<>();
    /**
     * Section copies by packed chunk, in insertion order; kept across searches since block data
     * does not depend on the target, cleared by stop, and thinned one entry at a time by
     * chunkChanged and the size cap.
     */
    private static final Map<Long, ChunkSnapshot> snapshotCache = new LinkedHashMap<>();
    private static ThreadPoolExecutor workers;
    /**
     * The one chunk region being copied; only one is in progress at a time.
     */
    private static SnapshotPreparation snapshotPreparation;
    /**
     * Running jobs by centre chunk, read and changed only by this class's static methods, never by
     * the jobs.
     */
    private static final Map<Long, ScanJob> activeJobs = new LinkedHashMap<>();
    /**
     * Set when new detections arrive; scanStep uses it with the count check to decide on a redraw.
     */
    private static boolean resultsDirty = false;

    private StructureScannerMP() {
    }

    /**
     * Single-target form of the list overload.
     */
    public static void locate(String id, int radius, int max, boolean keep, boolean announce) {
        locate(List.of(id), radius, max, keep, announce);
    }

    /**
     * Starts a new search: resets results and chunk progress, then scans now if templates are
     * compiled, waits for tick() to finish compiling if not, or reports nothing found if loading
     * failed. Snapshots are kept.
     */
    public static void locate(List<String> requested, int radius, int max, boolean keep, boolean announce) {
        List<String> sourceIds = new ArrayList<>();
        for (String id : requested) {
            // Ids are stored lower-case without namespace, e.g. "minecraft:Village_Plains" becomes
            // "village_plains".
            sourceIds.add(normId(id));
        }
        targetIds = Set.copyOf(sourceIds);
        targetId = String.join(",", sourceIds);
        // Radius and limit are at least 1, so a pass always has chunks and a render draws at least
        // one group.
        radiusChunks = Math.max(1, radius);
        limit = Math.max(1, max);
        keepMode = keep;
        broadcast = announce;
        ticks = 0;
        repeatPass = false;

        detections = new ArrayList<>();
        detectionById.clear();
        groups.clear();
        boxes.clear();
        announced.clear();
        scanning = false;
        passDone = false;
        completedChunks.clear();
        deferredChunks.clear();
        snapshotPreparation = null;
        // Jobs still running for the previous target are dropped, so none of their finds or finished
        // chunks carry over, e.g. a pyramid search's chunk into a village search.
        cancelJobs();

        // Three states: still loading (start or reuse the future and let tick finish), compiled
        // (index this target and scan), or failed.
        if (!templatesReady && !loadFailed) {
            if (templateFuture == null) {
                templateFuture = StructureFinderCatalog.patternsFuture();
            }
            send("message.blocksearch.structure_mp_loading", targetId);
        } else if (templatesReady) {
            rebuildIndexForTarget();
            send("message.blocksearch.structure_mp_scan", targetId);
            startScan();
        } else {
            send("message.blocksearch.structure_none", targetId);
        }
    }

    /**
     * Builds the anchor index from only the patterns of the current targets, so blocks that
     * trigger other structures are not looked at. With nothing compiled or no target the index and
     * trigger set become empty, and jobs then skip every section.
     */
    private static void rebuildIndexForTarget() {
        if (compiled.isEmpty() || targetIds.isEmpty()) {
            anchorIndex = Map.of();
            triggerBlocks = Set.of();
            return;
        }
        List<CompiledPattern> matching = new ArrayList<>();
        for (CompiledPattern pattern : compiled) {
            if (matchesTarget(pattern)) {
                matching.add(pattern);
            }
        }
        anchorIndex = buildIndex(matching);
        Set<Block> triggers = new HashSet<>();
        // buildIndex drops empty lists, so here the trigger set equals the index's key set.
        for (Block block : anchorIndex.keySet()) {
            if (!anchorIndex.get(block).isEmpty()) {
                triggers.add(block);
            }
        }
        triggerBlocks = Set.copyOf(triggers);
        columnOnly = indexHasTreasureOnly();
        // The trigger count logged is the index size.
        LOGGER.info("[structure-mp] target {}: {} fingerprints, {} trigger blocks",
                targetId, matching.size(), anchorIndex.size());
    }

    /**
     * A target matches a pattern of the same type; a "village_<variant>" target also matches
     * village patterns whose template path starts with "village/<variant>/", e.g. "village_plains"
     * takes templates under "village/plains/".
     */
    private static boolean matchesTarget(CompiledPattern entry) {
        String patternType = entry.source.type();
        for (String id : targetIds) {
            if (patternType.equals(id)) {
                return true;
            }
            if (patternType.equals("village") && id.startsWith("village_")) {
                String variant = id.substring("village_".length());
                if (entry.source.template().startsWith("village/" + variant + "/")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Diagnostic: blocks the calling thread on the catalog future, compiles every pattern into a
     * local list and logs counts by type and, for each village template, up to ten sample block
     * ids. Shared compiled state is left alone; errors are logged, not thrown.
     */
    public static void debugLoadTemplates() {
        try {
            if (templateFuture == null) {
                templateFuture = StructureFinderCatalog.patternsFuture();
            }
            List<StructureFinderCatalog.Pattern> patterns = templateFuture.join();
            LOGGER.info("[structure-mp] raw patterns: {}", patterns.size());
            List<CompiledPattern> built = new ArrayList<>();
            int failed = 0;
            for (StructureFinderCatalog.Pattern pattern : patterns) {
                CompiledPattern compiledPattern = compile(pattern);
                if (compiledPattern != null) {
                    built.add(compiledPattern);
                } else {
                    failed++;
                }
            }
            Map<String, Integer> types = new TreeMap<>();
            for (CompiledPattern entry : built) {
                types.merge(entry.source.type(), 1, Integer::sum);
            }
            LOGGER.info("[structure-mp] compiled {} (dropped {}), types: {}", built.size(), failed, types);
            for (CompiledPattern entry : built) {
                if (entry.source.type().equals("village")) {
                    StringBuilder ids = new StringBuilder();
                    for (int i = 0; i < Math.min(10, entry.samples.size()); i++) {
                        if (ids.length() > 0) {
                            ids.append(',');
                        }
                        ids.append(BuiltInRegistries.BLOCK.getKey(entry.samples.get(i).block()));
                    }
                    LOGGER.info("[structure-mp] village template {} samples={} [{}]",
                            entry.source.template(), entry.samples.size(), ids);
                }
            }
        } catch (Exception error) {
            LOGGER.error("[structure-mp] debug load failed", error);
        }
    }

    /**
     * Per-tick driver. Until compiling is done it only compiles a batch; then, with a target, it
     * starts a pending pass, or in keep mode a preserving repeat pass after 100 idle ticks, and
     * runs one scan step in the same tick.
     */
    public static void tick() {
        if (!templatesReady) {
            if (templateFuture == null && Minecraft.getInstance().level != null) {
                templateFuture = StructureFinderCatalog.patternsFuture();
            }
            compileTemplates();
            if (!templatesReady) {
                return;
            }
        }
        if (targetIds.isEmpty()) {
            return;
        }
        if (!scanning) {
            if (!passDone) {
                startScan();
            } else if (keepMode && ++ticks >= 100) {
                ticks = 0;
                repeatPass = true;
                startScan(true);
            }
        }
        if (scanning) {
            scanStep();
        }
    }

    /**
     * The running pass finishes; no repeat follows.
     */
    public static void stopKeep() { keepMode = false; }
    /**
     * Ends the search and drops results, chunk progress and snapshots; compiled templates stay.
     * The pool is shut down and ensureWorkers makes a new one on the next scan step.
     */
    public static void stop() {
        boxes.clear();
        targetId = null;
        targetIds = Set.of();
        keepMode = false;
        scanning = false;
        detections = new ArrayList<>();
        detectionById.clear();
        groups.clear();
        completedChunks.clear();
        deferredChunks.clear();
        snapshotCache.clear();
        snapshotPreparation = null;
        // shutdownNow also interrupts the workers.
        cancelJobs();
        if (workers != null) {
            workers.shutdownNow();
            workers = null;
        }
    }

    /** Running jobs see the cancelled flag at their next section and are never collected. */
    private static void cancelJobs() {
        for (ScanJob job : activeJobs.values()) {
            job.cancelled = true;
        }
        activeJobs.clear();
    }

    /**
     * Forgets a chunk whose blocks changed: its snapshot, its done or deferred mark and any
     * running job. If the current pass has already taken it from chunkOrder, a later pass scans
     * it.
     */
    public static void chunkChanged(long packed) {
        snapshotCache.remove(packed);
        completedChunks.remove(packed);
        deferredChunks.remove(packed);
        ScanJob job = activeJobs.get(packed);
        if (job != null) {
            job.cancelled = true;
        }
        activeJobs.remove(packed);
    }

    /**
     * Draws each box with the entry's colour as outline and the same colour at alpha 0x30 (about
     * 19%) as fill; nothing is drawn without a level.
     */
    public static void render() {
        if (boxes.isEmpty()) {
            return;
        }
        if (Minecraft.getInstance().level == null) {
            return;
        }

        for (Entry entry : boxes) {
            int argb = StructureLocator.argbFor(entry.color());
            int fill = (0x30 << 24) | (argb & 0x00FFFFFF);

            Gizmos.cuboid(entry.box(), GizmoStyle.strokeAndFill(argb, 1.0F, fill));
        }
    }

    /**
     * Non-blocking load step: returns until the future is done, then compiles patterns until 120
     * have compiled or the list ends, so dropped patterns do not use up the batch. Any exception
     * marks loading failed for good.
     */
    private static void compileTemplates() {
        if (templateFuture == null) {
            templateFuture = StructureFinderCatalog.patternsFuture();
        }
        if (!templateFuture.isDone()) {
            return;
        }
        if (loadFailed) {
            return;
        }
        try {
            List<StructureFinderCatalog.Pattern> patterns = templateFuture.join();
            // An empty catalog counts as a failed load.
            if (patterns.isEmpty()) {
                loadFailed = true;
                send("message.blocksearch.structure_none", targetId);
                return;
            }
            List<CompiledPattern> additions = new ArrayList<>();
            while (compileIndex < patterns.size() && additions.size() < 120) {
                CompiledPattern pattern = compile(patterns.get(compileIndex));
                if (pattern != null) {
                    additions.add(pattern);
                }
                compileIndex++;
            }
            if (!additions.isEmpty()) {
                List<CompiledPattern> next = new ArrayList<>(compiled.size() + additions.size());
                next.addAll(compiled);
                next.addAll(additions);
                compiled = List.copyOf(next);
            }
            // After the last batch: with no target the index covers every pattern, only for the
            // log, and a later locate rebuilds it for its target; with a target the scan starts at
            // once.
            if (compileIndex >= patterns.size()) {
                templatesReady = true;
                if (targetId == null) {
                    anchorIndex = buildIndex(compiled);
                    columnOnly = indexHasTreasureOnly();
                    Map<String, Integer> types = new TreeMap<>();
                    for (CompiledPattern entry : compiled) {
                        types.merge(entry.source.type(), 1, Integer::sum);
                    }
                    LOGGER.info("[structure-mp] loaded {} structure fingerprints, {} trigger blocks, types: {}",
                            compiled.size(), anchorIndex.size(), types);
                    return;
                }
                rebuildIndexForTarget();
                send("message.blocksearch.structure_mp_scan", targetId);
                startScan();
            }
        } catch (Exception error) {
            loadFailed = true;
            LOGGER.error("[structure-mp] failed to load structure templates", error);
        }
    }

    /**
     * Turns a catalog pattern into samples ordered by orderedSampleIndices plus precomputed
     * orientations, or null. One sample with an unparsable id or a block resolving to null or air
     * drops the whole pattern, as does ending with fewer than 8 samples. Each sample accepts its
     * catalog equivalents, without duplicates or air, plus its own block.
     */
    private static CompiledPattern compile(StructureFinderCatalog.Pattern pattern) {
        List<Sample> samples = new ArrayList<>();
        for (int sampleIndex : orderedSampleIndices(pattern)) {
            StructureFinderCatalog.Sample sample = pattern.samples().get(sampleIndex);
            Identifier id = Identifier.tryParse(sample.blockId());
            if (id == null) {
                return null;
            }
            Block block = BuiltInRegistries.BLOCK.getValue(id);
            if (block == null || block == Blocks.AIR) {
                return null;
            }
            List<Block> accepted = new ArrayList<>();
            for (String acceptedId : StructureFinderCatalog.acceptedBlockIds(pattern.type(), sample.blockId())) {
                Identifier acceptedIdentifier = Identifier.tryParse(acceptedId);
                if (acceptedIdentifier == null) {
                    continue;
                }
                Block acceptedBlock = BuiltInRegistries.BLOCK.getValue(acceptedIdentifier);
                if (acceptedBlock != null && acceptedBlock != Blocks.AIR && !accepted.contains(acceptedBlock)) {
                    accepted.add(acceptedBlock);
                }
            }
            if (!accepted.contains(block)) {
                accepted.add(block);
            }
            samples.add(new Sample(sample.x(), sample.y(), sample.z(), block, List.copyOf(accepted),
                    pattern.type().equals("village") && StructureFinderCatalog.isVillageAnchor(sample.blockId())));
        }
        if (samples.size() < 8) {
            return null;
        }
        // Treasure, monster rooms and fortress crossings are matched in one orientation;
        // everything else in all eight (four turns, each also mirrored). Y offsets are not
        // rotated.
        int rotations = pattern.type().equals("buried_treasure") || pattern.type().equals("monster_room") || isFortressCrossing(pattern) ? 1 : 8;
        List<Transform> transforms = new ArrayList<>(rotations);
        for (int rotation = 0; rotation < rotations; rotation++) {
            int[] x = new int[samples.size()];
            int[] z = new int[samples.size()];
            for (int i = 0; i < samples.size(); i++) {
                Sample sample = samples.get(i);
                x[i] = rotateX(sample.x, sample.z, rotation);
                z[i] = rotateZ(sample.x, sample.z, rotation);
            }
            transforms.add(new Transform(x, z));
        }
        return new CompiledPattern(pattern, List.copyOf(samples), List.copyOf(transforms));
    }

    /**
     * Returns sample indices sorted most distinctive first; the leading samples become discovery
     * anchors in buildIndex. The sort is stable, so equal scores keep catalog order. Pyramids put
     * their catalog anchor first; buried treasure orders chest, sandstone, then the rest; other
     * types score by featurePriority plus 1,000 for village or trail-ruins anchor blocks, e.g. an
     * anchor block of priority 3 scores 1,003 and a plain block 1.
     */
    private static int[] orderedSampleIndices(StructureFinderCatalog.Pattern pattern) {
        Integer[] order = new Integer[pattern.samples().size()];
        for (int i = 0; i < order.length; i++) {
            order[i] = i;
        }
        Arrays.sort(order, Comparator.comparingInt((Integer index) -> {
            StructureFinderCatalog.Sample sample = pattern.samples().get(index);
            String sampleId = sample.blockId();
            if (pattern.type().equals("desert_pyramid") && sample.equals(pattern.anchor())) {
                return 1_000;
            }
            if (pattern.type().equals("buried_treasure")) {
                return sampleId.equals("minecraft:chest") ? 2
                        : sampleId.equals("minecraft:sandstone") ? 1 : 0;
            }
            boolean anchor = pattern.type().equals("village") && StructureFinderCatalog.isVillageAnchor(sampleId)
                    || pattern.type().equals("trail_ruins") && StructureFinderCatalog.isTrailRuinsAnchor(sampleId);
            return featurePriority(sampleId) + (anchor ? 1_000 : 0);
        }).reversed());
        return Arrays.stream(order).mapToInt(Integer::intValue).toArray();
    }

    /**
     * Number of leading samples that act as triggers. With at most total − required misses
     * allowed, any match must hit one of the first total − required + 1 samples: e.g. 20 samples
     * need 15, so 6 anchors suffice. Single-orientation types and pyramids use one, fossils use
     * all, and villages and trail ruins are capped at their count of structural anchor blocks,
     * which the ordering puts first.
     */
    private static int discoveryAnchorCount(StructureFinderCatalog.Pattern pattern) {
        if (pattern.type().equals("buried_treasure") || pattern.type().equals("monster_room")
                || pattern.type().equals("desert_pyramid") || isFortressCrossing(pattern)) {
            return 1;
        }
        int total = pattern.samples().size();
        int required = (total * SIMILARITY + 99) / 100;
        if (pattern.type().equals("fossil")) {
            return total;
        }
        int anchors = total - required + 1;
        if (pattern.type().equals("village")) {
            int structural = (int) pattern.samples().stream()
                    .filter(sample -> StructureFinderCatalog.isVillageAnchor(sample.blockId()))
                    .count();
            anchors = Math.min(anchors, structural);
        } else if (pattern.type().equals("trail_ruins")) {
            int structural = (int) pattern.samples().stream()
                    .filter(sample -> StructureFinderCatalog.isTrailRuinsAnchor(sample.blockId()))
                    .count();
            anchors = Math.min(anchors, structural);
        }
        return anchors;
    }

    /**
     * Fortress pieces whose template name contains "crossing"; both overloads test the same thing.
     */
    private static boolean isFortressCrossing(CompiledPattern entry) {
        return entry.source.type().equals("fortress") && entry.source.template().contains("crossing");
    }

    private static boolean isFortressCrossing(StructureFinderCatalog.Pattern pattern) {
        return pattern.type().equals("fortress") && pattern.template().contains("crossing");
    }

    /**
     * Coarse rarity score from case-insensitive substrings of the id: 3 for the first list, 2 for
     * the second, 1 otherwise; e.g. "minecraft:trapped_chest" contains "chest" and scores 3.
     */
    private static int featurePriority(String blockId) {
        String id = blockId.toLowerCase(Locale.ROOT);
        if (id.contains("spawner") || id.contains("end_portal") || id.contains("chest") || id.contains("bell")
                || id.endsWith("_bed")) {
            return 3;
        }
        if (id.contains("dispenser") || id.contains("dropper") || id.contains("tnt") || id.contains("lantern")
                || id.contains("sea_lantern") || id.contains("shroomlight") || id.contains("sulfur")
                || id.contains("cinnabar")) {
            return 2;
        }
        return 1;
    }

    /**
     * Registers each pattern's first discoveryAnchorCount samples under every block they accept
     * (fossils: only their exact block), with the sample index and required match count. An
     * identity map works because each Block is a single registry instance. Example: a 20-sample
     * pattern with 6 anchors, each accepting two blocks, adds 12 entries, each with required 15.
     */
    private static Map<Block, List<Anchor>> buildIndex(List<CompiledPattern> patterns) {
        Map<Block, List<Anchor>> mutable = new IdentityHashMap<>();
        for (CompiledPattern entry : patterns) {
            int anchorCount = discoveryAnchorCount(entry.source);
            int required = (entry.samples.size() * SIMILARITY + 99) / 100;
            for (int i = 0; i < anchorCount && i < entry.samples.size(); i++) {
                Sample sample = entry.samples.get(i);
                Anchor anchor = new Anchor(entry, i, required);
                List<Block> triggers = entry.source.type().equals("fossil")
                        ? List.of(sample.block) : sample.acceptedBlocks;
                for (Block block : triggers) {
                    mutable.computeIfAbsent(block, ignored -> new ArrayList<>()).add(anchor);
                }
            }
        }
        Map<Block, List<Anchor>> result = new IdentityHashMap<>();
        for (Map.Entry<Block, List<Anchor>> entry : mutable.entrySet()) {
            if (!entry.getValue().isEmpty()) {
                result.put(entry.getKey(), List.copyOf(entry.getValue()));
            }
        }
        return result;
    }

    private static void startScan() {
        startScan(false);
    }

    /**
     * Sets up a pass over the (2r + 1)² chunks around the player, e.g. 289 for radius 8, sorted by
     * squared chunk distance so nearby chunks come first. completedChunks is left alone, so chunks
     * done earlier in this search are skipped. A preserving start keeps detections, trimming to
     * the last 1,500 inserted once they pass 2,000 and rebuilding the key map to match.
     */
    private static void startScan(boolean preserveResults) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null) {
            return;
        }
        int centerX = mc.player.blockPosition().getX() >> 4;
        int centerZ = mc.player.blockPosition().getZ() >> 4;

        List<Long> order = new ArrayList<>();
        for (int dx = -radiusChunks; dx <= radiusChunks; dx++) {
            for (int dz = -radiusChunks; dz <= radiusChunks; dz++) {
                order.add(ChunkPos.pack(centerX + dx, centerZ + dz));
            }
        }
        order.sort(Comparator.comparingLong(packed -> {
            long x = ChunkPos.getX(packed) - centerX;
            long z = ChunkPos.getZ(packed) - centerZ;
            return x * x + z * z;
        }));
        chunkOrder = order.stream().mapToLong(Long::longValue).toArray();
        chunkIndex = 0;
        progressTicks = 0;
        lastRenderedCount = 0;
        playerChunk = new long[]{centerX, centerZ};
        scanning = true;
        passDone = false;
        if (!preserveResults) {
            detections = new ArrayList<>();
            detectionById.clear();
        } else if (detections.size() > 2_000) {
            detections = new ArrayList<>(detections.subList(Math.max(0, detections.size() - 1_500), detections.size()));
            detectionById.clear();
            for (Detection detection : detections) {
                detectionById.put(dedupeKey(detection), detection);
            }
        }
    }

    /**
     * One tick of a pass: recentres if needed, then collects finished jobs, resubmits deferred
     * chunks whose neighbours are now cached, and advances one chunk's snapshot. With no level or
     * player the pass stops but stays pending, so tick restarts it later.
     */
    private static void scanStep() {
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        if (level == null || mc.player == null) {
            scanning = false;
            return;
        }
        int centerX = mc.player.blockPosition().getX() >> 4;
        int centerZ = mc.player.blockPosition().getZ() >> 4;
        // More than four chunks of movement on either axis restarts the pass around the new
        // position, keeping detections; finished chunks stay skipped.
        if (playerChunk.length != 2 || Math.abs(playerChunk[0] - centerX) > 4L || Math.abs(playerChunk[1] - centerZ) > 4L) {
            startScan(true);
        }
        ensureWorkers();
        pollFinishedJobs();
        retryDeferred();
        prepareAndSubmit(level);
        // A progress line is logged every 200 steps.
        if (++progressTicks >= 200) {
            progressTicks = 0;
            LOGGER.info("[structure-mp] progress: chunk {}/{} completed {} active {} detections {}",
                    chunkIndex, chunkOrder.length, completedChunks.size(), activeJobs.size(), detections.size());
        }
        // Redraws while scanning only when the detection count changed; the redraw is incremental,
        // so chat tells only new groups.
        if (resultsDirty && detections.size() != lastRenderedCount) {
            lastRenderedCount = detections.size();
            if (!detections.isEmpty()) {
                renderResults(true);
            }
        }
    }

    /**
     * Two daemon threads with an unbounded queue, so submitting does not wait and the threads do
     * not keep the game process alive.
     */
    private static void ensureWorkers() {
        if (workers == null) {
            workers = new ThreadPoolExecutor(WORKER_THREADS, WORKER_THREADS, 0L, TimeUnit.MILLISECONDS,
                    new LinkedBlockingQueue<>(), task -> {
                Thread thread = new Thread(task, "blocksearch-structure-worker");
                thread.setDaemon(true);
                return thread;
            });
        }
    }

    /**
     * Collects finished jobs on the calling thread. A job that ran with neighbour snapshots
     * missing is deferred and its detections dropped, since samples in a missing slot read as
     * null; otherwise the chunk is marked done and each detection enters detectionById, replacing
     * an entry with the same key only if its similarity is higher.
     */
    private static void pollFinishedJobs() {
        if (activeJobs.isEmpty()) {
            return;
        }
        boolean changed = false;
        Iterator<Map.Entry<Long, ScanJob>> iterator = activeJobs.entrySet().iterator();
        while (iterator.hasNext()) {
            ScanJob job = iterator.next().getValue();
            Future<?> future = job.future;
            if (future == null || !future.isDone()) {
                continue;
            }
            // The job leaves activeJobs before its result is read; a job that failed on the worker is
            // logged and its chunk left out of completedChunks, so a later pass scans it again.
            iterator.remove();
            try {
                // get() rethrows the worker's exception and makes the job's out list visible to
                // this thread.
                future.get();
            } catch (Exception error) {
                LOGGER.warn("[structure-mp] scan of chunk {} failed", job.packed, error);
                continue;
            }
            if (job.missingNeighbours != null && !job.missingNeighbours.isEmpty()) {
                deferredChunks.put(job.packed, job.missingNeighbours);
                continue;
            }
            completedChunks.add(job.packed);
            if (!job.out.isEmpty()) {
                for (Detection detection : job.out) {
                    // The 2,000 cap is checked against detections as last rebuilt, which happens
                    // after each job's loop.
                    if (detections.size() >= 2_000) {
                        break;
                    }
                    String key = dedupeKey(detection);
                    Detection existing = detectionById.get(key);
                    if (existing == null || detection.similarity() > existing.similarity()) {
                        detectionById.put(key, detection);
                    }
                }
                detections = new ArrayList<>(detectionById.values());
                changed = true;
            }
        }
        if (changed) {
            resultsDirty = true;
        }
    }

    /**
     * A deferred chunk is resubmitted once each missing neighbour is cached or is the chunk now
     * being prepared. submitJob reads the cache again, so a neighbour still absent defers the
     * chunk anew; if the centre snapshot was evicted meanwhile nothing is submitted, and the
     * chunk, now in no set, is taken up by a later pass.
     */
    private static void retryDeferred() {
        if (deferredChunks.isEmpty()) {
            return;
        }
        Iterator<Map.Entry<Long, Set<Long>>> iterator = deferredChunks.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Long, Set<Long>> entry = iterator.next();
            boolean ready = true;
            for (long missing : entry.getValue()) {
                if (!snapshotCache.containsKey(missing) && (snapshotPreparation == null || snapshotPreparation.packed != missing)) {
                    ready = false;
                    break;
                }
            }
            if (ready) {
                iterator.remove();
                submitJob(entry.getKey());
            }
        }
    }

    /**
     * Advances the preparation in progress, or starts one for the next chunk in order that is not
     * done, deferred or running, so at most one chunk begins per tick. A chunk not loaded or empty
     * is marked done; one whose palettes hold no trigger is prepared with onlySelf and marked done
     * without a job; any other gets its 3×3 region copied and then a job.
     */
    private static void prepareAndSubmit(ClientLevel level) {
        if (snapshotPreparation != null) {
            if (snapshotPreparation.step(level)) {
                if (snapshotPreparation.onlySelf) {
                    completedChunks.add(snapshotPreparation.packed);
                } else {
                    submitJob(snapshotPreparation.packed);
                }
                snapshotPreparation = null;
            }
            return;
        }
        while (chunkIndex < chunkOrder.length) {
            long packed = chunkOrder[chunkIndex++];
            if (completedChunks.contains(packed) || deferredChunks.containsKey(packed) || activeJobs.containsKey(packed)) {
                continue;
            }
            int chunkX = ChunkPos.getX(packed);
            int chunkZ = ChunkPos.getZ(packed);
            // With load set to false nothing is loaded; null or empty means nothing to scan.
            LevelChunk chunk = level.getChunkSource().getChunk(chunkX, chunkZ, ChunkStatus.FULL, false);
            if (chunk == null || chunk.isEmpty()) {
                completedChunks.add(packed);
                continue;
            }
            if (!hasPotentialTrigger(chunk)) {
                snapshotPreparation = new SnapshotPreparation(packed, true);
                if (snapshotPreparation.step(level)) {
                    completedChunks.add(packed);
                    snapshotPreparation = null;
                }
                return;
            }
            snapshotPreparation = new SnapshotPreparation(packed, false);
            if (snapshotPreparation.step(level)) {
                submitJob(snapshotPreparation.packed);
                snapshotPreparation = null;
            }
            return;
        }
        // The pass ends only once its submitted jobs are back, so their detections count. Example:
        // the job of the last chunk taken is still running: the pass waits a tick for it.
        if (!activeJobs.isEmpty()) return;
        finishScan();
    }

    /**
     * Palette test: a section is skipped when its palette lists no trigger state. A palette can
     * list states no longer placed, so true only means a trigger may be present.
     */
    private static boolean hasPotentialTrigger(LevelChunk chunk) {
        for (LevelChunkSection section : chunk.getSections()) {
            if (section == null || section.hasOnlyAir()) {
                continue;
            }
            if (section.getStates().maybeHas(state -> triggerBlocks.contains(state.getBlock()))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a job from cached snapshots: slot i holds chunk (x + i % 3 − 1, z + i / 3 − 1), so
     * slot 0 is the north-west neighbour, 4 the centre and 5 the east one. Neighbours not cached
     * stay null and are listed as missing, which defers the chunk when the job returns. Without a
     * cached centre nothing is submitted.
     */
    private static void submitJob(long packed) {
        ChunkSnapshot center = snapshotCache.get(packed);
        if (center == null) {
            return;
        }
        int chunkX = ChunkPos.getX(packed);
        int chunkZ = ChunkPos.getZ(packed);
        ChunkSnapshot[] region = new ChunkSnapshot[9];
        Set<Long> missing = new LinkedHashSet<>();
        for (int i = 0; i < region.length; i++) {
            long neighbour = ChunkPos.pack(chunkX + i % 3 - 1, chunkZ + i / 3 - 1);
            ChunkSnapshot snapshot = snapshotCache.get(neighbour);
            if (snapshot == null) {
                missing.add(neighbour);
            }
            region[i] = snapshot;
        }
        ScanJob job = new ScanJob(packed, region, missing);
        job.future = workers.submit(job);
        activeJobs.put(packed, job);
    }

    /**
     * Decides columnOnly: true only when every anchor is buried treasure, whose candidates accept
     * only local x = 9, z = 9.
     */
    private static boolean indexHasTreasureOnly() {
        for (Map.Entry<Block, List<Anchor>> entry : anchorIndex.entrySet()) {
            for (Anchor anchor : entry.getValue()) {
                if (!anchor.pattern.source.type().equals("buried_treasure")) {
                    return false;
                }
            }
        }
        // An empty index (a target with no fingerprints) is not treasure only.
        return !anchorIndex.isEmpty();
    }

    /**
     * Copy of one chunk's section palettes; a null entry is an air-only section.
     */
    private static final class ChunkSnapshot {
        final long packed;
        final int minimumY;
        final PalettedContainer<BlockState>[] states;

        ChunkSnapshot(long packed, int minimumY, PalettedContainer<BlockState>[] states) {
            this.packed = packed;
            this.minimumY = minimumY;
            this.states = states;
        }

        /**
         * Maps a world position into the copied sections; y outside the chunk gives null, which no
         * accepted-block list contains. Example: with minimumY −64, y = 10 is section 74 >> 4 = 4
         * at local y 10, and y = −60 is section 0 at local y 4. Only the low four bits of x and z
         * are used, so they must lie in this chunk.
         */
        Block blockAt(int x, int y, int z) {
            int index = (y - minimumY) >> 4;
            if (index < 0 || index >= states.length) {
                return null;
            }
            PalettedContainer<BlockState> container = states[index];
            if (container == null) {
                return Blocks.AIR;
            }
            return container.get(x & 15, y & 15, z & 15).getBlock();
        }
    }

    /**
     * Copies a chunk region across ticks so no single tick copies every section. Slots follow
     * submitJob's layout; each takes a cached snapshot if one exists, is skipped if its chunk is
     * not loaded, or has its sections copied into a new cached snapshot. With onlySelf the walk
     * ends after slot 0.
     */
    private static final class SnapshotPreparation {
        final long packed;
        final int cx;
        final int cz;
        final ChunkSnapshot[] region = new ChunkSnapshot[9];
        final Set<Long> jobMissing = new LinkedHashSet<>();
        final boolean onlySelf;
        int neighbor = 0;
        LevelChunk current;
        LevelChunkSection[] currentStates;
        PalettedContainer<BlockState>[] copied;
        int section = 0;

        SnapshotPreparation(long packed, boolean onlySelf) {
            this.packed = packed;
            this.cx = ChunkPos.getX(packed);
            this.cz = ChunkPos.getZ(packed);
            this.onlySelf = onlySelf;
        }

        /**
         * Returns true once every slot is handled; state carries over between calls, so the caller
         * calls again next tick until then.
         */
        boolean step(ClientLevel level) {
            int budget = SECTIONS_PER_TICK;
            while (budget-- > 0) {
                if (current == null) {
                    int limit = onlySelf ? 1 : 9;
                    if (neighbor >= limit) {
                        return true;
                    }
                    int chunkX = cx + neighbor % 3 - 1;
                    int chunkZ = cz + neighbor / 3 - 1;
                    long neighbour = ChunkPos.pack(chunkX, chunkZ);
                    ChunkSnapshot existing = snapshotCache.get(neighbour);
                    if (existing != null) {
                        region[neighbor++] = existing;
                        continue;
                    }
                    LevelChunk chunk = level.getChunkSource().getChunk(chunkX, chunkZ, ChunkStatus.FULL, false);
                    if (chunk == null || chunk.isEmpty()) {
                        // Slot 4 is the centre; its absence is not recorded among the missing.
                        if (neighbor != 4) {
                            jobMissing.add(neighbour);
                        }
                        neighbor++;
                        continue;
                    }
                    current = chunk;
                    currentStates = chunk.getSections();
                    copied = new PalettedContainer[currentStates.length];
                    section = 0;
                    continue;
                }
                if (section >= currentStates.length) {
                    ChunkSnapshot snapshot = new ChunkSnapshot(current.getPos().pack(), level.getMinY(), copied);
                    snapshotCache.put(snapshot.packed, snapshot);
                    // Over the cap the oldest inserted snapshot goes; the region keeps its own
                    // reference to any it already holds.
                    if (snapshotCache.size() > SNAPSHOT_CACHE_SIZE) {
                        snapshotCache.remove(snapshotCache.keySet().iterator().next());
                    }
                    region[neighbor++] = snapshot;
                    current = null;
                    continue;
                }
                LevelChunkSection levelSection = currentStates[section];
                if (levelSection != null && !levelSection.hasOnlyAir()) {
                    // copy() gives the workers their own palette, apart from the section the
                    // client keeps updating.
                    copied[section] = levelSection.getStates().copy();
                } else {
                    copied[section] = null;
                }
                section++;
            }
            return false;
        }
    }

    /**
     * Worker task for one chunk: scans the centre snapshot's sections whose palette may hold a
     * trigger, reading neighbours through the lookup. It returns early when cancelled, checked
     * before each section, or once out is full; out is read by the calling thread only after the
     * future completes.
     */
    private static final class ScanJob implements Runnable {
        final long packed;
        final ChunkSnapshot[] region;
        final Set<Long> missingNeighbours;
        final List<Detection> out = new ArrayList<>();
        /**
         * future is set by the calling thread after submit, and cancelled is set there and read
         * here, hence volatile.
         */
        volatile Future<?> future;
        volatile boolean cancelled;

        ScanJob(long packed, ChunkSnapshot[] region, Set<Long> missingNeighbours) {
            this.packed = packed;
            this.region = region;
            this.missingNeighbours = missingNeighbours;
        }

        @Override
        public void run() {
            ChunkSnapshot center = region[4];
            if (center == null || cancelled) {
                return;
            }
            SnapshotLookup lookup = new SnapshotLookup(region, ChunkPos.getX(packed), ChunkPos.getZ(packed));
            for (int sectionIndex = 0; sectionIndex < center.states.length; sectionIndex++) {
                if (cancelled) {
                    return;
                }
                PalettedContainer<BlockState> container = center.states[sectionIndex];
                if (container == null || !container.maybeHas(
                        state -> triggerBlocks.contains(state.getBlock()))) {
                    continue;
                }
                // Section i starts at minimumY + 16 i, e.g. section 4 at −64 + 64 = 0.
                int y = center.minimumY + (sectionIndex << 4);
                scanSnapshotSection(center, container, y, columnOnly, lookup, out);
                if (out.size() >= DETECTIONS_PER_CHUNK) {
                    return;
                }
            }
        }
    }

    /**
     * Resolves world coordinates against the 3×3 region around chunk (cx, cz); outside it or in a
     * missing slot gives null. Example: cx = 10 and x = 150 give 150 >> 4 = 9, dx = 0, the western
     * column. Slot dx + dz × 3 matches submitJob's layout, and the pyramid check reads the same
     * data through it.
     */
    private static final class SnapshotLookup implements StructureFinderDesertPyramid.BlockLookup {
        final ChunkSnapshot[] region;
        final int cx;
        final int cz;

        SnapshotLookup(ChunkSnapshot[] region, int cx, int cz) {
            this.region = region;
            this.cx = cx;
            this.cz = cz;
        }

        @Override
        public Block blockAt(int x, int y, int z) {
            int dx = (x >> 4) - cx + 1;
            int dz = (z >> 4) - cz + 1;
            if (dx < 0 || dx > 2 || dz < 0 || dz > 2) {
                return null;
            }
            ChunkSnapshot snapshot = region[dx + dz * 3];
            return snapshot == null ? null : snapshot.blockAt(x, y, z);
        }
    }

    /**
     * Feeds every position whose block has anchors to a Candidate. startX | x equals startX + x
     * because startX is a multiple of 16, negatives included, e.g. −16 | 9 = −7. In column mode
     * only the 16 blocks at local x = 9, z = 9 are read.
     */
    private static void scanSnapshotSection(ChunkSnapshot chunk, PalettedContainer<BlockState> container, int baseY,
                                            boolean columnOnly, SnapshotLookup lookup, List<Detection> out) {
        int startX = ChunkPos.getX(chunk.packed) << 4;
        int startZ = ChunkPos.getZ(chunk.packed) << 4;
        if (columnOnly) {
            for (int i = 0; i < 16 && out.size() < DETECTIONS_PER_CHUNK; i++) {
                BlockState state = container.get(9, i, 9);
                List<Anchor> possible = anchorIndex.get(state.getBlock());
                if (possible != null && !possible.isEmpty()) {
                    runCandidate(new Candidate(possible, state.getBlock(), startX | 9, baseY + i, startZ | 9, out), lookup);
                }
            }
            return;
        }
        // The bits of i give x (low 4), z (next 4) and y (high 4). Example: i = 0x123 gives x = 3,
        // z = 2, y = 1. The cap counts detections, so a section full of a trigger block is read to its top.
        for (int i = 0; i < 4096 && out.size() < DETECTIONS_PER_CHUNK; i++) {
            int x = i & 15;
            int z = (i >> 4) & 15;
            int y = i >> 8;
            BlockState state = container.get(x, y, z);
            List<Anchor> possible = anchorIndex.get(state.getBlock());
            if (possible == null || possible.isEmpty()) {
                continue;
            }
            runCandidate(new Candidate(possible, state.getBlock(), startX | x, baseY + y, startZ | z, out), lookup);
        }
    }

    /**
     * Runs one Candidate to the end on the worker thread; each step checks one sample, and the
     * loop ends when every anchor and orientation is tried.
     */
    private static void runCandidate(Candidate candidate, SnapshotLookup lookup) {
        while (!candidate.step(lookup)) {
        }
    }

    /**
     * Ends the pass. With no detections a one-off search clears its boxes and reports nothing; a
     * kept search stays silent and waits for the next pass.
     */
    private static void finishScan() {
        scanning = false;
        passDone = true;
        if (detections.isEmpty()) {
            if (!keepMode) {
                boxes.clear();
                send("message.blocksearch.structure_none", targetId);
            }
            return;
        }
        // A repeat pass of a kept search tells only what is new, like an incremental update. Example:
        // the pyramid found by the first pass is not told again every 100 ticks.
        renderResults(repeatPass);
        LOGGER.info("[structure-mp] scan finished: {} groups ({} pieces), {} boxes",
                groups.size(), detections.size(), boxes.size());
    }

    /**
     * Regroups all detections, sorts groups by horizontal distance to the player and draws the
     * nearest limit groups as merged outline boxes in the target colour, followed by each piece in
     * its type colour until there are limit × 4 entries. With broadcast on, chat lists up to five
     * groups (only those not yet told when incremental) plus a count of the rest; without it a
     * full render gives one summary count.
     */
    private static void renderResults(boolean incremental) {
        mergeGroups();
        List<Entry> next = new ArrayList<>();

        groups.sort(Comparator.comparingDouble(group -> distSq(group.bounds(), playerCenter())));

        List<AABB> anchorBounds = new ArrayList<>();
        int anchorCount = 0;
        for (Group group : groups) {
            if (anchorCount >= limit) break;
            anchorBounds.add(group.bounds());
            anchorCount++;
        }

        List<AABB> merged = mergeAdjacentBoxes(anchorBounds, 4.0);
        merged.sort(Comparator.comparingDouble(box -> distSq(box, playerCenter())));
        // Merged boxes are added first, so the limit × 4 cap cuts pieces, not outlines.
        for (AABB box : merged) {
            next.add(new Entry(box, targetId, StructureLocator.DEFAULT_COLOR));
        }

        for (Group group : groups) {
            if (next.size() >= limit * 4) break;
            for (Detection piece : group.pieces()) {
                if (next.size() >= limit * 4) break;
                next.add(new Entry(piece.bounds(), group.type(), StructureLocator.colorFor(group.type())));
            }
        }

        boxes.clear();
        boxes.addAll(next);

        if (broadcast) {
            List<Group> newGroups = new ArrayList<>();
            for (Group group : groups) {
                String key = groupKey(group);
                // announced.add returns false for a key already told, which skips it in
                // incremental mode; a full render tells every group and still records its key.
                if (incremental && !announced.add(key)) {
                    continue;
                }
                if (!incremental) announced.add(key);
                newGroups.add(group);
            }
            if (!newGroups.isEmpty()) {
                int top = Math.min(5, newGroups.size());
                StringBuilder positions = new StringBuilder();
                for (int i = 0; i < top; i++) {
                    Group group = newGroups.get(i);
                    if (i > 0) positions.append("  ");
                    positions.append(group.type()).append(" (")
                            .append((int) group.bounds().getCenter().x).append(". ")
                            .append((int) group.bounds().getCenter().y).append(". ")
                            .append((int) group.bounds().getCenter().z).append(')');
                }
                send("message.blocksearch.structure_found_multi", newGroups.size(), positions.toString());
                if (newGroups.size() > top) {
                    send("message.blocksearch.structure_more", newGroups.size() - top);
                }
            }
        } else if (!incremental) {
            // The count is of all groups, not only the ones drawn.
            send("message.blocksearch.structure_ok", groups.size(), targetId);
        }
    }

    /**
     * Repeatedly joins the first pair of boxes that come within epsilon of each other into their
     * union and starts over, until no pair joins; a joined box can reach others, hence the
     * restart. Example: boxes spanning x 0–10 and 12–20 with epsilon 4 join into 0–20.
     */
    private static List<AABB> mergeAdjacentBoxes(List<AABB> boxes, double epsilon) {
        List<AABB> result = new ArrayList<>(boxes);
        boolean changed = true;
        while (changed) {
            changed = false;
            outer:
            for (int i = 0; i < result.size(); i++) {
                for (int j = i + 1; j < result.size(); j++) {
                    AABB a = result.get(i);
                    AABB b = result.get(j);
                    if (intersectsWithGap(a, b, epsilon)) {
                        result.set(i, a.minmax(b));
                        result.remove(j);
                        changed = true;
                        break outer;
                    }
                }
            }
        }
        return result;
    }

    /**
     * AABB.intersects is strict, so a gap of exactly the margin does not count: x 0–10 and 14–20
     * with gap 4 stay apart.
     */
    private static boolean intersectsWithGap(AABB a, AABB b, double gap) {
        return a.intersects(b.minX - gap, b.minY - gap, b.minZ - gap,
                b.maxX + gap, b.maxY + gap, b.maxZ + gap);
    }

    /**
     * Names a group by type and its first piece's chunk, e.g. "village@12,-3"; the first piece
     * follows detection order, so the key holds while that piece stays first.
     */
    private static String groupKey(Group group) {
        Detection first = group.pieces().get(0);
        return group.type() + "@" + (first.pos().getX() >> 4) + "," + (first.pos().getZ() >> 4);
    }

    /**
     * Uses BlockPos.ZERO when there is no player.
     */
    private static BlockPos playerCenter() {
        Minecraft mc = Minecraft.getInstance();
        return mc.player == null ? BlockPos.ZERO : mc.player.blockPosition();
    }

    /**
     * Greedy single pass: each detection joins the first group of its type that it can connect to,
     * that holds fewer than 512 pieces and whose bounds would stay within the type's spans;
     * otherwise it starts a new group. Groups are not merged with each other afterwards, so the
     * result depends on detection order.
     */
    private static void mergeGroups() {
        groups.clear();
        for (Detection detection : detections) {
            boolean merged = false;
            for (Group group : groups) {
                if (!group.type().equals(detection.type()) || !couldConnect(detection, group)
                        || group.pieces().size() >= 512
                        || !canCombineBounds(detection.type(), group.bounds(), detection.bounds())) {
                    continue;
                }
                List<Detection> pieces = new ArrayList<>(group.pieces());
                pieces.add(detection);
                AABB bounds = group.bounds().minmax(detection.bounds());
                int index = groups.indexOf(group);
                // Group is an immutable record, so a grown copy takes its place.
                groups.set(index, new Group(group.type(), bounds, List.copyOf(pieces)));
                merged = true;
                break;
            }
            if (!merged) {
                groups.add(new Group(detection.type(), detection.bounds(), List.of(detection)));
            }
        }
    }

    /**
     * Buried treasure and monster rooms join only detections at the same position as the group's
     * first piece, e.g. two orientations matching one chest; other types use nearBounds.
     */
    private static boolean couldConnect(Detection detection, Group group) {
        if (detection.type().equals("buried_treasure") || detection.type().equals("monster_room")) {
            return detection.pos().equals(group.pieces().get(0).pos());
        }
        return nearBounds(detection.type(), detection.bounds(), group.bounds());
    }

    /**
     * Whether a detection lies close enough to a group. Mineshafts and compact types expand the
     * group box by the gaps on each axis; others compare the horizontal distance between the boxes
     * with horizontalGap and the vertical gap with verticalGap. Example for villages (48):
     * horizontal gaps 30 and 40 give 50, too far; 30 and 30 give about 42.4, near.
     */
    private static boolean nearBounds(String type, AABB value, AABB structure) {
        Grouping grouping = grouping(type);
        if (grouping == MINE || grouping == COMPACT) {
            return value.intersects(structure.minX - grouping.horizontalGap,
                    structure.minY - grouping.verticalGap,
                    structure.minZ - grouping.horizontalGap,
                    structure.maxX + grouping.horizontalGap,
                    structure.maxY + grouping.verticalGap,
                    structure.maxZ + grouping.horizontalGap);
        }
        double dx = axisGap(value.minX, value.maxX, structure.minX, structure.maxX);
        double dz = axisGap(value.minZ, value.maxZ, structure.minZ, structure.maxZ);
        double dy = axisGap(value.minY, value.maxY, structure.minY, structure.maxY);
        return dx * dx + dz * dz <= grouping.horizontalGap * grouping.horizontalGap && dy <= grouping.verticalGap;
    }

    /**
     * Distance between two intervals along one axis, 0 when they overlap or touch, e.g. 0–10 and
     * 15–20 give 5.
     */
    private static double axisGap(double minimum, double maximum, double otherMinimum, double otherMaximum) {
        if (maximum < otherMinimum) return otherMinimum - maximum;
        if (otherMaximum < minimum) return minimum - otherMaximum;
        return 0;
    }

    /**
     * Whether the union of two boxes stays within the type's horizontal and vertical spans;
     * mineshaft spans are infinite, so they always pass.
     */
    private static boolean canCombineBounds(String type, AABB first, AABB second) {
        Grouping grouping = grouping(type);
        AABB bounds = first.minmax(second);
        return bounds.maxX - bounds.minX <= grouping.horizontalSpan
                && bounds.maxZ - bounds.minZ <= grouping.horizontalSpan
                && bounds.maxY - bounds.minY <= grouping.verticalSpan;
    }

    /**
     * Per-type grouping limits in blocks: horizontalGap, verticalGap, horizontalSpan,
     * verticalSpan.
     */
    private static final Grouping COMPACT = new Grouping(4, 4, 96, 96);
    private static final Grouping CITY = new Grouping(112, 24, 256, 64);
    private static final Grouping FORTRESS = new Grouping(96, 32, 320, 128);
    private static final Grouping BASTION = new Grouping(32, 24, 192, 160);
    private static final Grouping END_CITY = new Grouping(48, 48, 384, 256);
    private static final Grouping VILLAGE = new Grouping(48, 24, 256, 160);
    private static final Grouping MANSION = new Grouping(24, 16, 128, 96);
    private static final Grouping MONUMENT = new Grouping(24, 16, 80, 64);
    private static final Grouping STRONGHOLD = new Grouping(48, 24, 256, 160);
    private static final Grouping TRAIL_RUINS = new Grouping(24, 16, 192, 128);
    private static final Grouping TRIAL_CHAMBERS = new Grouping(32, 24, 256, 128);
    private static final Grouping OCEAN_RUINS = new Grouping(32, 16, 64, 64);
    private static final Grouping OUTPOST = new Grouping(24, 12, 192, 64);
    private static final Grouping IGLOO = new Grouping(4, 48, 32, 80);
    private static final Grouping MINE = new Grouping(16, 8, Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY);

    /**
     * Types not listed, such as buried treasure, monster rooms, pyramids and fossils, use COMPACT.
     */
    private static Grouping grouping(String type) {
        return switch (type) {
            case "ancient_city" -> CITY;
            case "fortress" -> FORTRESS;
            case "bastion_remnant" -> BASTION;
            case "end_city" -> END_CITY;
            case "village" -> VILLAGE;
            case "mansion" -> MANSION;
            case "monument" -> MONUMENT;
            case "stronghold" -> STRONGHOLD;
            case "trail_ruins" -> TRAIL_RUINS;
            case "trial_chambers" -> TRIAL_CHAMBERS;
            case "ocean_ruin" -> OCEAN_RUINS;
            case "pillager_outpost" -> OUTPOST;
            case "igloo" -> IGLOO;
            case "mineshaft" -> MINE;
            default -> COMPACT;
        };
    }

    /**
     * samples are in discovery order; transforms holds, per orientation, the rotated x and z of
     * every sample at the same index.
     */
    private record CompiledPattern(StructureFinderCatalog.Pattern source, List<Sample> samples, List<Transform> transforms) {
    }

    /**
     * x, y, z are offsets from the pattern origin; acceptedBlocks always holds block itself.
     */
    private record Sample(int x, int y, int z, Block block, List<Block> acceptedBlocks, boolean villageAnchor) {
    }

    private record Transform(int[] x, int[] z) {
    }

    /**
     * sampleIndex is the trigger sample within pattern.samples; required is how many samples, the
     * trigger included, must match.
     */
    private record Anchor(CompiledPattern pattern, int sampleIndex, int required) {
    }

    private record Grouping(double horizontalGap, double verticalGap, double horizontalSpan, double verticalSpan) {
    }

    private record Group(String type, AABB bounds, List<Detection> pieces) {
    }

    private record Entry(AABB box, String id, float[] color) {
    }

    /**
     * similarity is the matched share in percent; pos is the origin, or the catalog anchor for
     * treasure, monster rooms and pyramids.
     */
    private record Detection(String type, BlockPos pos, AABB bounds, int similarity) {
    }

    /**
     * Tries every anchor and orientation for one trigger block at (x, y, z), one sample per step,
     * so matching state lives in fields between steps. For each placement it fixes the origin,
     * counts matches and misses, gives up once misses exceed what the required count allows, and
     * adds a Detection to out when all samples are checked.
     */
    private static final class Candidate {
        final List<Anchor> possible;
        final Block trigger;
        final int x;
        final int y;
        final int z;
        final List<Detection> out;
        int anchorIndex;
        int transform;
        int sampleIndex;
        int matched;
        int mismatched;
        int mossSamples;
        int originX;
        int originY;
        int originZ;
        boolean started;

        Candidate(List<Anchor> possible, Block trigger, int x, int y, int z, List<Detection> out) {
            this.possible = possible;
            this.trigger = trigger;
            this.x = x;
            this.y = y;
            this.z = z;
            this.out = out;
        }

        boolean step(SnapshotLookup lookup) {
            if (anchorIndex >= possible.size()) {
                return true;
            }
            // Before each placement the trigger is read back through the lookup; a different block
            // ends every remaining try.
            if (!started && lookup.blockAt(x, y, z) != trigger) {
                return true;
            }
            Anchor anchor = possible.get(anchorIndex);
            List<Sample> samples = anchor.pattern.samples;
            boolean buriedTreasure = anchor.pattern.source.type().equals("buried_treasure");
            boolean monsterRoom = anchor.pattern.source.type().equals("monster_room");
            boolean desertPyramid = anchor.pattern.source.type().equals("desert_pyramid");
            // Buried treasure is matched only at local x = 9, z = 9 of a chunk; elsewhere this
            // orientation is skipped.
            if (buriedTreasure && ((x & 15) != 9 || (z & 15) != 9)) {
                nextTransform();
                return false;
            }

            Transform mapping = anchor.pattern.transforms.get(transform);
            if (!started) {
                // Pyramids must also pass StructureFinderDesertPyramid's own check at the trigger.
                if (desertPyramid && !StructureFinderDesertPyramid.matches(lookup, x, y, z)) {
                    nextTransform();
                    return false;
                }
                Sample anchorSample = samples.get(anchor.sampleIndex);
                // Solves the origin that puts the rotated anchor sample on the trigger. Example:
                // rotated offset (3, 2, −5) and trigger (100, 64, 200) give origin (97, 62, 205);
                // the anchor counts as the first match.
                originX = x - mapping.x[anchor.sampleIndex];
                originY = y - anchorSample.y;
                originZ = z - mapping.z[anchor.sampleIndex];
                matched = 1;
                started = true;
            }

            // The anchor itself needs no check.
            if (sampleIndex == anchor.sampleIndex) {
                sampleIndex++;
                return false;
            }

            Sample sample = samples.get(sampleIndex);
            Block current = lookup.blockAt(originX + mapping.x[sampleIndex], originY + sample.y,
                    originZ + mapping.z[sampleIndex]);
            boolean ok = sample.acceptedBlocks.contains(current);
            // If a sample earlier in the list, itself an anchor, also matches, this placement is
            // left to that earlier anchor's candidate so it is reported once; for fossils only an
            // exact block counts, as only exact blocks index them.
            if (sampleIndex < anchor.sampleIndex && ok && (!anchor.pattern.source.type().equals("fossil")
                    || current == sample.block)) {
                nextTransform();
                return false;
            }

            if (ok) {
                matched++;
                if (monsterRoom && current == Blocks.MOSSY_COBBLESTONE) {
                    mossSamples++;
                }
            } else {
                mismatched++;
            }
            sampleIndex++;
            // The anchor sample is passed over here as well, so an anchor that is the last sample (a
            // fossil's, say) ends the placement below instead of being read past the list's end.
            if (sampleIndex == anchor.sampleIndex) {
                sampleIndex++;
            }
            // Treasure needs every sample. Example: 20 samples with required 15 allow 5 misses;
            // the sixth ends the placement.
            int required = buriedTreasure ? samples.size() : anchor.required;
            if (mismatched > samples.size() - required) {
                nextTransform();
                return false;
            }
            if (sampleIndex == samples.size()) {
                // Monster rooms count only with at least one mossy cobblestone; similarity rounds
                // matched ÷ samples, e.g. 18 of 20 gives 90.
                if (!monsterRoom || mossSamples > 0) {
                    Detection detection = createDetection(anchor.pattern, originX, originY, originZ,
                            transform, (int) Math.round(matched * 100.0 / samples.size()));
                    out.add(detection);
                }
                nextTransform();
            }
            return false;
        }

        /**
         * Resets the counters and moves to the next orientation, wrapping to the next anchor after
         * the last.
         */
        private void nextTransform() {
            mossSamples = 0;
            mismatched = 0;
            matched = 0;
            sampleIndex = 0;
            started = false;
            if (++transform == possible.get(anchorIndex).pattern.transforms.size()) {
                transform = 0;
                anchorIndex++;
            }
        }
    }

    private static String dedupeKey(Detection detection) {
        BlockPos pos = detection.pos();
        return detection.type() + "@" + (pos.getX() >> 2) + "," + (pos.getY() >> 2) + "," + (pos.getZ() >> 2);
    }

    /**
     * Builds the box by rotating the footprint's corners and taking their extremes; height is
     * sizeY from the origin. Example: a footprint 5 by 3 (x by z) under transform 1 gives corner x
     * of 0, 0, −2, −2 and z of 0, 4, 0, 4, so the box spans origin − 2 to origin + 1 in x and
     * origin to origin + 5 in z.
     */
    private static Detection createDetection(CompiledPattern entry, int originX, int originY, int originZ,
                                             int transform, int similarity) {
        StructureFinderCatalog.Pattern pattern = entry.source;
        int maxX = pattern.sizeX() - 1;
        int maxZ = pattern.sizeZ() - 1;
        int[] cornerX = new int[4];
        cornerX[1] = rotateX(maxX, 0, transform);
        cornerX[2] = rotateX(0, maxZ, transform);
        cornerX[3] = rotateX(maxX, maxZ, transform);
        int[] cornerZ = new int[4];
        cornerZ[1] = rotateZ(maxX, 0, transform);
        cornerZ[2] = rotateZ(0, maxZ, transform);
        cornerZ[3] = rotateZ(maxX, maxZ, transform);

        int minimumX = 0, minimumZ = 0, maximumX = 0, maximumZ = 0;
        for (int i = 0; i < 4; i++) {
            minimumX = Math.min(minimumX, cornerX[i]);
            maximumX = Math.max(maximumX, cornerX[i]);
            minimumZ = Math.min(minimumZ, cornerZ[i]);
            maximumZ = Math.max(maximumZ, cornerZ[i]);
        }

        AABB box = new AABB(originX + minimumX, originY, originZ + minimumZ,
                originX + maximumX + 1, originY + pattern.sizeY(), originZ + maximumZ + 1);
        BlockPos pos = pattern.type().equals("buried_treasure") || pattern.type().equals("monster_room")
                || pattern.type().equals("desert_pyramid")
                ? new BlockPos(originX + rotateX(pattern.anchor().x(), pattern.anchor().z(), transform),
                originY + pattern.anchor().y(),
                originZ + rotateZ(pattern.anchor().x(), pattern.anchor().z(), transform))
                : new BlockPos(originX, originY, originZ);
        return new Detection(pattern.type(), pos, box, similarity);
    }

    /**
     * Orientations 0 to 3 turn (x, z) by quarter turns; 4 to 7 negate x first, mirroring. rotateX
     * and rotateZ must share a transform, e.g. transform 1 maps (x, z) to (−z, x) and transform 5
     * to (−z, −x).
     */
    static int rotateX(int x, int z, int transform) {
        if (transform >= 4) {
            x = -x;
        }
        return switch (transform & 3) {
            case 1 -> -z;
            case 2 -> -x;
            case 3 -> z;
            default -> x;
        };
    }

    static int rotateZ(int x, int z, int transform) {
        if (transform >= 4) {
            x = -x;
        }
        return switch (transform & 3) {
            case 1 -> x;
            case 2 -> -z;
            case 3 -> -x;
            default -> z;
        };
    }

    /**
     * Squared horizontal distance from box centre to the position; height is ignored.
     */
    private static double distSq(AABB box, BlockPos pos) {
        Vec3 center = box.getCenter();
        double x = center.x - pos.getX();
        double z = center.z - pos.getZ();
        return x * x + z * z;
    }

    /**
     * A null id becomes an empty string.
     */
    private static String normId(String id) {
        if (id == null) return "";
        String normalized = id.toLowerCase(Locale.ROOT);
        int colon = normalized.indexOf(':');
        return colon >= 0 ? normalized.substring(colon + 1) : normalized;
    }

    /**
     * Sends a translatable chat line to the local player; does nothing without one.
     */
    private static void send(String key, Object... arguments) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null) {
            mc.player.sendSystemMessage(Component.translatable(key, arguments));
        }
    }
}
