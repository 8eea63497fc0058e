package com.zalsanex.blocksearch.command;

import com.zalsanex.blocksearch.BlockSearch;
import com.zalsanex.blocksearch.client.EntityGlow;
import com.zalsanex.blocksearch.client.HighlightRenderer;
import com.zalsanex.blocksearch.client.RegionHighlight;
import com.zalsanex.blocksearch.client.StructureLocator;
import com.zalsanex.blocksearch.search.BlockSearchSearch;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntityType;

/**
 * {@code /hunt} — the client command. The arguments after a branch keyword are read as raw tokens, one
 * per argument node, so options may come in any order and every token gets its own suggestions.
 *
 * <pre>
 * /hunt                          usage
 * /hunt block &lt;id&gt;               search and mark blocks
 *       [and &lt;id&gt;]...             extra ids
 *       [color &lt;c&gt;]...            colour per id, in id order; spare ids take the last
 *       [once]                   search once, then stop
 *       [radius n]               radius of the search, in chunks
 *       [count n]                maximum number of marks
 *       [broadcast]              broadcast the results
 * /hunt crosshair|hand [...]     like block, for the block under the crosshair / in hand
 * /hunt glow &lt;id&gt;|all [and &lt;id&gt;]... [color &lt;c&gt;]... [radius n] [count n] [once] [broadcast]
 * /hunt structure &lt;id&gt; [and &lt;id&gt;]... [color &lt;c&gt;]... [radius n] [once] [broadcast]
 * /hunt raid [color &lt;c&gt;] [once] [broadcast]
 * /hunt region box &lt;x1 y1 z1&gt; [x2 y2 z2] [color &lt;c&gt;]
 * /hunt region sphere &lt;x y z&gt; [radius] [color &lt;c&gt;]
 * /hunt clear [block|glow|structure|raid|region]
 * </pre>
 *
 * Every option except {@code and} and {@code color} may appear at most once. Malformed input is reported
 * when the command is executed.
 */
public final class BlockSearchCommands {

    public static final int MAX_RADIUS = 256;     // chunks
    public static final int MAX_TARGETS = 16;     // cap on "and <id>" entries
    public static final int MAX_REGION_EDGE = 512;
    public static final int MAX_SPHERE_RADIUS = 256;
    public static final int MAX_LIMIT = 10000;    // upper bound for count
    public static final int DEFAULT_LIMIT = 4096; // default cap on marks
    /** Maximum number of tokens after a branch keyword. */
    public static final int TAIL_TOKENS = 32;
    private BlockSearchCommands() {}

    public static void register(CommandDispatcher<FabricClientCommandSource> dispatcher) {
        BlockSearch.LOGGER.info("[blocksearch] registering client command /hunt");

        // The tails of the id branches are chains of single-token arguments, each parsed and suggested
        // on its own (see HuntArgsArgument.suggest).
        dispatcher.register(ClientCommands.literal("hunt")
                .executes(ctx -> usage("message.blocksearch.usage"))
                .then(ClientCommands.literal("block").then(tail(Category.BLOCK, 0, a -> runBlocks(a, false, false))))
                .then(ClientCommands.literal("crosshair").executes(ctx -> runBlocks(emptyArgs(Category.TARGET), true, true))
                        .then(tail(Category.TARGET, 0, a -> runBlocks(a, true, true))))
                .then(ClientCommands.literal("hand").executes(ctx -> runBlocks(emptyArgs(Category.TARGET), true, false))
                        .then(tail(Category.TARGET, 0, a -> runBlocks(a, true, false))))
                .then(ClientCommands.literal("glow").then(tail(Category.ENTITY, 0, a -> runGlow(a))))
                .then(ClientCommands.literal("structure").then(tail(Category.STRUCTURE, 0, a -> runStructure(a))))
                .then(ClientCommands.literal("raid").executes(ctx -> runRaid(emptyArgs(Category.RAID)))
                        .then(tail(Category.RAID, 0, a -> runRaid(a))))
                .then(ClientCommands.literal("region").executes(ctx -> usage("message.blocksearch.usage_region"))
                        .then(ClientCommands.literal("box").executes(ctx -> usage("message.blocksearch.usage_region"))
                                .then(ClientCommands.argument("x1", CoordArgument.X)
                                        .then(ClientCommands.argument("y1", CoordArgument.Y)
                                                .then(ClientCommands.argument("z1", CoordArgument.Z)
                                                        .executes(ctx -> regionBox(ctx, false, false))
                                                        .then(ClientCommands.argument("x2", CoordArgument.X)
                                                                .then(ClientCommands.argument("y2", CoordArgument.Y)
                                                                        .then(ClientCommands.argument("z2", CoordArgument.Z)
                                                                                .executes(ctx -> regionBox(ctx, true, false))
                                                                                .then(ClientCommands.literal("color")
                                                                                        .then(ClientCommands.argument("color", StringArgumentType.word())
                                                                                                .suggests((c, b) -> suggestColors(b))
                                                                                                .executes(ctx -> regionBox(ctx, true, true)))))))
                                                        .then(ClientCommands.literal("color")
                                                                .then(ClientCommands.argument("color", StringArgumentType.word())
                                                                        .suggests((c, b) -> suggestColors(b))
                                                                        .executes(ctx -> regionBox(ctx, false, true))))))))
                        .then(ClientCommands.literal("sphere").executes(ctx -> usage("message.blocksearch.usage_region"))
                                .then(ClientCommands.argument("x", CoordArgument.X)
                                        .then(ClientCommands.argument("y", CoordArgument.Y)
                                                .then(ClientCommands.argument("z", CoordArgument.Z)
                                                        .executes(ctx -> regionSphere(ctx, false, false))
                                                        .then(ClientCommands.argument("radius", IntegerArgumentType.integer(0, Integer.MAX_VALUE))
                                                                .executes(ctx -> regionSphere(ctx, true, false))
                                                                .then(ClientCommands.literal("color")
                                                                        .then(ClientCommands.argument("color", StringArgumentType.word())
                                                                                .suggests((c, b) -> suggestColors(b))
                                                                                .executes(ctx -> regionSphere(ctx, true, true)))))
                                                        .then(ClientCommands.literal("color")
                                                                .then(ClientCommands.argument("color", StringArgumentType.word())
                                                                        .suggests((c, b) -> suggestColors(b))
                                                                        .executes(ctx -> regionSphere(ctx, false, true)))))))))
                .then(ClientCommands.literal("clear")
                        .executes(ctx -> clear(Category.CLEAR))
                        .then(ClientCommands.literal("block").executes(ctx -> clear(Category.BLOCK)))
                        .then(ClientCommands.literal("glow").executes(ctx -> clear(Category.ENTITY)))
                        .then(ClientCommands.literal("structure").executes(ctx -> clear(Category.STRUCTURE)))
                        .then(ClientCommands.literal("raid").executes(ctx -> clear(Category.RAID)))
                        .then(ClientCommands.literal("region").executes(ctx -> clearRegion())))
        );
        BlockSearch.LOGGER.info("[blocksearch] client command /hunt registered");
    }

    private static HuntArgs emptyArgs(Category cat) { HuntArgs a = new HuntArgs(); a.category = cat; return a; }

    // ---- tail chain: each token is its own executable argument so the command line takes any number
    // of tokens in any order, and each one brings its own suggestions (see HuntArgsArgument.suggest). ----

    private static RequiredArgumentBuilder<FabricClientCommandSource, String> tail(Category cat, int depth, TailRunner run) {
        RequiredArgumentBuilder<FabricClientCommandSource, String> node = ClientCommands.argument("t" + depth, TokenArgument.INSTANCE)
                .suggests((ctx, b) -> HuntArgsArgument.suggest(cat, b))
                .executes(ctx -> executeTail(cat, tokensOf(ctx), run));
        if (depth + 1 < TAIL_TOKENS) node.then(tail(cat, depth + 1, run));
        return node;
    }

    private static List<String> tokensOf(CommandContext<FabricClientCommandSource> ctx) {
        List<String> tokens = new ArrayList<>();
        for (int i = 0; i < TAIL_TOKENS; i++) {
            try { tokens.add(ctx.getArgument("t" + i, String.class)); }
            catch (IllegalArgumentException absent) { break; }
        }
        return tokens;
    }

    private static int executeTail(Category cat, List<String> tokens, TailRunner run) throws CommandSyntaxException {
        HuntArgs args = tokens.isEmpty() ? emptyArgs(cat) : HuntArgsArgument.parseTokens(cat, tokens);
        return run.run(args);
    }

    @FunctionalInterface private interface TailRunner { int run(HuntArgs args) throws CommandSyntaxException; }

    private static HuntArgs args(CommandContext<FabricClientCommandSource> ctx) {
        try { return ctx.getArgument("args", HuntArgs.class); } catch (IllegalArgumentException absent) { return emptyArgs(Category.TARGET); }
    }

    private static int usage(String key) { send(key); return 1; }

    private static int runBlock(HuntArgs a) throws CommandSyntaxException { return runBlocks(a, false, false); }

    /** {@code fromTarget}: the first id is the block resolved from the crosshair ({@code crosshair} true)
     *  or the hand instead of a typed id. */
    private static int runBlocks(HuntArgs a, boolean fromTarget, boolean crosshair) throws CommandSyntaxException {
        HuntArgsArgument.checkComplete(a);
        List<String> ids = new ArrayList<>();
        if (fromTarget) {
            Identifier target = BlockSearchSearch.resolveTarget(crosshair);
            if (target == null) { send("message.blocksearch.no_target"); return 0; }
            ids.add(target.toString());
        } else {
            if (a.primaryId == null || a.primaryId.isEmpty()) { send("message.blocksearch.usage_block"); return 0; }
            ids.add(a.primaryId);
        }
        ids.addAll(a.extraIds);
        List<float[]> colors = new ArrayList<>();
        for (String c : a.colorTokens) {
            int rgb = parseColor(c);
            if (rgb < 0) { send("message.blocksearch.invalid_color", c); return 0; }
            colors.add(rgbToFloat(rgb));
        }
        int radius = a.radius > 0 ? a.radius : EntityGlow.defaultRadiusChunks();
        int limit = a.count > 0 ? a.count : DEFAULT_LIMIT;
        send(a.once ? "message.blocksearch.block_on_once" : "message.blocksearch.block_on", String.join(", ", ids), radius);
        return BlockSearchSearch.runBlocks(ids, colors, fromTarget, crosshair, a.once, a.broadcast, radius, limit);
    }

    /** The colour for the {@code i}-th entity of a glow: its own paired {@code color} instance, the last
     *  one's colour when spare ids follow it, the default when none was given. */
    private static int colorAt(List<Integer> entityColors, int i) {
        if (entityColors.isEmpty()) return EntityGlow.glowColor();
        return entityColors.get(Math.min(i, entityColors.size() - 1));
    }

    private static int runGlow(HuntArgs a) throws CommandSyntaxException {
        HuntArgsArgument.checkComplete(a);
        if (a.primaryId == null || a.primaryId.isEmpty()) { send("message.blocksearch.usage_glow"); return 0; }
        List<String> ids = new ArrayList<>();
        ids.add(a.primaryId);
        ids.addAll(a.extraIds);
        boolean all = ids.size() == 1 && "all".equalsIgnoreCase(ids.get(0));
        List<Integer> entityColors = new ArrayList<>();
        for (String c : a.colorTokens) {
            int rgb = parseColor(c);
            if (rgb < 0) { send("message.blocksearch.invalid_color", c); return 0; }
            entityColors.add(rgb);
        }
        // Resolve every id (each carries its own colour, paired by list order). The chicken jockey is not
        // a registry entry, so it is recognised ahead of the lookup; any other unknown id is an error.
        boolean wantJockey = false;
        int jockeyColor = -1;
        List<EntityType<?>> wanted = new ArrayList<>();
        List<Integer> wantedColors = new ArrayList<>();
        if (!all) {
            int n = 0;
            for (String id : ids) {
                String low = id.toLowerCase(Locale.ROOT);
                int rgb = colorAt(entityColors, n++);
                if (low.equals("chicken_jockey") || low.equals("minecraft:chicken_jockey")) {
                    // The jockey takes the colour of its first occurrence.
                    if (!wantJockey) { wantJockey = true; jockeyColor = rgb; }
                    continue;
                }
                EntityType<?> type = resolveType(low);
                if (type == null) { send("message.blocksearch.glow_type_not_found", low); return 0; }
                wanted.add(type);
                wantedColors.add(rgb);
            }
        }
        int radius = a.radius > 0 ? a.radius : EntityGlow.defaultRadiusChunks();
        int limit = a.count > 0 ? a.count : DEFAULT_LIMIT;
        EntityGlow.enableTypes(wanted, wantedColors, radius, limit, !a.once, a.broadcast, all, wantJockey,
                jockeyColor >= 0 ? jockeyColor : EntityGlow.glowColor());
        if (all) send("message.blocksearch.glow_all_on", radius);
        else send("message.blocksearch.glow_types_on", wanted.size() + (wantJockey ? 1 : 0), radius);
        return 1;
    }

    private static int runStructure(HuntArgs a) throws CommandSyntaxException {
        HuntArgsArgument.checkComplete(a);
        if (a.primaryId == null || a.primaryId.isEmpty()) { send("message.blocksearch.usage_structure"); return 0; }
        List<String> ids = new ArrayList<>();
        ids.add(a.primaryId);
        ids.addAll(a.extraIds);
        List<float[]> colors = new ArrayList<>();
        for (String c : a.colorTokens) {
            int rgb = parseColor(c);
            if (rgb < 0) { send("message.blocksearch.invalid_color", c); return 0; }
            colors.add(rgbToFloat(rgb));
        }
        StructureLocator.locate(ids, colors, a.radius > 0 ? a.radius : EntityGlow.defaultRadiusChunks(),
                a.once, a.broadcast, DEFAULT_LIMIT);
        return 1;
    }

    private static int runRaid(HuntArgs a) throws CommandSyntaxException {
        HuntArgsArgument.checkComplete(a);
        if (!EntityGlow.raidInProgress()) { send("message.blocksearch.raid_none"); return 0; }
        // The raid glow carries a single colour; when several are given, the last one wins.
        int rgb = EntityGlow.glowColor();
        if (!a.colorTokens.isEmpty()) {
            String last = a.colorTokens.get(a.colorTokens.size() - 1);
            rgb = parseColor(last);
            if (rgb < 0) { send("message.blocksearch.invalid_color", last); return 0; }
        }
        if (a.once) EntityGlow.enableRaidOnce(rgb); else EntityGlow.enableRaidKeep(rgb);
        EntityGlow.setRaidBroadcast(a.broadcast);
        send(a.once ? "message.blocksearch.raid_once_on" : "message.blocksearch.raid_keep_on");
        EntityGlow.refreshNow();
        return 1;
    }

    /** {@code /hunt clear region} — removes the region highlight. */
    private static int clearRegion() { RegionHighlight.clear(); send("message.blocksearch.cleared"); return 1; }

    /** {@code /hunt region box <x1 y1 z1> [x2 y2 z2] [color c]} — highlights the box between two corners;
     *  with one corner only that block. */
    private static int regionBox(CommandContext<FabricClientCommandSource> ctx, boolean hasB, boolean hasColor) {
        BlockPos p1 = new BlockPos(ctx.getArgument("x1", Integer.class), ctx.getArgument("y1", Integer.class), ctx.getArgument("z1", Integer.class));
        BlockPos p2 = hasB ? new BlockPos(ctx.getArgument("x2", Integer.class), ctx.getArgument("y2", Integer.class), ctx.getArgument("z2", Integer.class)) : p1;
        // Longest side of the box, checked against the cap.
        int edge = Math.max(Math.abs(p1.getX() - p2.getX()), Math.max(Math.abs(p1.getY() - p2.getY()), Math.abs(p1.getZ() - p2.getZ())));
        if (edge > MAX_REGION_EDGE) { send("message.blocksearch.region_too_big", String.valueOf(MAX_REGION_EDGE), String.valueOf(MAX_SPHERE_RADIUS)); return 0; }
        float[] color = hasColor ? rgbToFloat(parseColor(ctx.getArgument("color", String.class))) : HighlightRenderer.GREEN;
        if (!RegionHighlight.setBox(p1, p2, color)) { send("message.blocksearch.region_outside"); return 0; }
        send("message.blocksearch.region_box_on", posText(p1), posText(p2));
        reportClip();
        return 1;
    }

    /** {@code /hunt region sphere <x y z> [radius] [color c]} — highlights a sphere around a centre. */
    private static int regionSphere(CommandContext<FabricClientCommandSource> ctx, boolean hasR, boolean hasColor) {
        BlockPos center = new BlockPos(ctx.getArgument("x", Integer.class), ctx.getArgument("y", Integer.class), ctx.getArgument("z", Integer.class));
        int radius = hasR ? ctx.getArgument("radius", Integer.class) : 0;
        if (radius > MAX_SPHERE_RADIUS) { send("message.blocksearch.region_too_big", String.valueOf(MAX_REGION_EDGE), String.valueOf(MAX_SPHERE_RADIUS)); return 0; }
        float[] color = hasColor ? rgbToFloat(parseColor(ctx.getArgument("color", String.class))) : HighlightRenderer.GREEN;
        if (!RegionHighlight.setSphere(center, radius, color)) { send("message.blocksearch.region_outside"); return 0; }
        send("message.blocksearch.region_sphere_on", posText(center), String.valueOf(radius));
        reportClip();
        return 1;
    }

    /** Tells the player when only part of the region is shown. */
    private static void reportClip() {
        if (RegionHighlight.clipped())
            send("message.blocksearch.region_clipped", String.valueOf(RegionHighlight.visibleBlocks()), String.valueOf(RegionHighlight.totalBlocks()));
    }

    private static String posText(BlockPos p) { return p.getX() + ", " + p.getY() + ", " + p.getZ(); }

    /** Suggests the named colours that match the typed prefix. */
    private static java.util.concurrent.CompletableFuture<Suggestions> suggestColors(SuggestionsBuilder b) {
        String remaining = b.getRemaining().toLowerCase(Locale.ROOT);
        for (String name : GLOW_COLORS.keySet()) if (name.startsWith(remaining)) b.suggest(name);
        return b.buildFuture();
    }

    private static int clear(Category what) {
        if (what == Category.BLOCK) { BlockSearchSearch.stopSearch(); HighlightRenderer.clear(); }
        else if (what == Category.ENTITY) EntityGlow.stopGlow();
        else if (what == Category.STRUCTURE) StructureLocator.stop();
        else if (what == Category.RAID) EntityGlow.stopRaid();
        else { BlockSearchSearch.stopSearch(); HighlightRenderer.clear(); EntityGlow.stopGlow(); EntityGlow.stopRaid(); StructureLocator.stop(); RegionHighlight.clear(); }
        send("message.blocksearch.cleared");
        return 1;
    }

    /** A region coordinate: an absolute integer, or {@code ~} / {@code ~n} for the player's own
     *  coordinate plus an offset. Returns the absolute integer coordinate; without a player a relative
     *  coordinate is rejected. */
    public static final class CoordArgument implements com.mojang.brigadier.arguments.ArgumentType<Integer> {
        public static final CoordArgument X = new CoordArgument(0), Y = new CoordArgument(1), Z = new CoordArgument(2);
        private static final com.mojang.brigadier.exceptions.SimpleCommandExceptionType BAD_COORD =
                new com.mojang.brigadier.exceptions.SimpleCommandExceptionType(net.minecraft.network.chat.Component.translatable("message.blocksearch.arg_bad_value"));
        private final int axis;
        private CoordArgument(int axis) { this.axis = axis; }

        @Override public Integer parse(com.mojang.brigadier.StringReader reader) throws CommandSyntaxException {
            int start = reader.getCursor();
            while (reader.canRead() && reader.peek() != ' ') reader.skip();
            String token = reader.getString().substring(start, reader.getCursor());
            if (token.isEmpty()) throw BAD_COORD.createWithContext(reader);
            if (token.startsWith("~")) {
                var mc = net.minecraft.client.Minecraft.getInstance();
                if (mc.player == null) throw BAD_COORD.createWithContext(reader);
                double base = (axis == 0) ? mc.player.getX() : (axis == 1 ? mc.player.getY() : mc.player.getZ());
                double off = 0;
                String rest = token.substring(1);
                if (!rest.isEmpty()) {
                    try { off = Double.parseDouble(rest); } catch (NumberFormatException e) { throw BAD_COORD.createWithContext(reader); }
                }
                return net.minecraft.util.Mth.floor(base + off);
            }
            try { return Integer.parseInt(token); } catch (NumberFormatException e) { throw BAD_COORD.createWithContext(reader); }
        }
        @Override public java.util.Collection<String> getExamples() { return java.util.List.of("~", "~5", "100"); }
    }

    private static EntityType<?> resolveType(String id) {
        String full = id.contains(":") ? id : "minecraft:" + id;
        Identifier rl;
        try { rl = Identifier.parse(full); } catch (Exception e) { return null; }
        return BuiltInRegistries.ENTITY_TYPE.getOptional(rl)
                .filter(t -> t != BuiltInRegistries.ENTITY_TYPE.getOptional(Identifier.parse("minecraft:empty")).orElse(null))
                .orElse(null);
    }

    static int parseColor(String token) {
        if (token == null) return -1;
        if (token.startsWith("#")) {
            try { if (token.length() != 7) return -1; return Integer.parseInt(token.substring(1), 16); }
            catch (NumberFormatException e) { return -1; }
        }
        int rgb = GLOW_COLORS.getOrDefault(token.toLowerCase(Locale.ROOT), -1);
        return rgb;
    }

    static float[] rgbToFloat(int rgb) {
        return new float[]{((rgb >> 16) & 0xFF) / 255f, ((rgb >> 8) & 0xFF) / 255f, (rgb & 0xFF) / 255f};
    }

    private static void send(String key, Object... args) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null) mc.player.sendSystemMessage(Component.translatable(key, args));
    }

    /** Parsed {@code /hunt} tail. */
    public static final class HuntArgs {
        Category category = Category.BLOCK;
        String primaryId;
        final List<String> extraIds = new ArrayList<>();
        final List<String> colorTokens = new ArrayList<>();
        boolean once;
        boolean broadcast;
        int radius = -1;
        int count = -1;
        /** Set when the line could not be parsed; thrown only on execute so typing never interrupts. */
        transient CommandSyntaxException parseError;
        public int idCount() { return (primaryId == null ? 0 : 1) + extraIds.size(); }
    }

    public enum Category { BLOCK, ENTITY, STRUCTURE, TARGET, RAID, CLEAR }

    /** Colour name -> packed RGB. */
    public static final java.util.Map<String, Integer> GLOW_COLORS = java.util.Map.ofEntries(
        java.util.Map.entry("black", 0x000000), java.util.Map.entry("dark_blue", 0x0000AA),
        java.util.Map.entry("dark_green", 0x00AA00), java.util.Map.entry("dark_aqua", 0x00AAAA),
        java.util.Map.entry("dark_red", 0xAA0000), java.util.Map.entry("dark_purple", 0xAA00AA),
        java.util.Map.entry("gold", 0xFFAA00), java.util.Map.entry("gray", 0xAAAAAA),
        java.util.Map.entry("dark_gray", 0x555555), java.util.Map.entry("blue", 0x5555FF),
        java.util.Map.entry("green", 0x55FF55), java.util.Map.entry("aqua", 0x55FFFF),
        java.util.Map.entry("red", 0xFF5555), java.util.Map.entry("light_purple", 0xFF55FF),
        java.util.Map.entry("yellow", 0xFFFF55), java.util.Map.entry("white", 0xFFFFFF),
        java.util.Map.entry("orange", 0xFFAA00), java.util.Map.entry("light_green", 0x55FF55),
        java.util.Map.entry("cyan", 0x55FFFF));


    /** Structure ids offered as suggestions. */
    private static final String[] STRUCTURE_IDS = new String[]{
            "minecraft:ancient_city", "minecraft:bastion_remnant", "minecraft:buried_treasure",
            "minecraft:desert_pyramid", "minecraft:desert_well", "minecraft:dungeon", "minecraft:end_city",
            "minecraft:fortress", "minecraft:igloo", "minecraft:jungle_pyramid", "minecraft:mansion",
            "minecraft:mineshaft", "minecraft:monument", "minecraft:nether_fossil", "minecraft:ocean_ruin",
            "minecraft:pillager_outpost", "minecraft:ruined_portal", "minecraft:shipwreck", "minecraft:stronghold",
            "minecraft:swamp_hut", "minecraft:trail_ruins", "minecraft:trial_chambers", "minecraft:village_desert",
            "minecraft:village_plains", "minecraft:village_savanna", "minecraft:village_snowy", "minecraft:village_taiga"};

    /**
     * An argument covering a whole {@code /hunt} tail: the line is split into words.
     * <ul>
     *   <li>for block, glow and structure the first word is the <b>target id</b> (required);</li>
     *   <li>the following words are <b>options</b> in any order: {@code once / broadcast / radius <n> /
     *       count <n> / color <x> / and <id>};</li>
     *   <li>{@code once}, {@code broadcast}, {@code radius} and {@code count} may each appear once.</li>
     * </ul>
     * An unparsable line parses to a {@link HuntArgs} carrying the syntax exception, which is thrown only
     * when the command is executed.
     */
    public static final class HuntArgsArgument implements ArgumentType<HuntArgs> {
        private static final SimpleCommandExceptionType UNKNOWN = new SimpleCommandExceptionType(Component.translatable("message.blocksearch.arg_unknown"));
        private static final SimpleCommandExceptionType DUP = new SimpleCommandExceptionType(Component.translatable("message.blocksearch.arg_dup"));
        private static final SimpleCommandExceptionType BAD_VALUE = new SimpleCommandExceptionType(Component.translatable("message.blocksearch.arg_bad_value"));
        private static final SimpleCommandExceptionType NOT_ALLOWED = new SimpleCommandExceptionType(Component.translatable("message.blocksearch.arg_not_allowed"));
        private static final SimpleCommandExceptionType TOO_MANY = new SimpleCommandExceptionType(Component.translatable("message.blocksearch.arg_too_many"));

        private final Category category;

        private HuntArgsArgument(Category category) { this.category = category; }

        public static HuntArgsArgument type(Category category) { return new HuntArgsArgument(category); }

        /** Reads the whole remaining line. A parse error is stored on the result instead of thrown. */
        @Override
        public HuntArgs parse(StringReader reader) throws CommandSyntaxException {
            List<String> words = new ArrayList<>();
            while (reader.canRead()) {
                if (reader.peek() == ' ') { reader.skip(); continue; }
                int start = reader.getCursor();
                while (reader.canRead() && reader.peek() != ' ') reader.skip();
                words.add(reader.getString().substring(start, reader.getCursor()));
            }
            try { return parseTokens(category, words); }
            catch (CommandSyntaxException dead) {
                HuntArgs bad = new HuntArgs();
                bad.category = category;
                bad.parseError = dead;
                if (!words.isEmpty()) bad.primaryId = words.get(0);
                return bad;
            }
        }

        /** Throws the stored parse error, if any. */
        static void checkComplete(HuntArgs a) throws CommandSyntaxException {
            if (a == null || a.parseError == null) return;
            throw a.parseError;
        }

        /** Parses the tokens of a tail; throws on the first malformed token. */
        static HuntArgs parseTokens(Category category, List<String> words) throws CommandSyntaxException {
            HuntArgs a = new HuntArgs();
            a.category = category;
            int index = 0;
            // Block, glow and structure lines start with a required id; the others start with options.
            boolean firstCanOfferAnd = category == Category.BLOCK
                    || category == Category.ENTITY
                    || category == Category.STRUCTURE;
            if (firstCanOfferAnd) {
                if (index >= words.size()) throw new SimpleCommandExceptionType(Component.translatable(missingIdKey(category))).create();
                a.primaryId = words.get(index++);
            }
            while (index < words.size()) {
                String word = words.get(index).toLowerCase(Locale.ROOT);
                switch (word) {
                    case "once" -> { if (a.once) throw DUP.create(); a.once = true; index++; }
                    case "broadcast" -> { if (a.broadcast) throw DUP.create(); a.broadcast = true; index++; }
                    case "radius" -> {
                        if (category == Category.RAID || category == Category.CLEAR) throw NOT_ALLOWED.create();
                        if (a.radius >= 0) throw DUP.create(); a.radius = intValue(words, index + 1, 1, MAX_RADIUS); index += 2;
                    }
                    case "count" -> {
                        if (category == Category.STRUCTURE || category == Category.RAID || category == Category.CLEAR) throw NOT_ALLOWED.create();
                        if (a.count >= 0) throw DUP.create(); a.count = intValue(words, index + 1, 1, MAX_LIMIT); index += 2;
                    }
                    case "color" -> {
                        if (index + 1 >= words.size()) throw BAD_VALUE.create();
                        a.colorTokens.add(words.get(index + 1)); index += 2;
                    }
                    case "and" -> {
                        if (category == Category.RAID || category == Category.CLEAR) throw NOT_ALLOWED.create();
                        if (a.extraIds.size() >= MAX_TARGETS) throw TOO_MANY.create();
                        if (index + 1 >= words.size()) throw BAD_VALUE.create();
                        String id = words.get(index + 1); index += 2;
                        if (category == Category.ENTITY && "all".equalsIgnoreCase(id)) throw NOT_ALLOWED.create();
                        a.extraIds.add(id);
                    }
                    default -> throw UNKNOWN.create();
                }
            }
            if (category == Category.ENTITY && "all".equalsIgnoreCase(a.primaryId) && !a.extraIds.isEmpty()) throw NOT_ALLOWED.create();
            return a;
        }

        private static String missingIdKey(Category category) {
            if (category == Category.ENTITY) return "message.blocksearch.usage_glow";
            if (category == Category.STRUCTURE) return "message.blocksearch.usage_structure";
            return "message.blocksearch.usage_block";
        }

        private static int intValue(List<String> words, int idx, int min, int max) throws CommandSyntaxException {
            if (idx >= words.size()) throw BAD_VALUE.create();
            try {
                int v = Integer.parseInt(words.get(idx));
                if (v < min || v > max) throw BAD_VALUE.create();
                return v;
            } catch (NumberFormatException e) { throw BAD_VALUE.create(); }
        }

        @Override
        public <S> CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
            return suggest(category, builder);
        }

        /**
         * Word-based suggestions for the word under the cursor:
         * <ul>
         *   <li>after {@code and}/{@code 和} → a registry id;</li>
         *   <li>after {@code color} → a colour name;</li>
         *   <li>after {@code radius}/{@code count}/{@code 范围}/{@code 数量} → nothing (a number follows);</li>
         *   <li>the first word of a block, glow, structure or target line → registry ids (target lines
         *       also get the option names);</li>
         *   <li>otherwise → the {@code once / broadcast / radius / count / and / color} options allowed
         *       for {@code category} and not used yet.</li>
         * </ul>
         */
        public static CompletableFuture<Suggestions> suggest(Category category, SuggestionsBuilder rawBuilder) {
            String input = rawBuilder.getInput();
            int cursor = input.length();
            // Complete the word under the cursor, whatever start the builder was given.
            int wordStart = cursor;
            while (wordStart > 0 && input.charAt(wordStart - 1) != ' ') wordStart--;
            String current = input.substring(wordStart, cursor);
            List<String> before = tokens(input.substring(0, wordStart));
            if (!before.isEmpty() && stripSlash(before.get(0)).equals("hunt")) before.remove(0);
            if (!before.isEmpty() && isBranch(stripSlash(before.get(0)))) before.remove(0);
            String prev = before.isEmpty() ? null : before.get(before.size() - 1);
            SuggestLog.write("input=[" + input + "] start=" + rawBuilder.getStart() + " remaining=["
                    + rawBuilder.getRemaining() + "] cursor=" + cursor + " wordStart=" + wordStart + " current=["
                    + current + "] prev=[" + prev + "] category=" + category);

            SuggestionsBuilder b = new SuggestionsBuilder(input, wordStart);
            // "all" as the first operand: no further ids may follow.
            boolean idMoved = !before.isEmpty() && before.get(0).equals("all");

            if (prev != null && (prev.equals("and") || prev.equals("和")))
                return suggestIds(category, b, current, false);
            if (prev != null && prev.equals("color")) {
                for (String c : GLOW_COLORS.keySet()) if (c.startsWith(current)) b.suggest(c);
                return b.buildFuture();
            }
            if (prev != null && (prev.equals("radius") || prev.equals("count") || prev.equals("范围") || prev.equals("数量")))
                return b.buildFuture();

            // The first word of an id line is the id slot.
            boolean freeBranch = category == Category.BLOCK
                    || category == Category.ENTITY
                    || category == Category.STRUCTURE
                    || category == Category.TARGET;
            if (freeBranch && prev == null) {
                // Target lines take their id from the world, so they start with options.
                if (category == Category.TARGET) {
                    for (String s : java.util.List.of("once", "broadcast", "radius", "count", "and", "color"))
                        if (s.startsWith(current)) b.suggest(s);
                    if (current.isEmpty()) return b.buildFuture();
                }
                return suggestIds(category, b, current, !idMoved);
            }

            // Option names, each hidden once used and when not allowed for the category.
            {
                boolean usedOnce = used(before, "once", "单次");
                boolean usedBroadcast = used(before, "broadcast", "播报");
                boolean usedRadius = used(before, "radius", "范围");
                boolean usedCount = used(before, "count", "数量");
                int andCount = countOf(before, "and", "和");
                for (String suggestion : java.util.List.of("once", "broadcast", "radius", "count", "and", "color")) {
                    boolean ok = suggestion.startsWith(current);
                    if (suggestion.equals("once") && usedOnce) ok = false;
                    if (suggestion.equals("broadcast") && usedBroadcast) ok = false;
                    if (suggestion.equals("radius") && usedRadius) ok = false;
                    if (suggestion.equals("count") && usedCount) ok = false;
                    if (suggestion.equals("and") && (andCount >= MAX_TARGETS || idMoved)) ok = false;
                    if (category == Category.RAID && (suggestion.equals("radius") || suggestion.equals("count") || suggestion.equals("and"))) ok = false;
                    if (category == Category.STRUCTURE && suggestion.equals("count")) ok = false;
                    if (ok) b.suggest(suggestion);
                }
            }

            return b.buildFuture();
        }

        /** Splits on whitespace and lower-cases every token. */
        private static List<String> tokens(String words) {
            List<String> out = new ArrayList<>();
            for (String token : words.trim().split("\\s+")) {
                if (!token.isEmpty()) out.add(token.toLowerCase(Locale.ROOT));
            }
            return out;
        }

        /** Drops a single leading '/'. */
        private static String stripSlash(String s) { return s.startsWith("/") ? s.substring(1) : s; }

        private static boolean used(List<String> before, String a, String b) {
            for (String t : before) if (t.equals(a) || t.equals(b)) return true;
            return false;
        }

        private static int countOf(List<String> before, String a, String b) {
            int n = 0;
            for (String t : before) if (t.equals(a) || t.equals(b)) n++;
            return n;
        }

        /** Whether a word is a branch keyword of {@code /hunt}. */
        private static boolean isBranch(String first) {
            return BRANCHES.contains(first);
        }

        private static final List<String> BRANCHES = List.of(
                "block", "crosshair", "hand", "glow", "structure", "raid", "clear", "方块", "准星", "手持", "发光", "结构", "袭击", "清除");

        /** Suggests registry ids for the given category matching {@code remaining}: entity → {@code all}
         *  (if {@code holdAll}), the chicken jockey and all registered types; block/target → blocks;
         *  structure → the built-in list. */
        private static java.util.concurrent.CompletableFuture<Suggestions> suggestIds(
                Category category, SuggestionsBuilder b, String remaining, boolean holdAll) {
            if (category == Category.ENTITY) {
                if (holdAll && "all".startsWith(remaining)) b.suggest("all");
                if ("minecraft:chicken_jockey".startsWith(remaining) || "chicken_jockey".startsWith(remaining))
                    b.suggest("minecraft:chicken_jockey");
                for (Identifier x : BuiltInRegistries.ENTITY_TYPE.keySet()) {
                    if (x.getPath().equals("empty")) continue; // skip the empty placeholder type
                    suggestId(b, x, remaining);
                }
            } else if (category == Category.BLOCK || category == Category.TARGET) {
                for (Identifier x : BuiltInRegistries.BLOCK.keySet()) suggestId(b, x, remaining);
            } else if (category == Category.STRUCTURE) {
                for (String s : STRUCTURE_IDS)
                    if (s.startsWith(remaining) || s.substring("minecraft:".length()).startsWith(remaining))
                        b.suggest(s);
            }
            return b.buildFuture();
        }

        /** Suggests the full id when either it or its path matches the typed prefix. */
        private static void suggestId(SuggestionsBuilder b, Identifier id, String remaining) {
            String full = id.toString();
            if (full.startsWith(remaining) || id.getPath().startsWith(remaining)) b.suggest(full);
        }

        @Override
        public java.util.Collection<String> getExamples() {
            return List.of("stone and dirt color red once");
        }
    }

    /** A single token up to the next space. */
    public static final class TokenArgument implements ArgumentType<String> {
        public static final TokenArgument INSTANCE = new TokenArgument();
        private TokenArgument() {}
        @Override public String parse(StringReader reader) throws CommandSyntaxException {
            int start = reader.getCursor();
            while (reader.canRead() && reader.peek() != ' ') reader.skip();
            if (reader.getCursor() == start) throw CommandSyntaxException.BUILT_IN_EXCEPTIONS.dispatcherUnknownArgument().create();
            return reader.getString().substring(start, reader.getCursor());
        }
        @Override public java.util.Collection<String> getExamples() { return List.of("stone", "and", "dirt", "once"); }
    }

    /** Diagnostic log of suggestion requests in {@code logs/blocksearch-suggest.log}, emptied on the
     *  first write of each run. */
    static final class SuggestLog {
        private static final java.nio.file.Path FILE =
                java.nio.file.Path.of("logs", "blocksearch-suggest.log");
        private static boolean opened;
        private SuggestLog() {}
        static synchronized void write(String line) {
            try {
                if (!opened) {
                    java.nio.file.Files.createDirectories(FILE.getParent());
                    java.nio.file.Files.writeString(FILE, "", java.nio.charset.StandardCharsets.UTF_8);
                    opened = true;
                }
                java.nio.file.Files.writeString(FILE, line + System.lineSeparator(), java.nio.charset.StandardCharsets.UTF_8,
                        java.nio.file.StandardOpenOption.APPEND, java.nio.file.StandardOpenOption.CREATE);
            } catch (java.io.IOException diagnosticMustNotCrashTheCommand) {
                // A failed diagnostic write must not break suggestions.
            }
        }
    }
}
