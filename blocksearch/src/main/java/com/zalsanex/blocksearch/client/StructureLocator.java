/*
 * Finds structures of the requested ids around the player and keeps a flat list of boxes that
 * render draws. locate normalises the ids, clamps the radius and the structure cap, and resets the
 * search state. It then picks a source: with an embedded server, runScan reads loaded chunks on
 * the server thread and posts its results back to the client thread; otherwise cached Servux data
 * feeds runScanFromServux, or the search goes to StructureScannerMP. While keep mode is on, tick
 * repeats the local scan silently. stop clears the targets, which also makes a server-thread scan
 * that is still pending drop its results.
 */
package com.zalsanex.blocksearch.client;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.gizmos.GizmoStyle;
import net.minecraft.gizmos.Gizmos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Locates structures near the player and renders an AABB box for the main bounds and
 * every piece.
 *
 * <p>Source splits by side:
 * <ul>
 *   <li>Single-player: scan the embedded server's chunks ({@code runScan}) — pieces resolve.</li>
 *   <li>Multiplayer: use Servux structure data when present ({@code runScanFromServux}),
 *       otherwise hand the search to StructureScannerMP.</li>
 * </ul>
 */
public final class StructureLocator {
    /**
     * A resolved structure: main area (for centre-numbering) + every piece box it owns.
     * Pieces take the main entry's id and color.
     */
    private record StructData(Entry main, List<AABB> pieces) {}
    /**
     * One drawable box together with the id and color it is drawn with; piece boxes copy their
     * structure's id and color.
     */
    private record Entry(AABB box, String id, float[] color) {}

    private static final int BROADCAST_MAX_LINES = 5;
    private static final long BROADCAST_INTERVAL_MS = 15_000;
    /**
     * Used for ids given no color and by colorFor for unknown ids; argbFor turns it into
     * 0xFF4CFFE5, because 0.30*255 = 76.5 truncates to 76 and 0.90*255 = 229.5 truncates to 229.
     */
    public static final float[] DEFAULT_COLOR = {0.30f, 1.0f, 0.90f};

    /**
     * Normalised ids of the current search; an empty list means no search, which tick and the
     * runScan callback both check.
     */
    private static List<String> targetIds = List.of();
    private static Map<String, float[]> colorsById = Map.of();
    private static boolean keepMode = false;
    private static boolean broadcast = false;
    /**
     * Set by locate to clamped values: 1..256 chunks, and 1..10000 structures for limit.
     */
    private static int radiusChunks = 8;
    private static int limit = 4096;
    /**
     * Counts tick calls since the last repeat scan.
     */
    private static int ticks = 0;
    /**
     * lastBroadcastMs and onceAnnounced throttle announce; locate resets both, so the first
     * announce of a new search is never held back.
     */
    private static long lastBroadcastMs = 0;
    private static boolean onceAnnounced = false;
    /**
     * The list render draws: the main box of each structure followed by its pieces.
     */
    private static final List<Entry> boxes = new ArrayList<>();

    private StructureLocator() {}

    /** Single-id wrapper (default color). */
    public static void locate(String structureRaw, int chunks, int maxBoxes, boolean keepAlive, boolean runBroadcast) {
        // A single id with an empty color list, so it gets DEFAULT_COLOR; maxBoxes moves to the
        // last parameter.
        locate(List.of(structureRaw), List.of(), chunks, keepAlive, runBroadcast, maxBoxes);
    }

    /** Multi-structure locate with optional per-type color list (ids and colors by index). */
    public static void locate(List<String> rawIds, List<float[]> rawColors, int chunks,
                              boolean keepAlive, boolean runBroadcast, int maxBoxes) {
        List<String> ids = new ArrayList<>();
        Map<String, float[]> colors = new HashMap<>();
        for (int i = 0; i < rawIds.size(); i++) {
            // normId lowercases the id and drops the namespace; a null or empty id is skipped, but
            // the index i still pairs each raw id with its raw color.
            String id = normId(rawIds.get(i));
            if (id.isEmpty()) continue;
            ids.add(id);
            // Ids past the end of the color list reuse its last color: ids a, b, c with two colors
            // give c the second one. A repeated id stays twice in ids and keeps the color of its
            // last occurrence.
            colors.put(id, rawColors.isEmpty() ? DEFAULT_COLOR : rawColors.get(Math.min(i, rawColors.size() - 1)));
        }
        // With no valid id the method returns before touching any field, so a search already
        // running continues unchanged.
        if (ids.isEmpty()) return;

        targetIds = List.copyOf(ids);
        colorsById = colors;
        radiusChunks = Math.max(1, Math.min(chunks, 256));
        limit = Math.max(1, Math.min(maxBoxes, 10_000));
        broadcast = runBroadcast;
        keepMode = keepAlive;
        ticks = 0;
        lastBroadcastMs = 0;
        onceAnnounced = false;

        if (Minecraft.getInstance().getSingleplayerServer() == null) {
            // Multiplayer: prefer Servux data, which replaces any earlier scanner search; otherwise
            // let StructureScannerMP search.
            if (ServuxStructures.hasData()) {
                // The scanner is stopped before Servux results are shown, so its search does not
                // keep running alongside them.
                StructureScannerMP.stop();
                runScanFromServux(false);
            } else StructureScannerMP.locate(ids, chunks, limit, keepAlive, runBroadcast);
        } else {
            runScan(false);
        }
    }

    public static void stopKeep() {
        keepMode = false;
    }

    public static void tick() {
        if (!keepMode || targetIds.isEmpty()) return;
        // A rescan happens on every 40th call; the counter restarts at zero afterwards.
        if (++ticks < 40) return;
        ticks = 0;
        if (Minecraft.getInstance().getSingleplayerServer() == null) {
            // Multiplayer without Servux data does nothing here; the StructureScannerMP search
            // started by locate is not driven from this method.
            if (ServuxStructures.hasData()) runScanFromServux(true);
        } else {
            runScan(true);
        }
    }

    /**
     * Emptying targetIds is what makes a runScan callback that is already queued return without
     * writing boxes.
     */
    public static void stop() {
        boxes.clear();
        targetIds = List.of();
        colorsById = Map.of();
        keepMode = false;
        StructureScannerMP.stop();
    }

    /** Color for a structure id (default when unknown). */
    public static float[] colorFor(String id) {
        float[] c = colorsById.get(normId(id));
        return c != null ? c : DEFAULT_COLOR;
    }

    public static void render() {
        if (boxes.isEmpty()) return;
        Minecraft client = Minecraft.getInstance();
        if (client.level == null) return;

        for (Entry e : boxes) {
            int base = argbFor(e.color());
            // The fill keeps the base RGB but sets alpha 0x30 (48 of 255), so the interior is
            // translucent while the stroke stays opaque.
            int fill = 0x30000000 | (base & 0xFFFFFF);
            Gizmos.cuboid(e.box(), GizmoStyle.strokeAndFill(base, 1.0f, fill));
        }
    }

    /**
     * The keepMode parameter shadows the field: true marks a repeat from tick, and every chat
     * message is then suppressed.
     */
    private static void runScan(boolean keepMode) {
        Minecraft client = Minecraft.getInstance();
        LocalPlayer player = client.player;
        if (player == null) return;

        MinecraftServer server = client.getSingleplayerServer();
        if (server == null) {
            if (!keepMode) send("message.blocksearch.structure_server_only", label());
            return;
        }
        ServerLevel level = server.getLevel(player.level().dimension());
        if (level == null) {
            if (!keepMode) send("message.blocksearch.structure_none", label());
            return;
        }

        Registry<Structure> structureRegistry;
        try {
            // lookupOrThrow throws when the registry is missing, and that case is reported like an
            // empty result.
            structureRegistry = level.registryAccess().lookupOrThrow(Registries.STRUCTURE);
        } catch (Exception e) {
            if (!keepMode) send("message.blocksearch.structure_none", label());
            return;
        }

        // Position and settings are read here on the client thread, so the server task uses this
        // call's values even if locate or stop changes the fields meanwhile.
        BlockPos center = player.blockPosition();
        int ccx = center.getX() >> 4;
        int ccz = center.getZ() >> 4;
        int chunks = radiusChunks;
        int maxBoxes = limit;
        Set<String> targets = new HashSet<>(targetIds);
        Map<String, float[]> colors = colorsById;
        boolean doBroadcast = broadcast;

        server.execute(() -> {
            Set<String> seen = new HashSet<>();
            List<StructData> found = new ArrayList<>();
            for (int dx = -chunks; dx <= chunks; dx++) {
                for (int dz = -chunks; dz <= chunks; dz++) {
                    // With the load flag false, only chunks already present at FULL status are
                    // returned and others come back null, so the scan neither loads nor generates
                    // chunks.
                    ChunkAccess chunk = level.getChunk(ccx + dx, ccz + dz, ChunkStatus.FULL, false);
                    if (chunk == null) continue;
                    Map<Structure, StructureStart> starts = chunk.getAllStarts();
                    for (Map.Entry<Structure, StructureStart> s : starts.entrySet()) {
                        StructureStart start = s.getValue();
                        if (start == null || !start.isValid()) continue;
                        Identifier id = structureRegistry.getKey(s.getKey());
                        // Only the path is compared, so a structure matches regardless of its
                        // namespace.
                        if (id == null || !targets.contains(id.getPath())) continue;

                        String idPath = id.getPath();
                        BoundingBox bb = start.getBoundingBox();
                        // Within one scan, a start is counted once per id and minimum corner, even
                        // if several chunks report it.
                        String key = idPath + "@" + bb.minX() + "," + bb.minY() + "," + bb.minZ();
                        if (!seen.add(key)) continue;

                        // BoundingBox max is inclusive, so adding 1 makes the AABB cover the last
                        // block: blocks 0..15 become 0.0..16.0.
                        Entry main = new Entry(new AABB(bb.minX(), bb.minY(), bb.minZ(),
                            bb.maxX() + 1.0, bb.maxY() + 1.0, bb.maxZ() + 1.0), idPath, colors.getOrDefault(idPath, DEFAULT_COLOR));
                        List<AABB> pieces = new ArrayList<>();
                        for (StructurePiece piece : start.getPieces()) {
                            BoundingBox pb = piece.getBoundingBox();
                            if (pb == null) continue;
                            pieces.add(new AABB(pb.minX(), pb.minY(), pb.minZ(),
                                pb.maxX() + 1.0, pb.maxY() + 1.0, pb.maxZ() + 1.0));
                        }
                        found.add(new StructData(main, pieces));
                    }
                }
            }
            // Sorted nearest first by horizontal distance of the main box centre; the cap counts
            // structures, so the snapshot may hold more than maxBoxes boxes once pieces are added.
            found.sort(Comparator.comparingDouble(s -> distSq(s.main().box(), center)));
            if (found.size() > maxBoxes) found = new ArrayList<>(found.subList(0, maxBoxes));

            List<Entry> snapshot = new ArrayList<>();
            for (StructData e : found) {
                snapshot.add(e.main());
                for (AABB piece : e.pieces()) snapshot.add(new Entry(piece, e.main().id(), e.main().color()));
            }
            final List<StructData> foundFinal = found;
            // boxes is replaced on the client thread, which is also where render reads it.
            client.execute(() -> {
                // A search stopped while this scan was on the server thread stays stopped.
                if (targetIds.isEmpty()) return;
                boxes.clear();
                boxes.addAll(snapshot);
                if (keepMode) return;
                if (foundFinal.isEmpty()) send("message.blocksearch.structure_none", label());
                else if (doBroadcast) announce(foundFinal);
                else send("message.blocksearch.structure_ok", foundFinal.size(), label());
            });
        });
    }

    /**
     * Broadcast up to BROADCAST_MAX_LINES tracked structures with coordinates; the rest are
     * summarised. Re-broadcasts at most once per BROADCAST_INTERVAL_MS.
     */
    private static void announce(List<StructData> found) {
        long now = System.currentTimeMillis();
        // After the first call, a new broadcast goes out only once BROADCAST_INTERVAL_MS has
        // passed since the previous one.
        if (onceAnnounced && now - lastBroadcastMs < BROADCAST_INTERVAL_MS) return;
        onceAnnounced = true;
        lastBroadcastMs = now;

        int shown = Math.min(BROADCAST_MAX_LINES, found.size());
        StringBuilder detail = new StringBuilder();
        for (int i = 0; i < shown; i++) {
            Entry e = found.get(i).main();
            if (i > 0) detail.append("  ");
            detail.append(e.id())
                .append(" (")
                .append((int) e.box().getCenter().x).append(". ")
                .append((int) e.box().getCenter().y).append(". ")
                .append((int) e.box().getCenter().z)
                .append(')');
        }
        send("message.blocksearch.structure_found_multi", found.size(), detail.toString());
        if (found.size() > shown) {
            send("message.blocksearch.structure_more", found.size() - shown);
        }
    }

    /**
     * Multiplayer path: structure data cached from Servux. Marks each type's nearest
     * server-known structures, capped to keep render cost bounded.
     */
    private static void runScanFromServux(boolean keepMode) {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null) return;
        BlockPos center = player.blockPosition();
        List<Entry> mainEntries = new ArrayList<>();
        // boxes is cleared and refilled within this call, so no stopped-search check is needed
        // here, unlike the runScan callback.
        boxes.clear();
        // The structure cap is split evenly across ids: a limit of 4096 over 3 ids gives 1365
        // each, and more ids than the limit still leave 1 per id.
        int maxPerStruct = Math.max(1, limit / Math.max(1, targetIds.size()));
        int total = 0;
        for (String id : targetIds) {
            List<AABB> allBoxes = new ArrayList<>();
            List<AABB> mainBoxes = new ArrayList<>();
            // apply returns how many structures it placed and fills allBoxes with main and piece
            // boxes, and mainBoxes with one main box per structure.
            total += ServuxStructures.apply(id, center, radiusChunks, maxPerStruct, allBoxes, mainBoxes);
            for (AABB b : allBoxes) boxes.add(new Entry(b, id, colorFor(id)));
            for (AABB b : mainBoxes) mainEntries.add(new Entry(b, id, colorFor(id)));
        }
        if (keepMode) return;
        if (total == 0) {
            // Separates "Servux sent structures but none matched" from "no Servux structures at
            // all".
            if (ServuxStructures.hasData()) {
                send("message.blocksearch.structure_none", label());
            } else {
                send("message.blocksearch.structure_servux_none");
            }
        } else {
            if (broadcast) announceMain(mainEntries);
            else send("message.blocksearch.structure_ok", total, label());
        }
    }

    /** Servux path: list main-BB coords. */
    private static void announceMain(List<Entry> entries) {
        // entries are grouped by id in targetIds order, nearest first within each id, so five or
        // more matches for the first id fill every listed line.
        int shown = Math.min(BROADCAST_MAX_LINES, entries.size());
        StringBuilder detail = new StringBuilder();
        for (int i = 0; i < shown; i++) {
            Entry e = entries.get(i);
            if (i > 0) detail.append("  ");
            detail.append(e.id())
                .append(" (")
                .append((int) e.box().getCenter().x).append(". ")
                .append((int) e.box().getCenter().y).append(". ")
                .append((int) e.box().getCenter().z)
                .append(')');
        }
        send("message.blocksearch.structure_found_multi", entries.size(), detail.toString());
        if (entries.size() > shown) {
            send("message.blocksearch.structure_more", entries.size() - shown);
        }
    }

    /**
     * y is ignored, so a buried structure and a surface one at the same x and z are equally near.
     */
    private static double distSq(AABB box, BlockPos p) {
        Vec3 c = box.getCenter();
        double dx = c.x - p.getX();
        double dz = c.z - p.getZ();
        return dx * dx + dz * dz;
    }

    private static String label() {
        return String.join(",", targetIds);
    }

    private static String normId(String raw) {
        if (raw == null) return "";
        String lower = raw.toLowerCase(Locale.ROOT);
        int idx = lower.indexOf(':');
        // "Minecraft:Village_Plains" becomes "village_plains"; a string without a colon is kept
        // whole, lowercased.
        return idx >= 0 ? lower.substring(idx + 1) : lower;
    }

    private static int argb(float[] c) {
        return argbFor(c);
    }

    /** float rgb in [0,1] → opaque ARGB int. */
    public static int argbFor(float[] c) {
        // Values are truncated, not clamped: a channel of 1.2 gives 306, and masking with 0xFF
        // turns that into 50.
        int r = (int) (c[0] * 255) & 0xFF;
        int g = (int) (c[1] * 255) & 0xFF;
        int b = (int) (c[2] * 255) & 0xFF;
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }

    private static void send(String translationKey, Object... args) {
        Minecraft client = Minecraft.getInstance();
        // Without a player the message is dropped.
        if (client.player != null) {
            client.player.sendSystemMessage(Component.translatable(translationKey, args));
        }
    }
}
