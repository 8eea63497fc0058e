/*
 * Runs the mod's structure search through scripted game sessions and checks what it draws and
 * says. Each test hands play a script of commands: /structure places structure starts, /servux
 * sends them as server data, /fill and /setblock build blocks for the loaded-chunk scanner, and
 * tick and render advance time and collect drawn boxes. The output is then split with starting
 * into cuboid lines and chat lines, which are compared in full and in order. The lines helper
 * joins block lists and single commands into one script, and chat drops the loading notice so the
 * expected chat does not depend on timing.
 */
package com.zalsanex.blocksearch;

import static com.zalsanex.blocksearch.StandIn.play;
import static com.zalsanex.blocksearch.StandIn.starting;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Structure jobs typed at the stand-in game: singleplayer starts, servux data, the fingerprint scanner, the 002 forms. */
class StructureJobsTest {
    /**
     * JUnit gives each test its own empty directory, so no session starts from a directory another
     * test used.
     */
    @TempDir
    Path dir;

    /**
     * Every box drawn without a colour option ends with this suffix; the colour test expects other
     * stroke and fill values in its place.
     */
    private static final String STYLE = " stroke=FF4CFFE5 fill=304CFFE5 width=1.0 top=false";

    // A desert pyramid's core around the centre TNT at 20 50 20 (chunk 1 1): exactly what the game's check reads.
    private static final List<String> PYRAMID = List.of(
            "/fill 19 50 19 21 50 21 tnt", "/setblock 20 51 20 cut_sandstone", "/setblock 20 52 20 stone_pressure_plate",
            "/setblock 20 63 20 blue_terracotta", "/setblock 18 52 20 chest", "/setblock 22 52 20 chest",
            "/setblock 20 52 18 chest", "/setblock 20 52 22 chest",
            "/setblock 18 53 18 chiseled_sandstone", "/setblock 18 54 18 cut_sandstone", "/setblock 18 55 18 sandstone",
            "/setblock 22 53 18 chiseled_sandstone", "/setblock 22 54 18 cut_sandstone", "/setblock 22 55 18 sandstone",
            "/setblock 18 53 22 chiseled_sandstone", "/setblock 18 54 22 cut_sandstone", "/setblock 18 55 22 sandstone",
            "/setblock 22 53 22 chiseled_sandstone", "/setblock 22 54 22 cut_sandstone", "/setblock 22 55 22 sandstone");

    // The stand-in's placeholder plains house (5 x 4 x 5) built with its corner at 40 64 40.
    private static final List<String> HOUSE = List.of(
            "/fill 40 64 40 44 64 44 cobblestone", "/fill 40 65 40 44 66 44 oak_planks", "/fill 41 65 41 43 66 43 air",
            "/fill 40 65 40 40 66 40 oak_log", "/fill 44 65 40 44 66 40 oak_log", "/fill 40 65 44 40 66 44 oak_log",
            "/fill 44 65 44 44 66 44 oak_log", "/fill 42 65 40 42 66 40 oak_door", "/setblock 40 66 42 glass_pane",
            "/setblock 44 66 42 glass_pane", "/setblock 41 65 43 hay_block", "/setblock 43 65 43 chest",
            "/fill 40 67 40 44 67 44 spruce_planks");

    /**
     * Flattens command lists and single commands into one script in argument order, e.g.
     * lines(PYRAMID, HOUSE, "/hunt ...") gives the 20 pyramid lines, the 13 house lines, then the
     * hunt. A part that is neither a List nor a String, or a list holding a non-String, fails with
     * ClassCastException.
     */
    private static String[] lines(Object... parts) {
        List<String> all = new ArrayList<>();
        for (Object p : parts) {
            if (p instanceof List<?> list) for (Object l : list) all.add((String) l);
            else all.add((String) p);
        }
        return all.toArray(String[]::new);
    }

    // The scanner's jobs run on worker threads in wall time while the stand-in's ticks take microseconds, so
    // each search gets this many ticks (a fraction of a second) to see its jobs back.
    private static final String WAIT = "tick 20000";

    // The mod's chat without the scanner's "still loading" line, which shows only when the catalog is slower than the input.
    private static List<String> chat(List<String> out) {
        // starting must return a list that can be changed, since removeIf below edits it in place.
        List<String> chat = starting(out, "[CHAT]");
        chat.removeIf(l -> l.startsWith("[CHAT] Structure fingerprints are still loading"));
        return chat;
    }

    /**
     * With one start of two boxes, the first render draws the start's outline and both pieces; the
     * broadcast search adds only its broadcast line to chat, and the render after the clear adds
     * no cuboid, which the exact list of three proves.
     */
    @Test
    void singleplayerStartIsBoxedBroadcastAndCleared() throws Exception {
        // Each box's far corner is drawn one block further: 140 75 140 becomes 141 76 141 and 110
        // 70 110 becomes 111 71 111.
        List<String> out = play(dir, "/structure village_plains 100 60 100 140 75 140 100 60 100 110 70 110",
                "/hunt structure village_plains radius 12", "render",
                "/hunt structure village_plains radius 12 broadcast", "/hunt structure monument",
                "/hunt clear structure", "render");
        // The main box, then each piece (the first piece is as big as the start).
        assertEquals(List.of("cuboid 100 60 100 141 76 141" + STYLE, "cuboid 100 60 100 141 76 141" + STYLE,
                "cuboid 100 60 100 111 71 111" + STYLE), starting(out, "cuboid"));
        // The broadcast centre matches the outline's midpoint: (100 + 141) / 2 = 120.5 is printed
        // as 120. and (60 + 76) / 2 = 68 as 68.
        assertEquals(List.of("[CHAT] Found 1 of village_plains", "[CHAT] 1 found: village_plains (120. 68. 120)",
                "[CHAT] No monument found", "[CHAT] Cleared"), chat(out));
    }

    /**
     * The once search gets a second start placed after it and ticks, yet draws only the first
     * start; the kept search, run with two starts present, reports 2 and later also draws the
     * third start, placed after it, without a new chat line.
     */
    @Test
    void aKeptSearchFindsLaterStartsAndOnceDoesNot() throws Exception {
        List<String> out = play(dir, "/structure village_plains 100 60 100 110 70 110",
                "/hunt structure village_plains once", "/structure village_plains 60 60 60 70 70 70", "tick 45", "render",
                "/hunt structure village_plains", "/structure village_plains -60 60 -60 -50 70 -50", "tick 45", "render");
        List<String> boxes = starting(out, "cuboid");
        // once: only the first start (main box and piece); kept: all three, nearest first, the refresh silent.
        assertEquals(2 + 6, boxes.size(), out.toString());
        // Index 0 is the once search's outline of the start at 100; a one-box start draws the same
        // cuboid again as its piece.
        assertEquals("cuboid 100 60 100 111 71 111" + STYLE, boxes.get(0));
        // Index 2 opens the kept render: the start at -60 was placed last yet is drawn first of
        // the six.
        assertEquals("cuboid -60 60 -60 -49 71 -49" + STYLE, boxes.get(2));
        assertEquals(List.of("[CHAT] Found 1 of village_plains", "[CHAT] Found 2 of village_plains"), chat(out));
    }

    /**
     * Three ids and two colours: village_plains takes the first colour, and desert_pyramid and
     * igloo both take the second because the last colour repeats. Each one-box start is drawn
     * twice, outline then piece, in the order igloo, pyramid, village that the broadcast line uses
     * too.
     */
    @Test
    void idsPairWithColoursTheLastRepeatsAndABadColourIsTold() throws Exception {
        List<String> out = play(dir, "/structure village_plains 100 60 100 110 70 110",
                "/structure desert_pyramid -40 60 -40 -20 75 -20", "/structure igloo 10 60 10 12 62 12",
                "/hunt structure minecraft:village_plains and desert_pyramid and igloo color red color blue once broadcast",
                "render", "/hunt structure village_plains color nocolor");
        assertEquals(List.of("cuboid 10 60 10 13 63 13 stroke=FF5555FF fill=305555FF width=1.0 top=false",
                "cuboid 10 60 10 13 63 13 stroke=FF5555FF fill=305555FF width=1.0 top=false",
                "cuboid -40 60 -40 -19 76 -19 stroke=FF5555FF fill=305555FF width=1.0 top=false",
                "cuboid -40 60 -40 -19 76 -19 stroke=FF5555FF fill=305555FF width=1.0 top=false",
                "cuboid 100 60 100 111 71 111 stroke=FFFF5555 fill=30FF5555 width=1.0 top=false",
                "cuboid 100 60 100 111 71 111 stroke=FFFF5555 fill=30FF5555 width=1.0 top=false"), starting(out, "cuboid"));
        // The printed centres drop the half of each midpoint, e.g. igloo 10..13 gives 11.5,
        // printed 11., and the pyramid -40..-19 gives -29.5, printed -29.; an unknown colour name
        // is reported with its own text.
        assertEquals(List.of("[CHAT] 3 found: igloo (11. 61. 11)  desert_pyramid (-29. 68. -29)  village_plains (105. 65. 105)",
                "[CHAT] Unknown colour: nocolor"), chat(out));
    }

    /**
     * The true argument selects the multiplayer session that every server-data and scan test here
     * uses.
     */
    @Test
    void multiplayerBoxesComeFromServuxDataNearestFirstAndCappedPerId() throws Exception {
        List<String> out = play(dir, true, "/structure village_plains 100 60 100 140 75 140 100 60 100 110 70 110",
                "/structure village_plains -50 60 -50 -40 70 -40", "/servux", "/hunt structure village_plains", "render",
                // A kept search refreshes from the data the server sends again.
                "/structure village_plains 20 60 20 30 70 30", "/servux", "tick 40", "render",
                "/hunt structure monument", "/hunt 结构 minecraft:village_plains 8 1", "render",
                "/hunt structure village_plains radius 2 once", "render");
        // Boxes 0 to 4 are the first render; 5 to 11 the refreshed render with the new start at 20
        // added (its two, the -50 start's two, the 100 start's three); 12 onward the two later
        // searches' renders, two boxes each.
        List<String> boxes = starting(out, "cuboid");
        String near = "cuboid -50 60 -50 -39 71 -39" + STYLE, nearest = "cuboid 20 60 20 31 71 31" + STYLE;
        assertEquals(List.of(near, near, "cuboid 100 60 100 141 76 141" + STYLE, "cuboid 100 60 100 141 76 141" + STYLE,
                "cuboid 100 60 100 111 71 111" + STYLE), boxes.subList(0, 5));
        assertEquals(List.of(nearest, nearest, near, near), boxes.subList(5, 9));
        // Capped at one per id, then within 2 chunks (the others' centres are in chunks 7 and -3): only the nearest.
        assertEquals(List.of(nearest, nearest, nearest, nearest), boxes.subList(12, boxes.size()));
        // The refresh after the second /servux adds a start but no chat line, so a kept search's
        // later finds stay silent.
        assertEquals(List.of("[CHAT] Found 2 of village_plains", "[CHAT] No monument found", "[CHAT] Found 1 of village_plains",
                "[CHAT] Found 1 of village_plains"), chat(out));
    }

    @Test
    void multiplayerWithoutServuxScansForAPyramidATemplateAndRuinsAndClears() throws Exception {
        // Worked bounds: the pyramid outline 10..31 is the TNT column x = 20 plus and minus 10,
        // drawn one further; the house's 40..44 and 64..67 become 40 64 40 45 68 45; the ruins
        // span x 40..53 and z -20..-17 with the gap x 44..49, drawn as 40 64 -20 54 67 -16.
        List<String> out = play(dir, true, lines(PYRAMID, HOUSE,
                "/hunt structure desert_pyramid radius 3 once", WAIT, "render",
                "/hunt structure village_plains radius 3 once", WAIT, "render", "/hunt clear structure", "render",
                // Two placeholder ruins (4 x 3 x 4) 6 blocks apart: one ocean ruin by its grouping, not two compact groups.
                "/fill 40 64 -20 43 65 -17 stone_bricks", "/setblock 43 66 -20 stone_bricks", "/setblock 40 66 -17 stone_bricks",
                "/fill 50 64 -20 53 65 -17 stone_bricks", "/setblock 53 66 -20 stone_bricks", "/setblock 50 66 -17 stone_bricks",
                "/hunt structure ocean_ruin radius 3 once", WAIT, "render"));
        // The pyramid's 21 x 21 footprint around its centre TNT; the house as the template lies. Each: the
        // merged outline, then the pieces (the house matches in four orientations).
        String pyramid = "cuboid 10 50 10 31 64 31" + STYLE, house = "cuboid 40 64 40 45 68 45" + STYLE;
        // Nothing after the clear; the ruins' merged outline comes before their pieces.
        assertEquals(List.of(pyramid, pyramid, house, house, house, house, house, "cuboid 40 64 -20 54 67 -16" + STYLE),
                starting(out, "cuboid").subList(0, 8));
        // Only the first eight boxes are checked, leaving the ruins' pieces after their outline
        // free; the chat list is complete, so the clear adds only its Cleared line.
        assertEquals(List.of("[CHAT] Scanning loaded chunks for desert_pyramid", "[CHAT] Found 1 of desert_pyramid",
                "[CHAT] Scanning loaded chunks for village_plains", "[CHAT] Found 1 of village_plains", "[CHAT] Cleared",
                "[CHAT] Scanning loaded chunks for ocean_ruin", "[CHAT] Found 1 of ocean_ruin"), chat(out));
    }

    /**
     * A kept pyramid scan is left running, then replaced by a server-data search; after WAIT and
     * render only the village's outline and piece appear (16..40 drawn to 41, 60..75 to 76), so
     * the scan's find is no longer drawn.
     */
    @Test
    void aKeptScanTellsEachFindOnceAndANewServuxSearchReplacesIt() throws Exception {
        List<String> out = play(dir, true, lines(PYRAMID, "/hunt structure desert_pyramid radius 3", WAIT,
                "/structure village_plains 16 60 16 40 75 40", "/servux", "/hunt structure village_plains once", WAIT, "render"));
        // The kept scan's later passes are silent; the servux search stops it, so only the village is drawn.
        String village = "cuboid 16 60 16 41 76 41" + STYLE;
        assertEquals(List.of(village, village), starting(out, "cuboid"));
        // The kept scan announces and reports once; its passes during the second WAIT add nothing
        // to chat.
        assertEquals(List.of("[CHAT] Scanning loaded chunks for desert_pyramid", "[CHAT] Found 1 of desert_pyramid",
                "[CHAT] Found 1 of village_plains"), chat(out));
    }

    /**
     * The pyramid lies in chunk 1 1, since 20 >> 4 = 1 on x and z and its blocks at 18..22 stay
     * inside that chunk; the first pyramid search misses it because the chunk was already read by
     * the stronghold search before the pyramid was built.
     */
    @Test
    void aChunkIsScannedAgainOnlyAfterItUnloadsAndLoads() throws Exception {
        String hunt = "/hunt structure desert_pyramid radius 2 once";
        // The first search's target has no fingerprints, which must not leave later searches reading one column.
        List<String> out = play(dir, true, lines("/hunt structure stronghold radius 2 once", WAIT, PYRAMID, hunt, WAIT,
                "/chunk unload 1 1", "/chunk load 1 1", hunt, WAIT, "render"));
        // The second search reads the chunk as it was first seen; after the reload it is read anew.
        assertEquals(List.of("[CHAT] Scanning loaded chunks for stronghold", "[CHAT] No stronghold found",
                "[CHAT] Scanning loaded chunks for desert_pyramid", "[CHAT] No desert_pyramid found",
                "[CHAT] Scanning loaded chunks for desert_pyramid", "[CHAT] Found 1 of desert_pyramid"), chat(out));
        // Two boxes: the pyramid's outline and its piece, both from the last search.
        assertEquals(2, starting(out, "cuboid").size(), out.toString());
    }

    /**
     * The first render holds the starts at 100 and 60, two boxes each; the 不保持 search replaces the
     * kept one, and its render holds those two starts again but not the one at 30 placed after it.
     */
    @Test
    void the002FormsSearchKeepAndBroadcast() throws Exception {
        List<String> out = play(dir, "/structure village_plains 100 60 100 110 70 110",
                "/hunt 结构 minecraft:village_plains", "/hunt 结构 minecraft:village_plains 保持 播报",
                "/structure village_plains 60 60 60 70 70 70", "tick 40", "render",
                "/hunt 结构 minecraft:village_plains 不保持", "/structure village_plains 30 60 30 35 70 35", "tick 40", "render");
        // Kept: the later start shows up; 不保持: the one after it does not.
        assertEquals(4 + 4, starting(out, "cuboid").size(), out.toString());
        // The 保持 播报 search prints only its broadcast line, and the 不保持 search counts the two
        // starts present when it runs.
        assertEquals(List.of("[CHAT] Found 1 of village_plains", "[CHAT] 1 found: village_plains (105. 65. 105)",
                "[CHAT] Found 2 of village_plains"), chat(out));
    }
}
