/*
 * Builds and runs the client-side /hunt command tree with Brigadier, turning typed words into
 * calls on the block search, entity glow, structure locator and region highlight helpers. Two
 * grammars sit side by side under the same root. The English branches read their trailing words as
 * a chain of free tokens and turn them into a HuntArgs record only when the command runs. The
 * Chinese-keyword branches are fixed argument trees whose values are read back through intArg,
 * optColor, strArg and the id getters. Colours travel as packed RGB ints from parseColor and
 * become float triples through rgbToFloat where box highlights need them, while player feedback is
 * sent as translatable messages to the local player.
 */
package com.zalsanex.blocksearch.command;

import com.zalsanex.blocksearch.BlockSearch;
import com.zalsanex.blocksearch.client.EntityGlow;
import com.zalsanex.blocksearch.client.HighlightRenderer;
import com.zalsanex.blocksearch.client.RegionHighlight;
import com.zalsanex.blocksearch.client.StructureLocator;
import com.zalsanex.blocksearch.search.BlockSearchSearch;
import com.mojang.brigadier.Command;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.client.Minecraft;
import net.minecraft.commands.arguments.IdentifierArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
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
    /**
     * Cap on the longest side of a region box, measured as the largest absolute coordinate
     * difference between the two corners, so a one-corner box has side 0.
     */
    public static final int MAX_REGION_EDGE = 512;
    /**
     * Cap on a region sphere radius in blocks; the region_too_big message is given this value
     * together with MAX_REGION_EDGE, so both limits show in the same text.
     */
    public static final int MAX_SPHERE_RADIUS = 256;
    public static final int MAX_LIMIT = 10000;    // upper bound for count
    public static final int DEFAULT_LIMIT = 4096; // default cap on marks
    /** Maximum number of tokens after a branch keyword. */
    public static final int TAIL_TOKENS = 32;
    /**
     * Only static members are used, so no instance is ever created.
     */
    private BlockSearchCommands() {}

    /**
     * Called with the client dispatcher to add the single root literal hunt, whose children are
     * both the English and Chinese branches. The block, glow and structure literals have no
     * executes of their own, so they need at least one tail token; crosshair, hand and raid also
     * run bare with default arguments. The region and clear branches use ordinary named arguments
     * instead of the token chain.
     */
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
                .then(ClientCommands.literal("方块")
                        .then(blockBranch()))
                .then(huntBranch("准星", true))
                .then(huntBranch("手持", false))
                .then(colorBranch())
                .then(glowBranch())
                .then(structureBranch())
                .then(clearBranch("清除"))
        );
        BlockSearch.LOGGER.info("[blocksearch] client command /hunt registered");
    }

    /**
     * Gives a HuntArgs with only the category set, so radius and count stay at -1 and the run
     * methods fall back to their defaults.
     */
    private static HuntArgs emptyArgs(Category cat) { HuntArgs a = new HuntArgs(); a.category = cat; return a; }

    // ---- tail chain: each token is its own executable argument so the command line takes any number
    // of tokens in any order, and each one brings its own suggestions (see HuntArgsArgument.suggest). ----

    private static RequiredArgumentBuilder<FabricClientCommandSource, String> tail(Category cat, int depth, TailRunner run) {
        // Node names t0, t1, … encode the token position, and tokensOf reads them back by the same
        // names, so the two must agree. Every node is executable, which is what lets a line end
        // after any token.
        RequiredArgumentBuilder<FabricClientCommandSource, String> node = ClientCommands.argument("t" + depth, TokenArgument.INSTANCE)
                .suggests((ctx, b) -> HuntArgsArgument.suggest(cat, b))
                .executes(ctx -> executeTail(cat, tokensOf(ctx), run));
        // The recursion stops after TAIL_TOKENS nodes, t0 to t31, so a tail of more than 32 words
        // has no node for the 33rd and fails to parse in the dispatcher.
        if (depth + 1 < TAIL_TOKENS) node.then(tail(cat, depth + 1, run));
        return node;
    }

    /**
     * Collects the tail tokens in typed order. A context holds only the argument nodes on the
     * parsed path, so getArgument on the first missing index throws IllegalArgumentException and
     * ends the loop; e.g. after `/hunt block stone once` it returns [stone, once].
     */
    private static List<String> tokensOf(CommandContext<FabricClientCommandSource> ctx) {
        List<String> tokens = new ArrayList<>();
        for (int i = 0; i < TAIL_TOKENS; i++) {
            try { tokens.add(ctx.getArgument("t" + i, String.class)); }
            catch (IllegalArgumentException absent) { break; }
        }
        return tokens;
    }

    private static int executeTail(Category cat, List<String> tokens, TailRunner run) throws CommandSyntaxException {
        // Parsing happens here, at execute time, rather than inside the argument type, so a
        // malformed tail surfaces as a CommandSyntaxException only when the line is run; an empty
        // list falls back to default arguments.
        HuntArgs args = tokens.isEmpty() ? emptyArgs(cat) : HuntArgsArgument.parseTokens(cat, tokens);
        return run.run(args);
    }

    /**
     * Callback for a tail's category; it may throw so that parse failures from parseTokens or
     * checkComplete reach the dispatcher as syntax errors.
     */
    @FunctionalInterface private interface TailRunner { int run(HuntArgs args) throws CommandSyntaxException; }

    /**
     * Reads a HuntArgs stored under the name args, giving empty TARGET arguments when the context
     * carries none.
     */
    private static HuntArgs args(CommandContext<FabricClientCommandSource> ctx) {
        try { return ctx.getArgument("args", HuntArgs.class); } catch (IllegalArgumentException absent) { return emptyArgs(Category.TARGET); }
    }

    /**
     * Shows a usage text and returns 1, so a bare branch counts as a handled command rather than
     * an error.
     */
    private static int usage(String key) { send(key); return 1; }

    /**
     * Runs a block search from typed ids, with neither crosshair nor hand lookup.
     */
    private static int runBlock(HuntArgs a) throws CommandSyntaxException { return runBlocks(a, false, false); }

    /** {@code fromTarget}: the first id is the block resolved from the crosshair ({@code crosshair} true)
     *  or the hand instead of a typed id. */
    private static int runBlocks(HuntArgs a, boolean fromTarget, boolean crosshair) throws CommandSyntaxException {
        // Any stored parse error is rethrown first, so no search starts from a half-parsed line.
        HuntArgsArgument.checkComplete(a);
        List<String> ids = new ArrayList<>();
        // With fromTarget the typed primary id is ignored: the block found in the world takes the
        // first slot, and `and` ids follow it.
        if (fromTarget) {
            Identifier target = BlockSearchSearch.resolveTarget(crosshair);
            if (target == null) { send("message.blocksearch.no_target"); return 0; }
            ids.add(target.toString());
        } else {
            // A typed-id search needs its first id; a null or empty one shows the block usage text
            // and returns 0.
            if (a.primaryId == null || a.primaryId.isEmpty()) { send("message.blocksearch.usage_block"); return 0; }
            ids.add(a.primaryId);
        }
        // Extra ids keep their typed order, which is the order colours are matched against
        // downstream.
        ids.addAll(a.extraIds);
        List<float[]> colors = new ArrayList<>();
        // Every colour token is parsed before anything starts; the first unknown one aborts the
        // command and is named in the message, e.g. `color bogus`.
        for (String c : a.colorTokens) {
            int rgb = parseColor(c);
            if (rgb < 0) { send("message.blocksearch.invalid_color", c); return 0; }
            colors.add(rgbToFloat(rgb));
        }
        // A radius or count of -1 means not typed; parseTokens only accepts 1..MAX_RADIUS and
        // 1..MAX_LIMIT, so any positive value is the player's own.
        int radius = a.radius > 0 ? a.radius : EntityGlow.defaultRadiusChunks();
        int limit = a.count > 0 ? a.count : DEFAULT_LIMIT;
        // The start message goes out before the search runs and lists the joined ids, e.g.
        // `minecraft:stone, dirt`, with the radius in chunks; once picks a different text.
        send(a.once ? "message.blocksearch.block_on_once" : "message.blocksearch.block_on", String.join(", ", ids), radius);
        // The result of the search call becomes the command result.
        return BlockSearchSearch.runBlocks(ids, colors, fromTarget, crosshair, a.once, a.broadcast, radius, limit);
    }

    /** The colour for the {@code i}-th entity of a glow: its own paired {@code color} instance, the last
     *  one's colour when spare ids follow it, the default when none was given. */
    private static int colorAt(List<Integer> entityColors, int i) {
        // With no colour tokens every entity takes the current glow colour.
        if (entityColors.isEmpty()) return EntityGlow.glowColor();
        // The index is clamped to the last colour: with colours [red, blue] and three ids, i = 0,
        // 1, 2 give red, blue, blue.
        return entityColors.get(Math.min(i, entityColors.size() - 1));
    }

    private static int runGlow(HuntArgs a) throws CommandSyntaxException {
        HuntArgsArgument.checkComplete(a);
        // Glow lines need a first id; without one the glow usage text is shown and 0 returned.
        if (a.primaryId == null || a.primaryId.isEmpty()) { send("message.blocksearch.usage_glow"); return 0; }
        List<String> ids = new ArrayList<>();
        ids.add(a.primaryId);
        ids.addAll(a.extraIds);
        // `all` counts only as the sole id, since parseTokens already refuses it as an `and` id
        // and refuses extras after it.
        boolean all = ids.size() == 1 && "all".equalsIgnoreCase(ids.get(0));
        List<Integer> entityColors = new ArrayList<>();
        // Colours stay packed ints in this method because EntityGlow takes RGB ints, unlike the
        // block paths that convert to float triples.
        for (String c : a.colorTokens) {
            int rgb = parseColor(c);
            if (rgb < 0) { send("message.blocksearch.invalid_color", c); return 0; }
            entityColors.add(rgb);
        }
        // Resolve every id (each carries its own colour, paired by list order). The chicken jockey is not
        // a registry entry, so it is recognised ahead of the lookup; any other unknown id is an error.
        boolean wantJockey = false;
        // -1 marks that no jockey colour was taken; it is swapped for the glow colour when handed
        // to EntityGlow.
        int jockeyColor = -1;
        List<EntityType<?>> wanted = new ArrayList<>();
        List<Integer> wantedColors = new ArrayList<>();
        if (!all) {
            // n counts every id, the jockey included, so colours pair with ids by typed position.
            int n = 0;
            for (String id : ids) {
                // Lower-casing makes `Cow` and `cow` resolve alike and lets the jockey check
                // ignore case.
                String low = id.toLowerCase(Locale.ROOT);
                int rgb = colorAt(entityColors, n++);
                if (low.equals("chicken_jockey") || low.equals("minecraft:chicken_jockey")) {
                    // The jockey takes the colour of its first occurrence.
                    if (!wantJockey) { wantJockey = true; jockeyColor = rgb; }
                    // The jockey skips the registry lookup and is carried by the separate
                    // wantJockey flag.
                    continue;
                }
                EntityType<?> type = resolveType(low);
                // The first unknown id stops the command before EntityGlow is called, even when
                // earlier ids resolved.
                if (type == null) { send("message.blocksearch.glow_type_not_found", low); return 0; }
                wanted.add(type);
                wantedColors.add(rgb);
            }
        }
        // `all` hands its colour on paired with every type, which then only feed the colours of what
        // glows, e.g. `glow all color red` lights cows and pigs red.
        if (all && !entityColors.isEmpty()) {
            // Each registry entry is paired with the first colour, so only entityColors.get(0)
            // matters in this branch; without any colour both lists stay empty and the all flag
            // alone is passed on.
            for (Identifier id : BuiltInRegistries.ENTITY_TYPE.keySet()) {
                wanted.add(BuiltInRegistries.ENTITY_TYPE.getValue(id));
                wantedColors.add(entityColors.get(0));
            }
        }
        // Untyped radius and count take the glow default radius and DEFAULT_LIMIT.
        int radius = a.radius > 0 ? a.radius : EntityGlow.defaultRadiusChunks();
        int limit = a.count > 0 ? a.count : DEFAULT_LIMIT;
        // The negation of once is handed on, so a line without `once` asks for the continuing mode
        // described in the class usage text.
        EntityGlow.enableTypes(wanted, wantedColors, radius, limit, !a.once, a.broadcast, all, wantJockey,
                jockeyColor >= 0 ? jockeyColor : EntityGlow.glowColor());
        // For specific types the count includes the jockey, e.g. `glow cow and chicken_jockey`
        // reports 2.
        if (all) send("message.blocksearch.glow_all_on", radius);
        else send("message.blocksearch.glow_types_on", wanted.size() + (wantJockey ? 1 : 0), radius);
        return 1;
    }

    private static int runStructure(HuntArgs a) throws CommandSyntaxException {
        // A stored parse error is thrown before the structure lookup starts.
        HuntArgsArgument.checkComplete(a);
        // A structure line needs its first id; without one the structure usage text is shown.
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
        // Structure lines cannot take `count` (parseTokens refuses it), so DEFAULT_LIMIT is passed
        // as the limit, with !a.once choosing the continuing mode as for glows.
        StructureLocator.locate(ids, colors, a.radius > 0 ? a.radius : EntityGlow.defaultRadiusChunks(),
                !a.once, a.broadcast, DEFAULT_LIMIT);
        // Returns 1 once the locator is called; the locator's own outcome is not checked here.
        return 1;
    }

    private static int runRaid(HuntArgs a) throws CommandSyntaxException {
        HuntArgsArgument.checkComplete(a);
        // Both the once and the keep mode of this branch require a raid to be in progress when the
        // command runs; otherwise raid_none is shown and 0 returned.
        if (!EntityGlow.raidInProgress()) { send("message.blocksearch.raid_none"); return 0; }
        // The raid glow carries a single colour; when several are given, the last one wins.
        int rgb = EntityGlow.glowColor();
        if (!a.colorTokens.isEmpty()) {
            // Only the last colour token is parsed, and it alone is named when unknown.
            String last = a.colorTokens.get(a.colorTokens.size() - 1);
            rgb = parseColor(last);
            if (rgb < 0) { send("message.blocksearch.invalid_color", last); return 0; }
        }
        // The once/keep choice selects between the two EntityGlow raid modes, and the broadcast
        // flag is set afterwards.
        if (a.once) EntityGlow.enableRaidOnce(rgb); else EntityGlow.enableRaidKeep(rgb);
        EntityGlow.setRaidBroadcast(a.broadcast);
        send(a.once ? "message.blocksearch.raid_once_on" : "message.blocksearch.raid_keep_on");
        // The immediate refresh comes last, after mode, colour and broadcast flag are all set.
        EntityGlow.refreshNow();
        return 1;
    }

    /** {@code /hunt clear region} — removes the region highlight. */
    private static int clearRegion() { RegionHighlight.clear(); send("message.blocksearch.cleared"); return 1; }

    /** {@code /hunt region box <x1 y1 z1> [x2 y2 z2] [color c]} — highlights the box between two corners;
     *  with one corner only that block. */
    private static int regionBox(CommandContext<FabricClientCommandSource> ctx, boolean hasB, boolean hasColor) {
        // Coordinates arrive already absolute from CoordArgument, with any ~ resolved against the
        // player while parsing.
        BlockPos p1 = new BlockPos(ctx.getArgument("x1", Integer.class), ctx.getArgument("y1", Integer.class), ctx.getArgument("z1", Integer.class));
        // With one corner p2 equals p1, a one-block box whose longest side is 0.
        BlockPos p2 = hasB ? new BlockPos(ctx.getArgument("x2", Integer.class), ctx.getArgument("y2", Integer.class), ctx.getArgument("z2", Integer.class)) : p1;
        // Longest side of the box, checked against the cap.
        int edge = Math.max(Math.abs(p1.getX() - p2.getX()), Math.max(Math.abs(p1.getY() - p2.getY()), Math.abs(p1.getZ() - p2.getZ())));
        // E.g. corners (0, 64, 0) and (600, 70, 10) give a longest side of 600, above
        // MAX_REGION_EDGE of 512, so the box is refused and 0 returned.
        if (edge > MAX_REGION_EDGE) { send("message.blocksearch.region_too_big", String.valueOf(MAX_REGION_EDGE), String.valueOf(MAX_SPHERE_RADIUS)); return 0; }
        // An unknown colour is told, as for the searches, e.g. `color bogus`; an absent one (-2) is not.
        if (optColor(ctx, "color") == -1) { send("message.blocksearch.invalid_color", strArg(ctx, "color")); return 0; }
        // When hasColor is true the argument is present and was checked just above, so parseColor
        // gives a non-negative value; without a colour the box uses HighlightRenderer.GREEN.
        float[] color = hasColor ? rgbToFloat(parseColor(ctx.getArgument("color", String.class))) : HighlightRenderer.GREEN;
        // When setBox returns false the player gets region_outside and the command returns 0
        // without a success message.
        if (!RegionHighlight.setBox(p1, p2, color)) { send("message.blocksearch.region_outside"); return 0; }
        send("message.blocksearch.region_box_on", posText(p1), posText(p2));
        // The clip check comes after setBox because it reads the counts of the region just set.
        reportClip();
        return 1;
    }

    /** {@code /hunt region sphere <x y z> [radius] [color c]} — highlights a sphere around a centre. */
    private static int regionSphere(CommandContext<FabricClientCommandSource> ctx, boolean hasR, boolean hasColor) {
        BlockPos center = new BlockPos(ctx.getArgument("x", Integer.class), ctx.getArgument("y", Integer.class), ctx.getArgument("z", Integer.class));
        // Without a radius the sphere has radius 0 around the centre block; negative values are
        // already refused by the integer argument's lower bound of 0.
        int radius = hasR ? ctx.getArgument("radius", Integer.class) : 0;
        // Only the upper bound is checked here, e.g. radius 300 exceeds MAX_SPHERE_RADIUS of 256
        // and is refused.
        if (radius > MAX_SPHERE_RADIUS) { send("message.blocksearch.region_too_big", String.valueOf(MAX_REGION_EDGE), String.valueOf(MAX_SPHERE_RADIUS)); return 0; }
        // An unknown colour is told, as for the searches, e.g. `color bogus`; an absent one (-2) is not.
        if (optColor(ctx, "color") == -1) { send("message.blocksearch.invalid_color", strArg(ctx, "color")); return 0; }
        // As for boxes, a present colour was validated above; otherwise GREEN is used.
        float[] color = hasColor ? rgbToFloat(parseColor(ctx.getArgument("color", String.class))) : HighlightRenderer.GREEN;
        // A false return from setSphere gives region_outside and a result of 0.
        if (!RegionHighlight.setSphere(center, radius, color)) { send("message.blocksearch.region_outside"); return 0; }
        send("message.blocksearch.region_sphere_on", posText(center), String.valueOf(radius));
        reportClip();
        return 1;
    }

    /** Tells the player when only part of the region is shown. */
    private static void reportClip() {
        // The clipped report gives the visible and total block counts from RegionHighlight as
        // strings.
        if (RegionHighlight.clipped())
            send("message.blocksearch.region_clipped", String.valueOf(RegionHighlight.visibleBlocks()), String.valueOf(RegionHighlight.totalBlocks()));
    }

    /**
     * Formats a position as `x, y, z`, e.g. `10, 64, -3`.
     */
    private static String posText(BlockPos p) { return p.getX() + ", " + p.getY() + ", " + p.getZ(); }

    /** Suggests the named colours that match the typed prefix. */
    private static CompletableFuture<Suggestions> suggestColors(SuggestionsBuilder b) {
        // The typed prefix is lower-cased, so `RE` still suggests red; names come out in
        // GLOW_COLORS iteration order, which Map.ofEntries leaves unspecified.
        String remaining = b.getRemaining().toLowerCase(Locale.ROOT);
        for (String name : GLOW_COLORS.keySet()) if (name.startsWith(remaining)) b.suggest(name);
        return b.buildFuture();
    }

    /**
     * BLOCK ends the search and clears its highlights, ENTITY stops the glow, STRUCTURE the
     * locator and RAID the raid glow; any other category, CLEAR here, stops all of these and
     * clears the region highlight as well.
     */
    private static int clear(Category what) {
        if (what == Category.BLOCK) { BlockSearchSearch.stopSearch(); HighlightRenderer.clear(); }
        else if (what == Category.ENTITY) EntityGlow.stopGlow();
        else if (what == Category.STRUCTURE) StructureLocator.stop();
        else if (what == Category.RAID) EntityGlow.stopRaid();
        else { BlockSearchSearch.stopSearch(); HighlightRenderer.clear(); EntityGlow.stopGlow(); EntityGlow.stopRaid(); StructureLocator.stop(); RegionHighlight.clear(); }
        // The same cleared message is sent whatever was stopped, and 1 is returned even when
        // nothing was active.
        send("message.blocksearch.cleared");
        return 1;
    }

    /** A region coordinate: an absolute integer, or {@code ~} / {@code ~n} for the player's own
     *  coordinate plus an offset. Returns the absolute integer coordinate; without a player a relative
     *  coordinate is rejected. */
    public static final class CoordArgument implements ArgumentType<Integer> {
        /**
         * Axis 0, 1 and 2 pick the player's x, y or z when a coordinate is relative.
         */
        public static final CoordArgument X = new CoordArgument(0), Y = new CoordArgument(1), Z = new CoordArgument(2);
        private static final SimpleCommandExceptionType BAD_COORD =
                new SimpleCommandExceptionType(Component.translatable("message.blocksearch.arg_bad_value"));
        private final int axis;
        private CoordArgument(int axis) { this.axis = axis; }

        @Override public Integer parse(StringReader reader) throws CommandSyntaxException {
            // The token is read up to the next space by hand, so the ~ forms reach this code
            // instead of failing a number reader.
            int start = reader.getCursor();
            while (reader.canRead() && reader.peek() != ' ') reader.skip();
            String token = reader.getString().substring(start, reader.getCursor());
            // An empty token, e.g. the cursor sitting on a space, is a bad coordinate.
            if (token.isEmpty()) throw BAD_COORD.createWithContext(reader);
            if (token.startsWith("~")) {
                var mc = Minecraft.getInstance();
                // Relative forms need the local player; with none loaded the token is refused.
                if (mc.player == null) throw BAD_COORD.createWithContext(reader);
                double base = (axis == 0) ? mc.player.getX() : (axis == 1 ? mc.player.getY() : mc.player.getZ());
                double off = 0;
                String rest = token.substring(1);
                if (!rest.isEmpty()) {
                    // The offset may be fractional: with x = 10.7, `~-1.5` gives floor(9.2) = 9,
                    // and `~` alone adds 0.
                    try { off = Double.parseDouble(rest); } catch (NumberFormatException e) { throw BAD_COORD.createWithContext(reader); }
                }
                // Mth.floor rounds toward negative infinity, so a sum of -0.5 becomes -1, not 0.
                return Mth.floor(base + off);
            }
            // Absolute coordinates must be plain integers; `10.5` is refused, unlike a fractional
            // relative offset.
            try { return Integer.parseInt(token); } catch (NumberFormatException e) { throw BAD_COORD.createWithContext(reader); }
        }
        @Override public Collection<String> getExamples() { return List.of("~", "~5", "100"); }
    }

    /**
     * Returns null without messaging, leaving the report to the caller, unlike the overload taking
     * a context. A bare path gets the minecraft namespace, e.g. `cow` becomes `minecraft:cow`.
     */
    private static EntityType<?> resolveType(String id) {
        String full = id.contains(":") ? id : "minecraft:" + id;
        Identifier rl;
        // Any failure to parse the identifier, such as characters not allowed in ids, yields null.
        try { rl = Identifier.parse(full); } catch (Exception e) { return null; }
        // The registry's minecraft:empty entry is filtered out, so that id is treated as not
        // found.
        return BuiltInRegistries.ENTITY_TYPE.getOptional(rl)
                .filter(t -> t != BuiltInRegistries.ENTITY_TYPE.getOptional(Identifier.parse("minecraft:empty")).orElse(null))
                .orElse(null);
    }

    /**
     * Returns packed RGB for `#rrggbb` or a colour name and -1 for null, a wrong length or an
     * unknown name; callers treat any negative as invalid. E.g. `#FF8800` gives 0xFF8800 and `Red`
     * gives 0xFF5555.
     */
    static int parseColor(String token) {
        if (token == null) return -1;
        if (token.startsWith("#")) {
            // Exactly seven characters including the hash are required, so the short form `#F80`
            // gives -1.
            try { if (token.length() != 7) return -1; return Integer.parseInt(token.substring(1), 16); }
            catch (NumberFormatException e) { return -1; }
        }
        // Lookup is case-insensitive because every key in GLOW_COLORS is lower case.
        return GLOW_COLORS.getOrDefault(token.toLowerCase(Locale.ROOT), -1);
    }

    /**
     * Splits packed RGB into red, green and blue fractions in 0..1, e.g. 0xFF5555 gives (1.0,
     * 0.333, 0.333) since 0x55 is 85 and 85/255 is one third.
     */
    static float[] rgbToFloat(int rgb) {
        return new float[]{((rgb >> 16) & 0xFF) / 255f, ((rgb >> 8) & 0xFF) / 255f, (rgb & 0xFF) / 255f};
    }

    /**
     * Sends a translatable system message to the local player; with no player loaded the message
     * is dropped.
     */
    private static void send(String key, Object... args) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null) mc.player.sendSystemMessage(Component.translatable(key, args));
    }

    /** Parsed {@code /hunt} tail. */
    public static final class HuntArgs {
        /**
         * emptyArgs, parse and parseTokens each overwrite this, so BLOCK is only the field's
         * starting value.
         */
        Category category = Category.BLOCK;
        /**
         * First id of the line, kept as typed; null for categories whose lines start with options.
         */
        String primaryId;
        /**
         * Ids added with `and`, at most MAX_TARGETS of them, kept as typed rather than
         * lower-cased.
         */
        final List<String> extraIds = new ArrayList<>();
        /**
         * Raw colour words in typed order; they are parsed when the command runs so errors can
         * name the typed word.
         */
        final List<String> colorTokens = new ArrayList<>();
        boolean once;
        boolean broadcast;
        /**
         * -1 means not given; parseTokens checks >= 0 to spot a repeated radius.
         */
        int radius = -1;
        /**
         * -1 means not given; a second `count` is detected the same way as radius.
         */
        int count = -1;
        /** Set when the line could not be parsed; thrown only on execute so typing never interrupts. */
        transient CommandSyntaxException parseError;
        /**
         * Counts the primary id plus extras, e.g. `stone and dirt and sand` gives 3.
         */
        public int idCount() { return (primaryId == null ? 0 : 1) + extraIds.size(); }
    }

    /**
     * TARGET marks crosshair and hand lines, whose first id comes from the world; CLEAR is the
     * category clear() falls back on to stop everything.
     */
    public enum Category { BLOCK, ENTITY, STRUCTURE, TARGET, RAID, CLEAR }

    /** Colour name -> packed RGB. */
    public static final Map<String, Integer> GLOW_COLORS = Map.ofEntries(
        Map.entry("black", 0x000000), Map.entry("dark_blue", 0x0000AA),
        Map.entry("dark_green", 0x00AA00), Map.entry("dark_aqua", 0x00AAAA),
        Map.entry("dark_red", 0xAA0000), Map.entry("dark_purple", 0xAA00AA),
        Map.entry("gold", 0xFFAA00), Map.entry("gray", 0xAAAAAA),
        Map.entry("dark_gray", 0x555555), Map.entry("blue", 0x5555FF),
        Map.entry("green", 0x55FF55), Map.entry("aqua", 0x55FFFF),
        Map.entry("red", 0xFF5555), Map.entry("light_purple", 0xFF55FF),
        Map.entry("yellow", 0xFFFF55), Map.entry("white", 0xFFFFFF),
        Map.entry("orange", 0xFFAA00), Map.entry("light_green", 0x55FF55),
        Map.entry("cyan", 0x55FFFF));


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
        /**
         * Shared exception types; each throw calls create() for a new exception with the
         * translated message.
         */
        private static final SimpleCommandExceptionType UNKNOWN = new SimpleCommandExceptionType(Component.translatable("message.blocksearch.arg_unknown"));
        private static final SimpleCommandExceptionType DUP = new SimpleCommandExceptionType(Component.translatable("message.blocksearch.arg_dup"));
        private static final SimpleCommandExceptionType BAD_VALUE = new SimpleCommandExceptionType(Component.translatable("message.blocksearch.arg_bad_value"));
        private static final SimpleCommandExceptionType NOT_ALLOWED = new SimpleCommandExceptionType(Component.translatable("message.blocksearch.arg_not_allowed"));
        private static final SimpleCommandExceptionType TOO_MANY = new SimpleCommandExceptionType(Component.translatable("message.blocksearch.arg_too_many"));

        /**
         * The category decides which options are allowed and whether the first word is an id.
         */
        private final Category category;

        private HuntArgsArgument(Category category) { this.category = category; }

        /**
         * Factory giving a whole-line argument for one category.
         */
        public static HuntArgsArgument type(Category category) { return new HuntArgsArgument(category); }

        /** Reads the whole remaining line. A parse error is stored on the result instead of thrown. */
        @Override
        public HuntArgs parse(StringReader reader) throws CommandSyntaxException {
            // Splits the rest of the input on spaces and skips runs of them, so `stone  once`
            // gives [stone, once].
            List<String> words = new ArrayList<>();
            while (reader.canRead()) {
                if (reader.peek() == ' ') { reader.skip(); continue; }
                int start = reader.getCursor();
                while (reader.canRead() && reader.peek() != ' ') reader.skip();
                words.add(reader.getString().substring(start, reader.getCursor()));
            }
            // A parse failure is caught and stored, so Brigadier sees a successful parse and
            // checkComplete throws it at execute time.
            try { return parseTokens(category, words); }
            catch (CommandSyntaxException error) {
                HuntArgs bad = new HuntArgs();
                bad.category = category;
                bad.parseError = error;
                // The first word is still kept as primaryId on the failed result.
                if (!words.isEmpty()) bad.primaryId = words.get(0);
                return bad;
            }
        }

        /** Throws the stored parse error, if any. */
        static void checkComplete(HuntArgs a) throws CommandSyntaxException {
            // Null arguments or no stored error leave nothing to throw.
            if (a == null || a.parseError == null) return;
            throw a.parseError;
        }

        /** Parses the tokens of a tail; throws on the first malformed token. */
        static HuntArgs parseTokens(Category category, List<String> words) throws CommandSyntaxException {
            HuntArgs a = new HuntArgs();
            a.category = category;
            // index walks the words; flag options advance it by 1 and options with a value by 2.
            int index = 0;
            // Block, glow and structure lines start with a required id; the others start with options.
            boolean startsWithId = category == Category.BLOCK
                    || category == Category.ENTITY
                    || category == Category.STRUCTURE;
            if (startsWithId) {
                // A line with no words throws with the branch's usage message, chosen by
                // missingIdKey.
                if (index >= words.size()) throw new SimpleCommandExceptionType(Component.translatable(missingIdKey(category))).create();
                a.primaryId = words.get(index++);
            }
            while (index < words.size()) {
                // Only the keyword is lower-cased, so `ONCE` works while ids and colour values are
                // stored as typed.
                String word = words.get(index).toLowerCase(Locale.ROOT);
                switch (word) {
                    // A repeated flag is an error rather than being ignored.
                    case "once" -> { if (a.once) throw DUP.create(); a.once = true; index++; }
                    case "broadcast" -> { if (a.broadcast) throw DUP.create(); a.broadcast = true; index++; }
                    case "radius" -> {
                        // radius is refused on raid and clear lines.
                        if (category == Category.RAID || category == Category.CLEAR) throw NOT_ALLOWED.create();
                        // The value must be the next word and lie in 1..MAX_RADIUS, e.g. `radius
                        // 300` or `radius x` throws BAD_VALUE; index then skips both keyword and
                        // value.
                        if (a.radius >= 0) throw DUP.create(); a.radius = intValue(words, index + 1, 1, MAX_RADIUS); index += 2;
                    }
                    case "count" -> {
                        // count is refused on structure, raid and clear lines, and its value range
                        // is 1..MAX_LIMIT.
                        if (category == Category.STRUCTURE || category == Category.RAID || category == Category.CLEAR) throw NOT_ALLOWED.create();
                        if (a.count >= 0) throw DUP.create(); a.count = intValue(words, index + 1, 1, MAX_LIMIT); index += 2;
                    }
                    case "color" -> {
                        // color may repeat; only the presence of a following word is checked here,
                        // its value later.
                        if (index + 1 >= words.size()) throw BAD_VALUE.create();
                        a.colorTokens.add(words.get(index + 1)); index += 2;
                    }
                    case "and" -> {
                        if (category == Category.RAID || category == Category.CLEAR) throw NOT_ALLOWED.create();
                        // The check runs before adding, so with MAX_TARGETS at 16 the 17th `and`
                        // throws TOO_MANY.
                        if (a.extraIds.size() >= MAX_TARGETS) throw TOO_MANY.create();
                        if (index + 1 >= words.size()) throw BAD_VALUE.create();
                        String id = words.get(index + 1); index += 2;
                        // `all` is refused as an extra glow id, whatever its case.
                        if (category == Category.ENTITY && "all".equalsIgnoreCase(id)) throw NOT_ALLOWED.create();
                        a.extraIds.add(id);
                    }
                    // Any other word, including a second bare id after the first, is UNKNOWN.
                    default -> throw UNKNOWN.create();
                }
            }
            // A glow line whose first id is `all` must have no extras; this is checked after the
            // loop, so word order does not matter.
            if (category == Category.ENTITY && "all".equalsIgnoreCase(a.primaryId) && !a.extraIds.isEmpty()) throw NOT_ALLOWED.create();
            return a;
        }

        /**
         * Picks the usage text for a missing first id; categories other than ENTITY and STRUCTURE
         * get the block usage.
         */
        private static String missingIdKey(Category category) {
            if (category == Category.ENTITY) return "message.blocksearch.usage_glow";
            if (category == Category.STRUCTURE) return "message.blocksearch.usage_structure";
            return "message.blocksearch.usage_block";
        }

        /**
         * Reads words[idx] as an int within [min, max]; a missing word, a non-number or a value
         * out of range each give BAD_VALUE.
         */
        private static int intValue(List<String> words, int idx, int min, int max) throws CommandSyntaxException {
            if (idx >= words.size()) throw BAD_VALUE.create();
            try {
                int v = Integer.parseInt(words.get(idx));
                // This BAD_VALUE is thrown inside the try but is no NumberFormatException, so it
                // passes out unchanged.
                if (v < min || v > max) throw BAD_VALUE.create();
                return v;
            } catch (NumberFormatException e) { throw BAD_VALUE.create(); }
        }

        @Override
        public <S> CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
            // Delegates to the static suggest, so the token chain and this whole-line type share
            // one suggestion logic.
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
            // The cursor is taken as the end of the input, so the last word is always the one
            // being completed.
            int cursor = input.length();
            // Complete the word under the cursor, whatever start the builder was given.
            int wordStart = cursor;
            while (wordStart > 0 && input.charAt(wordStart - 1) != ' ') wordStart--;
            // E.g. input `/hunt block stone an` gives current `an`, the text after the last space.
            String current = input.substring(wordStart, cursor);
            // Earlier words, lower-cased by tokens().
            List<String> before = tokens(input.substring(0, wordStart));
            // The command name is dropped with or without a leading slash, then the branch word,
            // so before holds only tail words.
            if (!before.isEmpty() && stripSlash(before.get(0)).equals("hunt")) before.remove(0);
            if (!before.isEmpty() && isBranch(stripSlash(before.get(0)))) before.remove(0);
            // prev is the word just before the one being typed, null on the first tail word; in
            // the example above it is `stone`.
            String prev = before.isEmpty() ? null : before.get(before.size() - 1);
            // Each request is logged with the builder's own start and remaining next to the values
            // computed here.
            SuggestLog.write("input=[" + input + "] start=" + rawBuilder.getStart() + " remaining=["
                    + rawBuilder.getRemaining() + "] cursor=" + cursor + " wordStart=" + wordStart + " current=["
                    + current + "] prev=[" + prev + "] category=" + category);

            // A new builder anchored at wordStart makes suggestions replace the whole current
            // word, whatever offset the incoming builder had.
            SuggestionsBuilder b = new SuggestionsBuilder(input, wordStart);
            // "all" as the first operand: no further ids may follow.
            boolean firstIsAll = !before.isEmpty() && before.get(0).equals("all");

            // After `and` or 和 an id is expected, and `all` is not offered there.
            if (prev != null && (prev.equals("and") || prev.equals("和")))
                return suggestIds(category, b, current, false);
            // After `color` the colour names starting with the typed text are offered.
            if (prev != null && prev.equals("color")) {
                for (String c : GLOW_COLORS.keySet()) if (c.startsWith(current)) b.suggest(c);
                return b.buildFuture();
            }
            // After a numeric option nothing is suggested; the player types the number.
            if (prev != null && (prev.equals("radius") || prev.equals("count") || prev.equals("范围") || prev.equals("数量")))
                return b.buildFuture();

            // The first word of an id line is the id slot.
            boolean idLine = category == Category.BLOCK
                    || category == Category.ENTITY
                    || category == Category.STRUCTURE
                    || category == Category.TARGET;
            // prev == null means the word being typed is the first tail word.
            if (idLine && prev == null) {
                // Target lines take their id from the world, so they start with options only.
                if (category == Category.TARGET) {
                    // Target lines offer every option name at this point, since no earlier option
                    // can have been used.
                    for (String s : List.of("once", "broadcast", "radius", "count", "and", "color"))
                        if (s.startsWith(current)) b.suggest(s);
                    return b.buildFuture();
                }
                // before is empty here, so firstIsAll is false and `all` is offered on glow lines.
                return suggestIds(category, b, current, !firstIsAll);
            }

            // Option names, each hidden once used and when not allowed for the category.
            {
                // Each flag is found by scanning earlier words for the English or Chinese
                // spelling.
                boolean usedOnce = used(before, "once", "单次");
                boolean usedBroadcast = used(before, "broadcast", "播报");
                boolean usedRadius = used(before, "radius", "范围");
                boolean usedCount = used(before, "count", "数量");
                // andCount hides `and` once MAX_TARGETS extras are typed, matching the TOO_MANY
                // limit in parseTokens.
                int andCount = countOf(before, "and", "和");
                for (String suggestion : List.of("once", "broadcast", "radius", "count", "and", "color")) {
                    // Each suggestion starts from a prefix match, and the rules below can only
                    // turn it off.
                    boolean ok = suggestion.startsWith(current);
                    if (suggestion.equals("once") && usedOnce) ok = false;
                    if (suggestion.equals("broadcast") && usedBroadcast) ok = false;
                    if (suggestion.equals("radius") && usedRadius) ok = false;
                    if (suggestion.equals("count") && usedCount) ok = false;
                    if (suggestion.equals("and") && (andCount >= MAX_TARGETS || firstIsAll)) ok = false;
                    // RAID hides radius, count and and, and STRUCTURE hides count, the same
                    // options parseTokens refuses for them.
                    if (category == Category.RAID && (suggestion.equals("radius") || suggestion.equals("count") || suggestion.equals("and"))) ok = false;
                    if (category == Category.STRUCTURE && suggestion.equals("count")) ok = false;
                    if (ok) b.suggest(suggestion);
                }
            }

            return b.buildFuture();
        }

        /** Splits on whitespace and lower-cases every token. */
        private static List<String> tokens(String words) {
            // Empty input splits into a single empty string, which the isEmpty check drops, giving
            // an empty list.
            List<String> out = new ArrayList<>();
            for (String token : words.trim().split("\\s+")) {
                if (!token.isEmpty()) out.add(token.toLowerCase(Locale.ROOT));
            }
            return out;
        }

        /** Drops a single leading '/'. */
        private static String stripSlash(String s) { return s.startsWith("/") ? s.substring(1) : s; }

        /**
         * True when any earlier word equals either spelling.
         */
        private static boolean used(List<String> before, String a, String b) {
            for (String t : before) if (t.equals(a) || t.equals(b)) return true;
            return false;
        }

        /**
         * Counts earlier words equal to either spelling.
         */
        private static int countOf(List<String> before, String a, String b) {
            int n = 0;
            for (String t : before) if (t.equals(a) || t.equals(b)) n++;
            return n;
        }

        /** Whether a word is a branch keyword of {@code /hunt}. */
        private static boolean isBranch(String first) {
            return BRANCHES.contains(first);
        }

        /**
         * Tail branch words in English and Chinese; removing the first one leaves only the tail in
         * before.
         */
        private static final List<String> BRANCHES = List.of(
                "block", "crosshair", "hand", "glow", "structure", "raid", "clear", "方块", "准星", "手持", "发光", "结构", "袭击", "清除");

        /** Suggests registry ids for the given category matching {@code remaining}: entity → {@code all}
         *  (if {@code offerAll}), the chicken jockey and all registered types; block/target → blocks;
         *  structure → the built-in list. */
        private static CompletableFuture<Suggestions> suggestIds(
                Category category, SuggestionsBuilder b, String remaining, boolean offerAll) {
            // Glow lines get `all` when offerAll is set, the jockey, and each entity type except
            // the empty placeholder.
            if (category == Category.ENTITY) {
                if (offerAll && "all".startsWith(remaining)) b.suggest("all");
                // The jockey is offered in its full form whether the player types the full id or
                // the bare path.
                if ("minecraft:chicken_jockey".startsWith(remaining) || "chicken_jockey".startsWith(remaining))
                    b.suggest("minecraft:chicken_jockey");
                for (Identifier x : BuiltInRegistries.ENTITY_TYPE.keySet()) {
                    if (x.getPath().equals("empty")) continue; // skip the empty placeholder type
                    suggestId(b, x, remaining);
                }
            } else if (category == Category.BLOCK || category == Category.TARGET) {
                // Block and target lines share the block registry.
                for (Identifier x : BuiltInRegistries.BLOCK.keySet()) suggestId(b, x, remaining);
            } else if (category == Category.STRUCTURE) {
                // Structure ids match on the full id or on the part after `minecraft:`.
                for (String s : STRUCTURE_IDS)
                    if (s.startsWith(remaining) || s.substring("minecraft:".length()).startsWith(remaining))
                        b.suggest(s);
            }
            // Other categories, such as RAID, get no ids.
            return b.buildFuture();
        }

        /** Suggests the full id when either it or its path matches the typed prefix. */
        private static void suggestId(SuggestionsBuilder b, Identifier id, String remaining) {
            String full = id.toString();
            // E.g. typing `sto` matches the path of minecraft:stone, and the full id is suggested.
            if (full.startsWith(remaining) || id.getPath().startsWith(remaining)) b.suggest(full);
        }

        @Override
        public Collection<String> getExamples() {
            return List.of("stone and dirt color red once");
        }
    }

    /** A single token up to the next space. */
    public static final class TokenArgument implements ArgumentType<String> {
        /**
         * Stateless, so one shared instance serves every tail node.
         */
        public static final TokenArgument INSTANCE = new TokenArgument();
        private TokenArgument() {}
        @Override public String parse(StringReader reader) throws CommandSyntaxException {
            int start = reader.getCursor();
            while (reader.canRead() && reader.peek() != ' ') reader.skip();
            // An empty token, e.g. after a trailing space, fails as an unknown argument, so a
            // blank word never becomes a tail token.
            if (reader.getCursor() == start) throw CommandSyntaxException.BUILT_IN_EXCEPTIONS.dispatcherUnknownArgument().create();
            return reader.getString().substring(start, reader.getCursor());
        }
        @Override public Collection<String> getExamples() { return List.of("stone", "and", "dirt", "once"); }
    }

    /** Diagnostic log of suggestion requests in {@code logs/blocksearch-suggest.log}, emptied on the
     *  first write of each run. */
    static final class SuggestLog {
        /**
         * A relative path, resolved against the game's working directory.
         */
        private static final Path FILE =
                Path.of("logs", "blocksearch-suggest.log");
        /**
         * Set after the first truncating write of the run; guarded by the synchronized write.
         */
        private static boolean opened;
        private SuggestLog() {}
        /**
         * Synchronized so the truncate, the flag update and the appends are not interleaved by
         * concurrent suggestion requests.
         */
        static synchronized void write(String line) {
            try {
                if (!opened) {
                    Files.createDirectories(FILE.getParent());
                    // Writing an empty string empties the file left by an earlier run.
                    Files.writeString(FILE, "", StandardCharsets.UTF_8);
                    opened = true;
                }
                // CREATE is kept so appending still works if the file disappears after the first
                // write.
                Files.writeString(FILE, line + System.lineSeparator(), StandardCharsets.UTF_8,
                        StandardOpenOption.APPEND, StandardOpenOption.CREATE);
            } catch (IOException diagnosticMustNotCrashTheCommand) {
                // A failed diagnostic write must not break suggestions.
            }
        }
    }

    // 客户端指令：/hunt 方块 <方块ID> [半径] [上限]；/hunt 清除
    /** 默认搜索半径（区块），取自 EntityGlow。 */
    private static int defaultRadius() { return EntityGlow.defaultRadiusChunks(); }
    private static final int DEFAULT_RADIUS_FALLBACK = 8;

    /**
     * Builds the tree after the 方块 literal: an id, then a radius and limit, a colour, a second id,
     * or the 保持 and 不保持 literals, each path running a one-shot search, starting a keep or stopping
     * it. Ids are Identifiers, so a bare path is read back with the minecraft namespace, and
     * limits here stop at 4096.
     */
    private static RequiredArgumentBuilder<FabricClientCommandSource, Identifier> blockBranch() {
        return ClientCommands.argument("方块", IdentifierArgument.id())
                .suggests(BlockSearchCommands::suggestBlockId)
                // /hunt 方块 <id> -> 默认半径一次性搜索
                .executes(ctx -> BlockSearchSearch.run(getBlockId(ctx), defaultRadius(), DEFAULT_LIMIT))
                // /hunt 方块 <id> 保持 [radius] [limit]
                .then(literal("保持")
                        .executes(ctx -> keepBlock(ctx, false))
                        .then(radiusLimit(ctx -> keepBlock(ctx, false))))
                // /hunt 方块 <id> 不保持
                .then(ClientCommands.literal("不保持")
                        .executes(ctx -> stopBlockKeep(ctx)))
                // /hunt 方块 <id> <radius> [limit] -> 一次性搜索
                .then(ClientCommands.argument("radius", IntegerArgumentType.integer(1, MAX_RADIUS))
                        .executes(ctx -> BlockSearchSearch.run(getBlockId(ctx), intArg(ctx, "radius", defaultRadius()), DEFAULT_LIMIT))
                        .then(ClientCommands.argument("limit", IntegerArgumentType.integer(1, 4096))
                                .executes(ctx -> BlockSearchSearch.run(getBlockId(ctx), intArg(ctx, "radius", defaultRadius()), intArg(ctx, "limit", DEFAULT_LIMIT)))
                                // /hunt 方块 <id> <radius> <limit> 保持
                                .then(literal("保持")
                                        .executes(ctx -> keepBlock(ctx, false)))
                                // /hunt 方块 <id> <radius> <limit> 不保持
                                .then(literal("不保持")
                                        .executes(ctx -> stopBlockKeep(ctx)))
                        ))
                // /hunt 方块 <id> <颜色>; only a known colour, so `方块 diamond_ore gold_ore` reaches block2
                .then(ClientCommands.argument("颜色", ColorArgumentType.knownColor())
                        .suggests(BlockSearchCommands::suggestColor)
                        .executes(ctx -> runBlockColor(ctx))
                        // /hunt 方块 <id> <颜色> [radius] [limit] 保持
                        .then(radiusLimit(ctx -> runBlockColor(ctx)))
                        .then(literal("保持")
                                .executes(ctx -> keepBlock(ctx, false))
                                .then(radiusLimit(ctx -> keepBlock(ctx, false))))
                        .then(literal("不保持")
                                .executes(ctx -> stopBlockKeep(ctx)))
                )
                // /hunt 方块 <id> <id2> -> 多方块一次性搜索
                .then(ClientCommands.argument("block2", IdentifierArgument.id())
                        .suggests(BlockSearchCommands::suggestBlockId)
                        .executes(ctx -> BlockSearchSearch.runMulti(getBlockId(ctx), getBlockId2(ctx), defaultRadius(), DEFAULT_LIMIT, null, null))
                        // /hunt 方块 <id> <id2> [radius] [limit] 保持
                        .then(literal("保持")
                                .executes(ctx -> keepBlock(ctx, true))
                                .then(radiusLimit(ctx -> keepBlock(ctx, true))))
                        .then(literal("不保持")
                                .executes(ctx -> stopBlockKeep(ctx)))
                        // /hunt 方块 <id> <id2> <color>; only a known colour, so `<id2> 1 100` reaches radius
                        .then(ClientCommands.argument("颜色", ColorArgumentType.knownColor())
                                .suggests(BlockSearchCommands::suggestColor)
                                .executes(ctx -> runMultiColor(ctx, false))
                                .then(radiusLimit(ctx -> runMultiColor(ctx, false)))
                                .then(literal("保持")
                                        .executes(ctx -> keepBlock(ctx, true))
                                        .then(radiusLimit(ctx -> keepBlock(ctx, true))))
                                .then(literal("不保持")
                                        .executes(ctx -> stopBlockKeep(ctx)))
                                // /hunt 方块 <id> <id2> <color> <color2>
                                .then(ClientCommands.argument("color2", ColorArgumentType.color())
                                        .suggests(BlockSearchCommands::suggestColor)
                                        .executes(ctx -> runMultiColor(ctx, true))
                                        .then(radiusLimit(ctx -> runMultiColor(ctx, true)))
                                        .then(literal("保持")
                                                .executes(ctx -> keepBlock(ctx, true))
                                                .then(radiusLimit(ctx -> keepBlock(ctx, true))))
                                        .then(literal("不保持")
                                                .executes(ctx -> stopBlockKeep(ctx)))))
                        // /hunt 方块 <id> <id2> <radius> [limit]
                        .then(ClientCommands.argument("radius", IntegerArgumentType.integer(1, MAX_RADIUS))
                                .executes(ctx -> BlockSearchSearch.runMulti(getBlockId(ctx), getBlockId2(ctx), intArg(ctx, "radius", defaultRadius()), DEFAULT_LIMIT, null, null))
                                .then(literal("保持")
                                        .executes(ctx -> keepBlock(ctx, true)))
                                .then(literal("不保持")
                                        .executes(ctx -> stopBlockKeep(ctx)))
                                .then(ClientCommands.argument("limit", IntegerArgumentType.integer(1, 4096))
                                        .executes(ctx -> BlockSearchSearch.runMulti(getBlockId(ctx), getBlockId2(ctx), intArg(ctx, "radius", defaultRadius()), intArg(ctx, "limit", DEFAULT_LIMIT), null, null))
                                        .then(literal("保持")
                                                .executes(ctx -> keepBlock(ctx, true)))
                                        .then(literal("不保持")
                                                .executes(ctx -> stopBlockKeep(ctx))))));
    }

    /**
     * Stops the keep search and clears its highlights; any ids typed before 不保持 are not used.
     */
    private static int stopBlockKeep(CommandContext<FabricClientCommandSource> ctx) {
        BlockSearchSearch.stopKeep();
        HighlightRenderer.clear();
        send("message.blocksearch.keep_off");
        return 1;
    }

    /** 发光子命令：keep variants with broadcast (播报 / 不播报 after 保持). */
    private static int runGlowKeepBc(CommandContext<FabricClientCommandSource> ctx, boolean bc) {
        // Runs the keep first and returns its result; the broadcast flag and its message are
        // applied after it.
        int r = runGlowKeep(ctx, true);
        EntityGlow.setKeepBroadcast(bc);
        send(bc ? "message.blocksearch.keep_broadcast_on" : "message.blocksearch.keep_broadcast_off");
        return r;
    }

    /**
     * Same as runGlowKeepBc for the path with a typed 颜色 word.
     */
    private static int runGlowTypeColorKeepBc(CommandContext<FabricClientCommandSource> ctx, boolean bc) {
        int r = runGlowTypeColorKeep(ctx, true);
        EntityGlow.setKeepBroadcast(bc);
        send(bc ? "message.blocksearch.keep_broadcast_on" : "message.blocksearch.keep_broadcast_off");
        return r;
    }

    /**
     * Same as runGlowKeepBc for the two-type path.
     */
    private static int runGlowMultiBc(CommandContext<FabricClientCommandSource> ctx, boolean bc) {
        int r = runGlowMulti(ctx, true);
        EntityGlow.setKeepBroadcast(bc);
        send(bc ? "message.blocksearch.keep_broadcast_on" : "message.blocksearch.keep_broadcast_off");
        return r;
    }

    /** 方块搜索：保持 [radius] [limit]（单方块 multi=false；多方块 multi=true）。 */
    private static int keepBlock(CommandContext<FabricClientCommandSource> ctx, boolean multi) {
        // Colours are optional: an absent or unknown colour becomes null and is passed on as is;
        // color2 is read only in the two-id form.
        float[] c1 = colorOrNull(ctx, "颜色");
        float[] c2 = multi ? colorOrNull(ctx, "color2") : null;
        // radius and limit fall back to defaults when the matched path has no such argument.
        int radius = intArg(ctx, "radius", defaultRadius());
        int limit = intArg(ctx, "limit", DEFAULT_LIMIT);
        if (multi) {
            // fromTarget and crosshair are both false because the ids were typed.
            BlockSearchSearch.startKeep(getBlockId(ctx), getBlockId2(ctx), false, false, radius, limit, c1, c2);
            // The message lists both ids as `a + b`.
            send("message.blocksearch.keep_on", getBlockId(ctx) + " + " + getBlockId2(ctx));
        } else {
            BlockSearchSearch.startKeep(getBlockId(ctx), null, false, false, radius, limit, c1, null);
            send("message.blocksearch.keep_on", getBlockId(ctx));
        }
        return 1;
    }

    /**
     * Maps both absent (-2) and unknown (-1) to null, so callers cannot tell them apart.
     */
    private static float[] colorOrNull(CommandContext<FabricClientCommandSource> ctx, String name) {
        int rgb = optColor(ctx, name);
        if (rgb < 0) return null;
        return rgbToFloat(rgb);
    }

    /** /hunt 方块 <id> <颜色> -> 单方块一次性搜索，使用指定颜色。 */
    private static int runBlockColor(CommandContext<FabricClientCommandSource> ctx) {
        // The 颜色 node is on this path, so c1 < 0 means an unknown colour such as `#12`, which
        // knownColor lets through; the typed word is named in the message.
        int c1 = optColor(ctx, "颜色");
        if (c1 < 0) {
            send("message.blocksearch.invalid_color", strArg(ctx, "颜色"));
            return 0;
        }
        return BlockSearchSearch.runWithColor(getBlockId(ctx), intArg(ctx, "radius", defaultRadius()), intArg(ctx, "limit", DEFAULT_LIMIT), rgbToFloat(c1));
    }

    private static int runMultiColor(CommandContext<FabricClientCommandSource> ctx, boolean twoColors) {
        int c1 = optColor(ctx, "颜色");
        if (c1 < 0) { send("message.blocksearch.invalid_color", strArg(ctx, "颜色")); return 0; }
        // With one colour both ids share it; f2 is replaced only when color2 was typed.
        float[] f1 = rgbToFloat(c1); float[] f2 = f1;
        if (twoColors) {
            int c2 = optColor(ctx, "color2");
            if (c2 < 0) { send("message.blocksearch.invalid_color", strArg(ctx, "color2")); return 0; }
            f2 = rgbToFloat(c2);
        }
        // Optional radius and limit fall back to their defaults through intArg.
        return BlockSearchSearch.runMulti(getBlockId(ctx), getBlockId2(ctx), intArg(ctx, "radius", defaultRadius()), intArg(ctx, "limit", DEFAULT_LIMIT), f1, f2);
    }

    /** /hunt 准星 | /hunt 手持 -> 用准星 / 手持方块 ID 一次性搜索。 */
    private static LiteralArgumentBuilder<FabricClientCommandSource> huntBranch(String name, boolean crosshair) {
        // Builds the 准星 or 手持 tree; the flag chooses crosshair versus hand and is passed unchanged
        // into every run and keep call below.
        return ClientCommands.literal(name)
                .executes(ctx -> BlockSearchSearch.runTargeted(crosshair, defaultRadius(), DEFAULT_LIMIT))
                .then(literal("保持")
                        .executes(ctx -> keepTargeted(ctx, crosshair))
                        .then(radiusLimit(ctx -> keepTargeted(ctx, crosshair))))
                .then(literal("不保持")
                        .executes(ctx -> stopBlockKeep(ctx)))
                .then(ClientCommands.argument("radius", IntegerArgumentType.integer(1, MAX_RADIUS))
                        .executes(ctx -> BlockSearchSearch.runTargeted(crosshair, intArg(ctx, "radius", defaultRadius()), DEFAULT_LIMIT))
                        .then(literal("保持")
                                .executes(ctx -> keepTargeted(ctx, crosshair)))
                        .then(literal("不保持")
                                .executes(ctx -> stopBlockKeep(ctx)))
                        .then(ClientCommands.argument("limit", IntegerArgumentType.integer(1, 4096))
                                .executes(ctx -> BlockSearchSearch.runTargeted(crosshair, intArg(ctx, "radius", defaultRadius()), intArg(ctx, "limit", DEFAULT_LIMIT)))
                                .then(literal("保持")
                                        .executes(ctx -> keepTargeted(ctx, crosshair)))
                                .then(literal("不保持")
                                        .executes(ctx -> stopBlockKeep(ctx)))))
                .then(ClientCommands.argument("颜色", ColorArgumentType.color())
                        .suggests(BlockSearchCommands::suggestColor)
                        .executes(ctx -> runTargetedColor(ctx, crosshair))
                        .then(radiusLimit(ctx -> runTargetedColor(ctx, crosshair)))
                        .then(literal("保持")
                                .executes(ctx -> keepTargeted(ctx, crosshair))
                                .then(radiusLimit(ctx -> keepTargeted(ctx, crosshair))))
                        .then(literal("不保持")
                                .executes(ctx -> stopBlockKeep(ctx))));
    }

    private static int runTargetedColor(CommandContext<FabricClientCommandSource> ctx, boolean crosshair) {
        int rgb = optColor(ctx, "颜色");
        if (rgb < 0) { send("message.blocksearch.invalid_color", strArg(ctx, "颜色")); return 0; }
        // The colour was validated above, so rgbToFloat gets a non-negative value.
        return BlockSearchSearch.runTargeted(crosshair, intArg(ctx, "radius", defaultRadius()), intArg(ctx, "limit", DEFAULT_LIMIT), rgbToFloat(rgb));
    }

    private static int keepTargeted(CommandContext<FabricClientCommandSource> ctx, boolean crosshair) {
        // The target is resolved once, when the keep starts; with nothing found no keep is started
        // and 0 is returned.
        Identifier target = BlockSearchSearch.resolveTarget(crosshair);
        if (target == null) {
            send("message.blocksearch.no_target");
            return 0;
        }
        float[] c1 = colorOrNull(ctx, "颜色");
        // The crosshair flag is forwarded along with the resolved id string, with no second id and
        // no second colour.
        BlockSearchSearch.startKeep(target.toString(), null, false, crosshair, intArg(ctx, "radius", defaultRadius()), intArg(ctx, "limit", DEFAULT_LIMIT), c1, null);
        send("message.blocksearch.keep_on", target.toString());
        return 1;
    }

    /** /hunt 颜色 方块 <color> / /hunt 颜色 发光 <color> -> set glow / box color. */
    private static LiteralArgumentBuilder<FabricClientCommandSource> colorBranch() {
        // Only sets a default colour for later box highlights or glows; no search is started.
        return ClientCommands.literal("颜色")
                .then(literal("方块")
                        .then(ClientCommands.argument("颜色", ColorArgumentType.color())
                                .suggests(BlockSearchCommands::suggestColor)
                                .executes(ctx -> applyColor(ctx, true))))
                .then(literal("发光")
                        .then(ClientCommands.argument("颜色", ColorArgumentType.color())
                                .suggests(BlockSearchCommands::suggestColor)
                                .executes(ctx -> applyColor(ctx, false))));
    }

    private static int applyColor(CommandContext<FabricClientCommandSource> ctx, boolean block) {
        String raw = strArg(ctx, "颜色");
        int rgb = parseColor(raw);
        if (rgb < 0) { send("message.blocksearch.invalid_color", raw); return 0; }
        // Box highlights take a float triple, while the glow takes a packed int.
        if (block) {
            HighlightRenderer.setBoxColor(rgbToFloat(rgb));
            send("message.blocksearch.box_color_set", raw);
        } else {
            EntityGlow.setGlowColor(rgb);
            send("message.blocksearch.glow_color_set", raw);
        }
        return 1;
    }

    /** /hunt 发光 [radius] [limit] | 发光 全部 | 发光 袭击 ... | 发光 <type> [颜色 ... | 和 <type2> ...] */
    private static LiteralArgumentBuilder<FabricClientCommandSource> glowBranch() {
        // The tree is built in pieces and joined at the end, since the type chain is long.
        LiteralArgumentBuilder<FabricClientCommandSource> root = ClientCommands.literal("发光")
                // /hunt 发光 -> 切换发光开关
                .executes(ctx -> {
                    // A bare 发光 flips the glow on or off and reports the current radius when it
                    // turns on.
                    if (EntityGlow.toggle()) send("message.blocksearch.glow_on", EntityGlow.radiusChunks());
                    else send("message.blocksearch.glow_off");
                    return 1;
                });
        // All mobs within a range
        // /hunt 发光 全部 <radius> [limit]
        RequiredArgumentBuilder<FabricClientCommandSource, Integer> allRadius =
                ClientCommands.argument("radius", IntegerArgumentType.integer(1, MAX_RADIUS))
                        .executes(ctx -> applyGlow(ctx, null))
                        .then(ClientCommands.argument("limit", IntegerArgumentType.integer(1, 4096))
                                .executes(ctx -> applyGlow(ctx, null)));
        // 全部 without numbers enables the glow with a null type at the default radius and limit.
        LiteralArgumentBuilder<FabricClientCommandSource> all = ClientCommands.literal("全部")
                .executes(ctx -> { EntityGlow.enable(defaultRadius(), null, DEFAULT_LIMIT); send("message.blocksearch.glow_radius", EntityGlow.radiusChunks()); return 1; })
                .then(allRadius);
        // /hunt 发光 <radius> [limit]
        RequiredArgumentBuilder<FabricClientCommandSource, Integer> radiusArg =
                ClientCommands.argument("radius", IntegerArgumentType.integer(1, MAX_RADIUS))
                        .executes(ctx -> applyGlow(ctx, null))
                        .then(ClientCommands.argument("limit", IntegerArgumentType.integer(1, 4096))
                                .executes(ctx -> applyGlow(ctx, null)));
        // Single type with parameter chain
        // /hunt 发光 <type> [保持 | 不保持 | <radius> [limit [颜色]] | 颜色 <color> | 和 <type2>]
        RequiredArgumentBuilder<FabricClientCommandSource, String> typeArg =
                ClientCommands.argument("type", EntityTypeArgument.type())
                        .suggests(BlockSearchCommands::suggestEntityType)
                        .executes(ctx -> runGlowType(ctx))
                        .then(literal("保持")
                                .executes(ctx -> runGlowKeep(ctx, true))
                                .then(radiusLimit(ctx -> runGlowKeep(ctx, true)))
                                .then(literal("播报")
                                        .executes(ctx -> runGlowKeepBc(ctx, true))
                                        .then(radiusLimit(ctx -> runGlowKeepBc(ctx, true))))
                                .then(literal("不播报").executes(ctx -> runGlowKeepBc(ctx, false)))
                                .then(ClientCommands.argument("颜色", ColorArgumentType.color())
                                        .suggests(BlockSearchCommands::suggestColor)
                                        .executes(ctx -> runGlowKeep(ctx, true))
                                        .then(radiusLimit(ctx -> runGlowKeep(ctx, true)))
                                        .then(literal("播报")
                                                .executes(ctx -> runGlowKeepBc(ctx, true))
                                                .then(radiusLimit(ctx -> runGlowKeepBc(ctx, true))))
                                        .then(literal("不播报").executes(ctx -> runGlowKeepBc(ctx, false)))))
                        .then(literal("不保持").executes(ctx -> runGlowKeep(ctx, false)))
                        .then(ClientCommands.argument("radius", IntegerArgumentType.integer(1, MAX_RADIUS))
                                .executes(ctx -> runGlowType(ctx))
                                .then(ClientCommands.argument("limit", IntegerArgumentType.integer(1, 4096))
                                        .executes(ctx -> runGlowType(ctx))
                                        .then(ClientCommands.argument("颜色", ColorArgumentType.color())
                                                .suggests(BlockSearchCommands::suggestColor)
                                                .executes(ctx -> runGlowType(ctx)))))
                        // Type-specific color subcommands
                        .then(literal("颜色")
                                .then(ClientCommands.argument("颜色", ColorArgumentType.color())
                                        .suggests(BlockSearchCommands::suggestColor)
                                        .executes(ctx -> runGlowTypeColor(ctx))
                                        .then(radiusLimit(ctx -> runGlowTypeColor(ctx)))
                                        .then(literal("保持")
                                                .executes(ctx -> runGlowTypeColorKeep(ctx, true))
                                                .then(radiusLimit(ctx -> runGlowTypeColorKeep(ctx, true)))
                                                .then(literal("播报")
                                                        .executes(ctx -> runGlowTypeColorKeepBc(ctx, true))
                                                        .then(radiusLimit(ctx -> runGlowTypeColorKeepBc(ctx, true))))
                                                .then(literal("不播报")
                                                        .executes(ctx -> runGlowTypeColorKeepBc(ctx, false))))
                                        .then(literal("不保持")
                                                .executes(ctx -> runGlowTypeColorKeep(ctx, false)))))
                        // Multi-entity glow subcommands
                        .then(literal("和")
                                .then(ClientCommands.argument("type2", EntityTypeArgument.type())
                                        .suggests(BlockSearchCommands::suggestEntityType)
                                        .executes(ctx -> runGlowMulti(ctx, false))
                                        .then(literal("保持")
                                                .executes(ctx -> runGlowMulti(ctx, true))
                                                .then(radiusLimit(ctx -> runGlowMulti(ctx, true)))
                                                .then(literal("播报")
                                                        .executes(ctx -> runGlowMultiBc(ctx, true))
                                                        .then(radiusLimit(ctx -> runGlowMultiBc(ctx, true))))
                                                .then(literal("不播报")
                                                        .executes(ctx -> runGlowMultiBc(ctx, false))))
                                        .then(literal("不保持")
                                                .executes(ctx -> runGlowMultiKeepOff(ctx)))
                                        .then(ClientCommands.argument("颜色", ColorArgumentType.color())
                                                .suggests(BlockSearchCommands::suggestColor)
                                                .executes(ctx -> runGlowMulti(ctx, false))
                                                .then(radiusLimit(ctx -> runGlowMulti(ctx, false)))
                                                .then(ClientCommands.argument("color2", ColorArgumentType.color())
                                                        .suggests(BlockSearchCommands::suggestColor)
                                                        .executes(ctx -> runGlowMulti(ctx, false))
                                                        .then(radiusLimit(ctx -> runGlowMulti(ctx, false)))
                                                        .then(literal("保持")
                                                                .executes(ctx -> runGlowMulti(ctx, true))
                                                                .then(radiusLimit(ctx -> runGlowMulti(ctx, true)))
                                                                .then(literal("播报")
                                                                        .executes(ctx -> runGlowMultiBc(ctx, true))
                                                                        .then(radiusLimit(ctx -> runGlowMultiBc(ctx, true))))
                                                                .then(literal("不播报")
                                                                        .executes(ctx -> runGlowMultiBc(ctx, false))))
                                                        .then(literal("不保持")
                                                                .executes(ctx -> runGlowMultiKeepOff(ctx)))))));
        // The literal 全部, the integer radius, the raid literal and the type argument are siblings;
        // EntityTypeArgument refuses the token 袭击 so that word is not taken as a type.
        root.then(all);
        root.then(radiusArg);
        root.then(raidBranch());
        root.then(typeArg);
        return root;
    }

    /**
     * 发光 袭击 [颜色] [radius] [limit]                    -> 一次性袭击发光
     * 发光 袭击 [颜色] 保持 [播报 | 不播报] [radius] [limit] -> 持续检测袭击
     * 发光 袭击 [颜色] 不保持 [radius] [limit]              -> 同一次性袭击发光
     */
    private static LiteralArgumentBuilder<FabricClientCommandSource> raidBranch() {
        // Every path ends in runGlowRaid with keep and broadcast fixed by the literals; 不播报 and
        // 不保持 both map to false.
        return literal("袭击")
                .executes(ctx -> runGlowRaid(ctx, false, false))
                .then(radiusLimit(ctx -> runGlowRaid(ctx, false, false)))
                // /hunt 发光 袭击 <颜色> ...
                .then(ClientCommands.argument("颜色", ColorArgumentType.color())
                        .suggests(BlockSearchCommands::suggestColor)
                        .executes(ctx -> runGlowRaid(ctx, false, false))
                        .then(radiusLimit(ctx -> runGlowRaid(ctx, false, false)))
                        .then(literal("保持")
                                .executes(ctx -> runGlowRaid(ctx, true, false)).then(radiusLimit(ctx -> runGlowRaid(ctx, true, false)))
                                .then(literal("播报").executes(ctx -> runGlowRaid(ctx, true, true)).then(radiusLimit(ctx -> runGlowRaid(ctx, true, true))))
                                .then(literal("不播报").executes(ctx -> runGlowRaid(ctx, true, false)).then(radiusLimit(ctx -> runGlowRaid(ctx, true, false)))))
                        .then(literal("不保持")
                                .executes(ctx -> runGlowRaid(ctx, false, false))
                                .then(radiusLimit(ctx -> runGlowRaid(ctx, false, false)))))
                // /hunt 发光 袭击 保持 [播报 | 不播报]：持续检测，默认不播报
                .then(literal("保持")
                        .executes(ctx -> runGlowRaid(ctx, true, false)).then(radiusLimit(ctx -> runGlowRaid(ctx, true, false)))
                        .then(literal("播报").executes(ctx -> runGlowRaid(ctx, true, true)).then(radiusLimit(ctx -> runGlowRaid(ctx, true, true))))
                        .then(literal("不播报").executes(ctx -> runGlowRaid(ctx, true, false)).then(radiusLimit(ctx -> runGlowRaid(ctx, true, false)))))
                // /hunt 发光 袭击 不保持
                .then(literal("不保持")
                        .executes(ctx -> runGlowRaid(ctx, false, false))
                        .then(radiusLimit(ctx -> runGlowRaid(ctx, false, false))));
    }

    /**
     * keep=false: 仅在袭击进行中时开启袭击发光。
     * keep=true:  开启袭击持续检测；bc 控制是否播报。
     */
    private static int runGlowRaid(CommandContext<FabricClientCommandSource> ctx, boolean keep, boolean bc) {
        BlockSearch.LOGGER.info("[raid] cmd executed keep={} broadcast={} inProgress={}", keep, bc, EntityGlow.raidInProgress());
        // An absent colour is -2 and falls back to the current glow colour below; only -1, an
        // unknown word, is reported.
        int rgb = optColor(ctx, "颜色");
        if (rgb == -1) { send("message.blocksearch.invalid_color", strArg(ctx, "颜色")); return 0; }
        int radius = intArg(ctx, "radius", defaultRadius());
        int limit = intArg(ctx, "limit", DEFAULT_LIMIT);
        // Keep mode starts without checking for a running raid and does not use the radius and
        // limit read above; the once mode below needs a raid in progress and passes both.
        if (keep) {
            // 未指定颜色时沿用当前发光颜色
            EntityGlow.enableRaidKeep(rgb >= 0 ? rgb : EntityGlow.glowColor());
            EntityGlow.setRaidBroadcast(bc);
            send("message.blocksearch.raid_keep_on");
            // 立即做一次扫描
            EntityGlow.refreshNow();
            return 1;
        } else {
            if (!EntityGlow.raidInProgress()) {
                send("message.blocksearch.raid_none");
                return 0;
            }
            EntityGlow.enableRaid(radius, limit, rgb >= 0 ? rgb : EntityGlow.glowColor());
            EntityGlow.setRaidBroadcast(bc);
            send("message.blocksearch.raid_on", radius);
            // 立即做一次扫描
            EntityGlow.refreshNow();
            return 1;
        }
    }

    /**
     * Both callers pass a null type; radius and limit come from the optional arguments.
     */
    private static int applyGlow(CommandContext<FabricClientCommandSource> ctx, EntityType<?> type) {
        int radius = intArg(ctx, "radius", defaultRadius());
        int limit = intArg(ctx, "limit", DEFAULT_LIMIT);
        EntityGlow.enable(radius, type, limit);
        // The message reports EntityGlow's radius after enabling, not the typed value.
        send("message.blocksearch.glow_radius", EntityGlow.radiusChunks());
        return 1;
    }

    /** /hunt 发光 <type> [radius [limit [颜色]]] -> 单类型；颜色可选，无颜色沿用当前/默认。 */
    private static int runGlowType(CommandContext<FabricClientCommandSource> ctx) {
        // The jockey is handled before the registry lookup, which has no such entry.
        if (isJockey(ctx)) {
            int rgb = optColor(ctx, "颜色");
            if (rgb == -1) { send("message.blocksearch.invalid_color", strArg(ctx, "颜色")); return 0; }
            // rgb may be -2 here when no colour was typed; it is handed on unchanged.
            EntityGlow.enableJockey(intArg(ctx, "radius", defaultRadius()), intArg(ctx, "limit", DEFAULT_LIMIT), rgb);
            send("message.blocksearch.glow_type_on", getTypeStr(ctx, "type"), EntityGlow.radiusChunks());
            return 1;
        }
        EntityType<?> type = resolveType(ctx, "type");
        // resolveType has already told the player which type was not found.
        if (type == null) return 0;
        int rgb = optColor(ctx, "颜色");
        if (rgb == -1) { send("message.blocksearch.invalid_color", strArg(ctx, "颜色")); return 0; }
        // A typed colour replaces the shared glow colour before enabling, so it is also the
        // fallback later commands read through glowColor.
        if (rgb >= 0) EntityGlow.setGlowColor(rgb);
        EntityGlow.enable(intArg(ctx, "radius", defaultRadius()), type, intArg(ctx, "limit", DEFAULT_LIMIT));
        send("message.blocksearch.glow_type_on", getTypeStr(ctx, "type"), EntityGlow.radiusChunks());
        return 1;
    }

    /** /hunt 发光 <type> 颜色 <color> [radius [limit]] -> 单类型一次性，使用指定颜色。 */
    private static int runGlowTypeColor(CommandContext<FabricClientCommandSource> ctx) {
        // 鸡骑士不在注册表中，单独处理
        if (isJockey(ctx)) {
            int rgb = optColor(ctx, "颜色");
            // The colour word is mandatory on this path, so any negative value is an unknown
            // colour.
            if (rgb < 0) { send("message.blocksearch.invalid_color", strArg(ctx, "颜色")); return 0; }
            // Untyped, the radius stays the current glow radius and the limit `DEFAULT_LIMIT`.
            EntityGlow.enableJockey(intArg(ctx, "radius", EntityGlow.radiusChunks()), intArg(ctx, "limit", DEFAULT_LIMIT), rgb);
            send("message.blocksearch.glow_type_on", getTypeStr(ctx, "type"), EntityGlow.radiusChunks());
            return 1;
        }
        EntityType<?> type = resolveType(ctx, "type");
        if (type == null) return 0;
        int rgb = optColor(ctx, "颜色");
        if (rgb < 0) { send("message.blocksearch.invalid_color", strArg(ctx, "颜色")); return 0; }
        // The colour goes with this type into enableWithColor instead of being set as the shared
        // glow colour, unlike runGlowType.
        EntityGlow.enableWithColor(type, rgb, intArg(ctx, "radius", defaultRadius()), intArg(ctx, "limit", DEFAULT_LIMIT));
        send("message.blocksearch.glow_type_on", getTypeStr(ctx, "type"), EntityGlow.radiusChunks());
        return 1;
    }

    /** /hunt 发光 <type> 颜色 <color> 保持 [radius] [limit] | 不保持 -> per-entity keep. */
    private static int runGlowTypeColorKeep(CommandContext<FabricClientCommandSource> ctx, boolean keep) {
        // The range from the arguments is stored first and serves both the jockey and the registry
        // path.
        EntityGlow.setRange(intArg(ctx, "radius", defaultRadius()), intArg(ctx, "limit", DEFAULT_LIMIT));
        if (isJockey(ctx)) {
            int rgb = optColor(ctx, "颜色");
            if (rgb < 0) { send("message.blocksearch.invalid_color", strArg(ctx, "颜色")); return 0; }
            // Keep passes the typed colour to the jockey keep; 不保持 only disables the keep.
            if (keep) { EntityGlow.enableJockeyKeep(rgb); send("message.blocksearch.glow_keep_on", getTypeStr(ctx, "type")); }
            else { EntityGlow.disableKeep(); send("message.blocksearch.glow_keep_off", getTypeStr(ctx, "type")); }
            return 1;
        }
        EntityType<?> type = resolveType(ctx, "type");
        if (type == null) return 0;
        int rgb = optColor(ctx, "颜色");
        if (rgb < 0) { send("message.blocksearch.invalid_color", strArg(ctx, "颜色")); return 0; }
        if (keep) {
            // The keep is enabled and then the colour is set; 不保持 ignores the colour, though it
            // was still validated above.
            EntityGlow.enableKeep(type);
            EntityGlow.setGlowColor(rgb);
            send("message.blocksearch.glow_keep_on", getTypeStr(ctx, "type"));
        } else {
            EntityGlow.disableKeep();
            send("message.blocksearch.glow_keep_off", getTypeStr(ctx, "type"));
        }
        return 1;
    }

    /** /hunt 发光 <type1> 和 <type2> [颜色 [color2]] [保持 [radius] [limit]] -> multi-entity. */
    private static int runGlowMulti(CommandContext<FabricClientCommandSource> ctx, boolean keep) {
        // Both types are looked up before the check, so two unknown types give two messages.
        EntityType<?> t1 = resolveType(ctx, "type");
        EntityType<?> t2 = resolveType(ctx, "type2");
        if (t1 == null || t2 == null) return 0;
        int c1 = optColor(ctx, "颜色");
        if (c1 == -1) { send("message.blocksearch.invalid_color", strArg(ctx, "颜色")); return 0; }
        int c2 = optColor(ctx, "color2");
        if (c2 == -1) { send("message.blocksearch.invalid_color", strArg(ctx, "color2")); return 0; }
        // E.g. no colours: both take the glow colour; `red` alone: both red; `red blue`: red and
        // blue. color2 only exists under 颜色, so c2 alone cannot be given.
        if (c1 == -2 && c2 == -2) { c1 = EntityGlow.glowColor(); c2 = c1; }
        else if (c2 == -2) c2 = c1;   // only first color given -> use for both
        if (keep) {
            // Keep stores the range first, then starts the keep for both types with their colours.
            EntityGlow.setRange(intArg(ctx, "radius", defaultRadius()), intArg(ctx, "limit", DEFAULT_LIMIT));
            EntityGlow.enableMultiKeep(t1, c1, t2, c2);
            send("message.blocksearch.glow_keep_on", getTypeStr(ctx, "type"));
            send("message.blocksearch.glow_keep_on", getTypeStr(ctx, "type2"));
        } else {
            // The one-shot form passes the range directly with both type-colour pairs.
            EntityGlow.enableMulti(t1, c1, t2, c2,
                    intArg(ctx, "radius", defaultRadius()), intArg(ctx, "limit", DEFAULT_LIMIT));
            send("message.blocksearch.glow_type_on", getTypeStr(ctx, "type"), EntityGlow.radiusChunks());
            send("message.blocksearch.glow_type_on", getTypeStr(ctx, "type2"), EntityGlow.radiusChunks());
        }
        return 1;
    }

    /**
     * keep=true:  /hunt 发光 <type> 保持 [颜色] [半径 [上限]] -> 开启保持。
     * keep=false: /hunt 发光 <type> 不保持                -> 关闭保持。
     */
    private static int runGlowKeep(CommandContext<FabricClientCommandSource> ctx, boolean keep) {
        // The range is stored before either branch runs, for keep and 不保持 alike.
        EntityGlow.setRange(intArg(ctx, "radius", defaultRadius()), intArg(ctx, "limit", DEFAULT_LIMIT));
        if (isJockey(ctx)) {
            int rgb = optColor(ctx, "颜色");
            if (rgb == -1) { send("message.blocksearch.invalid_color", strArg(ctx, "颜色")); return 0; }
            // Without a typed colour the jockey keep uses the current glow colour.
            if (keep) { EntityGlow.enableJockeyKeep(rgb >= 0 ? rgb : EntityGlow.glowColor()); send("message.blocksearch.glow_keep_on", getTypeStr(ctx, "type")); }
            else { EntityGlow.disableKeep(); send("message.blocksearch.glow_keep_off", getTypeStr(ctx, "type")); }
            return 1;
        }
        EntityType<?> type = resolveType(ctx, "type");
        if (type == null) return 0;
        int rgb = optColor(ctx, "颜色");
        if (rgb == -1) { send("message.blocksearch.invalid_color", strArg(ctx, "颜色")); return 0; }
        // A typed colour is stored as the shared glow colour, for keep and 不保持 alike.
        if (rgb >= 0) EntityGlow.setGlowColor(rgb);
        if (keep) {
            EntityGlow.enableKeep(type);
            send("message.blocksearch.glow_keep_on", getTypeStr(ctx, "type"));
        } else {
            EntityGlow.disableKeep();
            send("message.blocksearch.glow_keep_off", getTypeStr(ctx, "type"));
        }
        return 1;
    }

    /**
     * Types are resolved only to validate them and name them in the message; disableKeep takes no
     * type.
     */
    private static int runGlowMultiKeepOff(CommandContext<FabricClientCommandSource> ctx) {
        EntityType<?> t1 = resolveType(ctx, "type");
        EntityType<?> t2 = resolveType(ctx, "type2");
        if (t1 == null || t2 == null) return 0;
        EntityGlow.disableKeep();
        send("message.blocksearch.glow_keep_off", getTypeStr(ctx, "type") + " + " + getTypeStr(ctx, "type2"));
        return 1;
    }

    private static boolean isJockey(CommandContext<FabricClientCommandSource> ctx) {
        // Matches the raw type word, with or without namespace.
        String s = getTypeStr(ctx, "type").toLowerCase(Locale.ROOT);
        return s.equals("minecraft:chicken_jockey") || s.equals("chicken_jockey");
    }

    /**
     * Reports the raw word when it is no valid identifier and the namespaced id when the registry
     * has no such type or gives its empty entry; returns null in both cases.
     */
    private static EntityType<?> resolveType(CommandContext<FabricClientCommandSource> ctx, String name) {
        String raw = getTypeStr(ctx, name).toLowerCase(Locale.ROOT);
        String idStr = raw.contains(":") ? raw : "minecraft:" + raw;
        Identifier id;
        try {
            id = Identifier.parse(idStr);
        } catch (Exception e) {
            send("message.blocksearch.glow_type_not_found", raw);
            return null;
        }
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getOptional(id).orElse(null);
        if (type == null || type == BuiltInRegistries.ENTITY_TYPE.getOptional(Identifier.parse("minecraft:empty")).orElse(null)) {
            send("message.blocksearch.glow_type_not_found", idStr);
            return null;
        }
        return type;
    }

    private static String getTypeStr(CommandContext<FabricClientCommandSource> ctx, String name) {
        // The type word is stored as a String by EntityTypeArgument, already lower-cased.
        return ctx.getArgument(name, String.class);
    }

    /** Custom entity-type argument: reads the raw lower-cased token up to the next space; rejects the 袭击 literal. */
    public static final class EntityTypeArgument implements ArgumentType<String> {
        public static EntityTypeArgument type() { return new EntityTypeArgument(); }
        @Override public String parse(StringReader reader) throws CommandSyntaxException {
            int start = reader.getCursor();
            while (reader.canRead() && reader.peek() != ' ') reader.skip();
            // Reads up to the next space and lower-cases, so any word, even a non-id, parses and
            // is checked only when the command runs.
            String token = reader.getString().substring(start, reader.getCursor()).toLowerCase(Locale.ROOT);
            // Refusing 袭击 keeps the raid literal from also being read as an entity type.
            if (token.equals("袭击")) {
                throw CommandSyntaxException.BUILT_IN_EXCEPTIONS
                        .dispatcherUnknownArgument().createWithContext(reader);
            }
            return token;
        }
    }

    /**
     * Shorthand for ClientCommands.literal, used throughout the Chinese branches.
     */
    private static LiteralArgumentBuilder<FabricClientCommandSource> literal(String name) {
        return ClientCommands.literal(name);
    }

    /**
     * Each call returns a new radius node with an optional limit child, so every parent gets its
     * own copy running the given command; radius is 1..MAX_RADIUS and limit 1..4096.
     */
    private static RequiredArgumentBuilder<FabricClientCommandSource, Integer> radiusLimit(Command<FabricClientCommandSource> run) {
        return ClientCommands.argument("radius", IntegerArgumentType.integer(1, MAX_RADIUS))
                .executes(run)
                .then(ClientCommands.argument("limit", IntegerArgumentType.integer(1, 4096))
                        .executes(run));
    }

    /** Custom color argument: returns the raw token up to the next space; parsed later by parseColor. */
    public static final class ColorArgumentType implements ArgumentType<String> {
        private static final DynamicCommandExceptionType UNKNOWN_COLOR = new DynamicCommandExceptionType(
                token -> Component.translatable("message.blocksearch.invalid_color", token));
        /**
         * True for knownColor, whose parse refuses words that are no colour.
         */
        private final boolean known;
        private ColorArgumentType(boolean known) { this.known = known; }
        public static ColorArgumentType color() { return new ColorArgumentType(false); }
        /**
         * Refuses a word that is no colour, e.g. "gold_ore" or "1", so the dispatcher tries the next
         * branch; "#12" is still taken and told as a bad colour.
         */
        public static ColorArgumentType knownColor() { return new ColorArgumentType(true); }
        @Override public String parse(StringReader r) throws CommandSyntaxException {
            int s = r.getCursor();
            while (r.canRead() && r.peek() != ' ') r.skip();
            String token = r.getString().substring(s, r.getCursor());
            // Words starting with a hash pass even when malformed, so they reach the command and
            // get the invalid-colour message there.
            if (known && parseColor(token) < 0 && !token.startsWith("#")) {
                // The cursor is reset to the token start so the error points at the whole word and
                // the reader is left where it began.
                r.setCursor(s);
                throw UNKNOWN_COLOR.createWithContext(r, token);
            }
            return token;
        }
    }


    /** Parse optional color arg: -2 if absent (keep current), -1 if invalid, else hex code. */
    private static int optColor(CommandContext<FabricClientCommandSource> ctx, String name) {
        // getArgument throws IllegalArgumentException when no argument of that name is on the
        // path, which turns into -2.
        try {
            return parseColor(ctx.getArgument(name, String.class));
        } catch (IllegalArgumentException e) {
            return -2;
        }
    }

    /**
     * Gives an empty string for an absent argument; it only fills error messages.
     */
    private static String strArg(CommandContext<FabricClientCommandSource> ctx, String name) {
        try {
            return ctx.getArgument(name, String.class);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }


    /**
     * Same filtering as suggestColors, shaped as a suggestion provider for the Chinese branches.
     */
    private static CompletableFuture<Suggestions> suggestColor(CommandContext<FabricClientCommandSource> ctx, SuggestionsBuilder builder) {
        String remaining = builder.getRemaining().toLowerCase(Locale.ROOT);
        for (String name : GLOW_COLORS.keySet()) {
            if (name.startsWith(remaining)) builder.suggest(name);
        }
        return builder.buildFuture();
    }


    /** Suggest chicken_jockey plus all registry entity type IDs, filtered as the user types. */
    private static CompletableFuture<Suggestions> suggestEntityType(
            CommandContext<FabricClientCommandSource> ctx, SuggestionsBuilder builder) {
        String remaining = builder.getRemaining().toLowerCase(Locale.ROOT);
        // Special entry (not in registry) -> filter
        if ("chicken_jockey".startsWith(remaining)) builder.suggest("minecraft:chicken_jockey");
        // With a colon the full id must match, without one the path must; e.g. `minecraft` as
        // typed lists every minecraft entity, and `minecraft:c` matches ids such as minecraft:cow.
        boolean hasNamespace = remaining.contains(":");
        for (Identifier id : BuiltInRegistries.ENTITY_TYPE.keySet()) {
            if (id.getPath().equals("empty")) continue;
            if (hasNamespace) {
                // User has typed a namespace prefix -> match full ID only
                if (id.toString().startsWith(remaining)) builder.suggest(id.toString());
            } else {
                // Path match: suggest full ID if path starts with input
                if (id.getPath().startsWith(remaining)) builder.suggest(id.toString());
                // Input is exactly "minecraft" -> suggest all vanilla entities
                else if (id.getNamespace().equals("minecraft") && remaining.length() >= 9
                        && "minecraft".startsWith(remaining)) builder.suggest(id.toString());
            }
        }
        return builder.buildFuture();
    }

    private static LiteralArgumentBuilder<FabricClientCommandSource> structureBranch() {
        // The 结构 argument is an Identifier, so a bare path gets the minecraft namespace; radius
        // and limit may follow, alone or after 保持 or 不保持 with 播报 or 不播报.
        return ClientCommands.literal("结构")
                .then(ClientCommands.argument("结构", IdentifierArgument.id())
                        .suggests(BlockSearchCommands::suggestStructure)
                        .executes(ctx -> runStructure(ctx, false, false))
                        .then(radiusLimit(ctx -> runStructure(ctx, false, false)))
                        .then(literal("保持")
                                .executes(ctx -> runStructure(ctx, true, false))
                                .then(radiusLimit(ctx -> runStructure(ctx, true, false)))
                                .then(literal("播报").executes(ctx -> runStructure(ctx, true, true)).then(radiusLimit(ctx -> runStructure(ctx, true, true))))
                                .then(literal("不播报").executes(ctx -> runStructure(ctx, true, false)).then(radiusLimit(ctx -> runStructure(ctx, true, false)))))
                        .then(literal("不保持")
                                .executes(ctx -> runStructure(ctx, false, false))
                                .then(radiusLimit(ctx -> runStructure(ctx, false, false)))
                                .then(literal("播报").executes(ctx -> runStructure(ctx, false, true)).then(radiusLimit(ctx -> runStructure(ctx, false, true))))
                                .then(literal("不播报").executes(ctx -> runStructure(ctx, false, false)).then(radiusLimit(ctx -> runStructure(ctx, false, false))))));
    }

    /**
     * Passes one id string to the locator with radius, limit, keep and broadcast, and returns 1
     * without checking the outcome.
     */
    private static int runStructure(CommandContext<FabricClientCommandSource> ctx, boolean keep, boolean bc) {
        StructureLocator.locate(ctx.getArgument("结构", Identifier.class).toString(),
                intArg(ctx, "radius", defaultRadius()), intArg(ctx, "limit", DEFAULT_LIMIT), keep, bc);
        return 1;
    }


    private static CompletableFuture<Suggestions> suggestStructure(
            CommandContext<FabricClientCommandSource> ctx, SuggestionsBuilder builder) {
        // Structure ids match on the full id or the part after `minecraft:`, against the
        // lower-cased typed text.
        String remaining = builder.getRemaining().toLowerCase(Locale.ROOT);
        for (String id : STRUCTURE_IDS) {
            if (id.startsWith(remaining) || id.substring("minecraft:".length()).startsWith(remaining))
                builder.suggest(id);
        }
        return builder.buildFuture();
    }

    /** /hunt 清除 -> 清除高亮，停止所有保持与结构定位。 */
    private static LiteralArgumentBuilder<FabricClientCommandSource> clearBranch(String name) {
        // Unlike /hunt clear with no category, this does not stop the raid glow or clear the
        // region highlight.
        return ClientCommands.literal(name)
                .executes(ctx -> {
                    // Clears block highlights and stops the entity glow keep, the block keep and
                    // the structure locator. It sends its message directly, not through
                    // `send`.
                    HighlightRenderer.clear();
                    EntityGlow.disableKeep();
                    BlockSearchSearch.stopKeep();
                    StructureLocator.stop();
                    Minecraft mc = Minecraft.getInstance();
                    if (mc.player != null) {
                        mc.player.sendSystemMessage(Component.translatable("message.blocksearch.cleared"));
                    }
                    return 1;
                });
    }

    /**
     * Identifier's toString gives the namespaced form, e.g. `stone` is read back as
     * minecraft:stone.
     */
    private static String getBlockId(CommandContext<FabricClientCommandSource> ctx) {
        return ctx.getArgument("方块", Identifier.class).toString();
    }

    private static String getBlockId2(CommandContext<FabricClientCommandSource> ctx) {
        return ctx.getArgument("block2", Identifier.class).toString();
    }

    /**
     * Unlike the tail's suggestId, a typed text without a colon matches paths only and a
     * namespaced one full ids only.
     */
    private static CompletableFuture<Suggestions> suggestBlockId(CommandContext<FabricClientCommandSource> ctx, SuggestionsBuilder builder) {
        String remaining = builder.getRemaining().toLowerCase(Locale.ROOT);
        boolean hasNamespace = remaining.contains(":");
        for (Identifier id : BuiltInRegistries.BLOCK.keySet()) {
            if (hasNamespace) {
                if (id.toString().startsWith(remaining)) builder.suggest(id.toString());
            } else {
                // No namespace in input -> match against path only (skip minecraft: prefix)
                if (id.getPath().startsWith(remaining)) builder.suggest(id.toString());
            }
        }
        return builder.buildFuture();
    }

    /**
     * IntegerArgumentType.getInteger throws IllegalArgumentException when the path lacks the
     * argument, which yields def, so one helper serves nodes with and without radius or limit.
     */
    private static int intArg(CommandContext<FabricClientCommandSource> ctx, String name, int def) {
        try {
            return IntegerArgumentType.getInteger(ctx, name);
        } catch (IllegalArgumentException ignored) {
            return def;
        }
    }
}
