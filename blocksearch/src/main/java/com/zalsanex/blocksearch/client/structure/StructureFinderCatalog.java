/*
 * Builds, once and off the game thread, the list of structure patterns a scanner matches against:
 * each pattern holds the non-skipped blocks of one template, the template's size and an anchor
 * block. patternsFuture starts load on its own daemon thread and caches the future. load finds
 * where the game's classes live, reads every .nbt under data/minecraft/structure/ from that folder
 * or jar, and passes each one to add, which parses it into a Pattern. The hand-built desert
 * pyramid is always appended last. The three public id helpers work on block id strings alone; the
 * cached future is the only shared state, guarded by the class lock.
 */
package com.zalsanex.blocksearch.client.structure;

import com.zalsanex.blocksearch.BlockSearch;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/**
 * Structure fingerprints for StructureScannerMP: every structure template shipped with the game,
 * plus the desert pyramid, which the game builds in code.
 */
public final class StructureFinderCatalog {
    /**
     * A block of a pattern at (x, y, z) from the template's corner, e.g. "minecraft:oak_planks".
     */
    public record Sample(int x, int y, int z, String blockId) {
    }

    /**
     * type is the structure name the scanner and the commands use ("village", "bastion_remnant");
     * template is the path below structure/ ("village/plains/houses/plains_small_house_1").
     */
    public record Pattern(String type, String template, int sizeX, int sizeY, int sizeZ,
                          List<Sample> samples, Sample anchor) {
    }

    /**
     * Serves both as the jar entry prefix and as the folder under a classes directory; with its
     * trailing slash, stripping it turns "data/minecraft/structure/bastion/x.nbt" into
     * "bastion/x.nbt".
     */
    private static final String ROOT = "data/minecraft/structure/";
    /**
     * Compared against palette names after add has given bare names the "minecraft:" namespace; a
     * template made only of these blocks yields no Pattern at all.
     */
    private static final Set<String> SKIPPED = Set.of("minecraft:air", "minecraft:cave_air",
            "minecraft:structure_void", "minecraft:jigsaw");
    /**
     * Template folders whose structure goes by another name in the scanner and the suggestions.
     * Villages stay "village": the scanner matches village_plains by the template path.
     */
    private static final Map<String, String> TYPE_NAMES = Map.of(
            "bastion", "bastion_remnant",
            "woodland_mansion", "mansion",
            "nether_fossils", "nether_fossil",
            "underwater_ruin", "ocean_ruin");

    /**
     * Set once under the class lock and never reset, so every caller shares one load. Because load
     * catches any Exception, a failed read still completes the future normally, with the pyramid
     * as the only pattern.
     */
    private static CompletableFuture<List<Pattern>> patterns;

    private StructureFinderCatalog() {
    }

    /**
     * Starts the load on the first call, on its own daemon thread; every call returns that future.
     */
    public static synchronized CompletableFuture<List<Pattern>> patternsFuture() {
        // The check and the assignment both run inside the synchronized method, so two first
        // callers cannot start two loads.
        if (patterns == null) {
            // This executor makes a new thread for each task it is given; only one task is ever
            // submitted, so exactly one thread is made. As a daemon thread it does not hold the
            // JVM open at exit.
            patterns = CompletableFuture.supplyAsync(StructureFinderCatalog::load, task -> {
                Thread thread = new Thread(task, "blocksearch-structure-catalog");
                thread.setDaemon(true);
                thread.start();
            });
        }
        return patterns;
    }

    /**
     * The id itself plus, for villages and ruins, the mossy and cracked forms (and the suspicious
     * sand and gravel of archaeology) that the game's processors put in its place, where such
     * blocks exist. Example: "minecraft:cobblestone" in a village also accepts mossy_cobblestone.
     */
    public static Iterable<String> acceptedBlockIds(String type, String blockId) {
        // A mutable list, so aged forms can be appended after it; the id itself always comes
        // first.
        List<String> ids = new ArrayList<>(List.of(blockId));
        Identifier id = Identifier.tryParse(blockId);
        // An unparsable id, or any type other than village or one containing "ruin" (ocean_ruin,
        // trail_ruins), gets only the id itself.
        if (id == null || !(type.equals("village") || type.contains("ruin"))) return ids;
        for (String prefix : new String[]{"mossy_", "cracked_", "suspicious_"}) {
            // Keeps the namespace and prefixes the path, so "minecraft:stone_bricks" tries
            // mossy_stone_bricks, cracked_stone_bricks and suspicious_stone_bricks; only
            // registered ids are added.
            Identifier aged = Identifier.fromNamespaceAndPath(id.getNamespace(), prefix + id.getPath());
            if (BuiltInRegistries.BLOCK.containsKey(aged)) ids.add(aged.toString());
        }
        return ids;
    }

    /**
     * House building blocks: planks, logs, cobblestone, bricks, terracotta, sandstone, their stairs
     * and slabs, glass. Terrain, plants and water are not. Example: "minecraft:oak_log" is,
     * "minecraft:dirt" is not.
     */
    public static boolean isVillageAnchor(String blockId) {
        // Tests only the path, so the namespace never matters; the substring tests also catch
        // compounds, e.g. "mud_bricks" via "brick" and "glass_pane" via "glass".
        String path = path(blockId);
        return path.endsWith("_planks") || path.endsWith("_log") || path.endsWith("_wood")
                || path.contains("cobblestone") || path.contains("brick") || path.contains("terracotta")
                || path.contains("sandstone") || path.endsWith("_stairs") || path.endsWith("_slab")
                || path.contains("glass");
    }

    /**
     * Trail ruins' own blocks: terracotta, bricks and mud bricks, suspicious sand and gravel.
     */
    public static boolean isTrailRuinsAnchor(String blockId) {
        // Substring tests: "blue_glazed_terracotta" matches, and "suspicious_" must be a prefix.
        String path = path(blockId);
        return path.contains("terracotta") || path.contains("brick") || path.startsWith("suspicious_");
    }

    /**
     * With no colon, indexOf returns -1 and substring(0) returns the whole string, so "stone"
     * stays "stone".
     */
    private static String path(String blockId) {
        // Example: "minecraft:mud_bricks" gives "mud_bricks".
        return blockId.substring(blockId.indexOf(':') + 1);
    }

    /**
     * Runs on the catalog thread. A template that can't be read is logged and skipped; the built-in
     * desert pyramid is always there.
     */
    private static List<Pattern> load() {
        List<Pattern> out = new ArrayList<>();
        try {
            // Where the game's classes come from: its jar, or its classes folder.
            Path game = Path.of(Minecraft.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            if (Files.isDirectory(game)) {
                // A classes folder: walk data/minecraft/structure/ under it.
                Path dir = game.resolve(ROOT);
                List<Path> files = List.of();
                if (Files.isDirectory(dir)) {
                    try (Stream<Path> walk = Files.walk(dir)) {
                        // Sorted so templates come in a fixed path order whatever order the file
                        // system lists them in; the walk stream is closed before any file is
                        // opened.
                        files = walk.filter(p -> p.toString().endsWith(".nbt")).sorted().toList();
                    }
                }
                for (Path file : files) {
                    try (InputStream in = Files.newInputStream(file)) {
                        // Backslashes become slashes, so template names and add's folder split
                        // look the same on Windows as they do in a jar.
                        add(out, dir.relativize(file).toString().replace('\\', '/'), in);
                    }
                }
            } else {
                // A jar: read every entry under data/minecraft/structure/.
                try (ZipFile jar = new ZipFile(game.toFile())) {
                    // Entries are taken in the jar's own order and are not sorted, unlike the
                    // folder branch.
                    for (ZipEntry entry : Collections.list(jar.entries())) {
                        String name = entry.getName();
                        // Skips directory entries and every file outside the structure folder or
                        // without the .nbt ending.
                        if (!name.startsWith(ROOT) || !name.endsWith(".nbt")) continue;
                        try (InputStream in = jar.getInputStream(entry)) {
                            add(out, name.substring(ROOT.length()), in);
                        }
                    }
                }
            }
        } catch (Exception error) {
            // add catches its own errors, so what arrives here comes from locating, walking,
            // opening or closing. It stops any further templates from being read, but keeps the
            // patterns already added.
            BlockSearch.LOGGER.error("[blocksearch] structure templates could not be read", error);
        }
        // Appended after all templates, so it is always the last pattern, even when reading
        // failed.
        out.add(desertPyramid());
        BlockSearch.LOGGER.info("[blocksearch] structure catalog: {} patterns", out.size());
        return List.copyOf(out);
    }

    /**
     * Reads one template (gzipped NBT: size, palette[].Name, blocks[].pos and .state). Air,
     * cave_air, structure_void and jigsaw blocks are left out; the first other block is the anchor.
     */
    private static void add(List<Pattern> out, String relative, InputStream in) {
        try {
            // Expects the gzip framing of template files; a stream that is not gzip or is cut
            // short throws, and the catch below skips only this template.
            CompoundTag nbt = NbtIo.readCompressed(in);
            // Both callers pass names ending in ".nbt", so this cut gives "bastion/units/air_base"
            // from "bastion/units/air_base.nbt".
            String template = relative.substring(0, relative.length() - ".nbt".length());
            // Example: "bastion/units/air_base" has the folder "bastion" and the type "bastion_remnant".
            String folder = template.contains("/") ? template.substring(0, template.indexOf('/')) : template;
            // Only the first path segment decides the type; a folder missing from TYPE_NAMES keeps
            // its own name, so "igloo/top" becomes type "igloo".
            String type = TYPE_NAMES.getOrDefault(folder, folder);
            // Templates with several palettes (shipwrecks) are read with their first one.
            ListTag palette = nbt.getList("palette").orElse(null);
            if (palette == null) {
                ListTag palettes = nbt.getListOrEmpty("palettes");
                // Only a list-typed first entry is used. With no palette of either kind, the
                // palette is empty, every block's state index is out of range, and the template
                // yields no samples.
                palette = palettes.size() > 0 && palettes.get(0) instanceof ListTag first ? first : new ListTag();
            }
            List<String> names = new ArrayList<>();
            for (int i = 0; i < palette.size(); i++) {
                // An entry without a Name counts as air, so SKIPPED drops its blocks.
                String name = palette.getCompound(i).flatMap(c -> c.getString("Name")).orElse("minecraft:air");
                // Bare names get the minecraft namespace so they compare equal with SKIPPED and
                // with registry ids.
                names.add(name.contains(":") ? name : "minecraft:" + name);
            }
            List<Sample> samples = new ArrayList<>();
            for (Tag tag : nbt.getListOrEmpty("blocks")) {
                if (!(tag instanceof CompoundTag block)) continue;
                // A missing state becomes -1, which the range check below drops, along with
                // indexes past the palette's end.
                int state = block.getInt("state").orElse(-1);
                if (state < 0 || state >= names.size() || SKIPPED.contains(names.get(state))) continue;
                ListTag pos = block.getListOrEmpty("pos");
                // A missing coordinate reads as 0.
                samples.add(new Sample(pos.getInt(0).orElse(0), pos.getInt(1).orElse(0), pos.getInt(2).orElse(0),
                        names.get(state)));
            }
            // A template with every block skipped is not added; this also keeps samples.get(0)
            // below from failing.
            if (samples.isEmpty()) return;
            ListTag size = nbt.getListOrEmpty("size");
            // The anchor is the first kept block in the file's own blocks order, not the block
            // nearest any corner.
            out.add(new Pattern(type, template, size.getInt(0).orElse(0), size.getInt(1).orElse(0),
                    size.getInt(2).orElse(0), List.copyOf(samples), samples.get(0)));
        } catch (Exception error) {
            // Only this template is dropped; load goes on with the next one.
            BlockSearch.LOGGER.warn("[blocksearch] skipped structure template " + relative, error);
        }
    }

    /**
     * Exactly the blocks StructureFinderDesertPyramid checks, around the centre TNT at (10, 0, 10)
     * of the 21 x 21 footprint; the blue terracotta 13 above it makes the pattern 14 tall. The
     * centre TNT comes first and is the anchor.
     */
    private static Pattern desertPyramid() {
        // Order matters: the anchor is samples.get(0), so the centre TNT must be added before
        // anything else.
        List<Sample> samples = new ArrayList<>();
        samples.add(sample(10, 0, 10, Blocks.TNT));
        // The eight TNT around the centre on the same layer: the 3 x 3 grid minus its middle,
        // which is already added.
        for (int dx = -1; dx <= 1; dx++)
            for (int dz = -1; dz <= 1; dz++)
                if (dx != 0 || dz != 0) samples.add(sample(10 + dx, 0, 10 + dz, Blocks.TNT));
        samples.add(sample(10, 1, 10, Blocks.CUT_SANDSTONE));
        samples.add(sample(10, 2, 10, Blocks.STONE_PRESSURE_PLATE));
        samples.add(sample(10, 13, 10, Blocks.DYED_TERRACOTTA.blue()));
        // The four chests two blocks out on x and on z, at y + 2.
        for (int d = -2; d <= 2; d += 4) {
            samples.add(sample(10 + d, 2, 10, Blocks.CHEST));
            samples.add(sample(10, 2, 10 + d, Blocks.CHEST));
        }
        // The corner columns two blocks out diagonally: chiseled, cut, then plain sandstone.
        for (int dx = -2; dx <= 2; dx += 4) {
            for (int dz = -2; dz <= 2; dz += 4) {
                samples.add(sample(10 + dx, 3, 10 + dz, Blocks.CHISELED_SANDSTONE));
                samples.add(sample(10 + dx, 4, 10 + dz, Blocks.CUT_SANDSTONE));
                samples.add(sample(10 + dx, 5, 10 + dz, Blocks.SANDSTONE));
            }
        }
        return new Pattern("desert_pyramid", "desert_pyramid", 21, 14, 21, List.copyOf(samples), samples.get(0));
    }

    private static Sample sample(int x, int y, int z, Block block) {
        // A registered block's key, e.g. "minecraft:tnt" for Blocks.TNT.
        return new Sample(x, y, z, BuiltInRegistries.BLOCK.getKey(block).toString());
    }
}
