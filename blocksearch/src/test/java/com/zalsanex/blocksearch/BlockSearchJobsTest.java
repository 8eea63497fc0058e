/*
 * Runs whole play sessions through play with commands typed as a player would, then checks what
 * came out: chat lines, drawn outline lines and ApiReaderMod's lines, each group picked out with
 * starting and its prefix. mark builds the two outline lines one mark draws, and marks joins
 * several in order, so an expected list reads as the sequence of marks over every render. Each
 * test gets a fresh temporary directory, which also holds the config file one test writes.
 */
package com.zalsanex.blocksearch;

import static com.zalsanex.blocksearch.StandIn.play;
import static com.zalsanex.blocksearch.StandIn.starting;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The block search, its marks and the highlights API, typed at the stand-in game as a player would. */
class BlockSearchJobsTest {
    /**
     * A new directory per test, so a config written by one test never reaches another.
     */
    @TempDir
    Path dir;

    /** The two outlines a near mark draws, e.g. mark(2, 64, 1, "55FFFF") for an aqua mark at 2 64 1. */
    private static List<String> mark(int x, int y, int z, String rgb) {
        // The box spans the block's cell: 2 64 1 gives "cuboid 2 64 1 3 65 2".
        String box = "cuboid " + x + " " + y + " " + z + " " + (x + 1) + " " + (y + 1) + " " + (z + 1);
        // Two lines per mark with the same rgb, differing in stroke prefix and width.
        return List.of(box + " stroke=FF" + rgb + " fill=00000000 width=2.5 top=true",
                box + " stroke=8C" + rgb + " fill=00000000 width=2.0 top=true");
    }

    /**
     * Keeps the given order, so expected outlines follow render order.
     */
    private static List<String> marks(List<String>... each) {
        List<String> all = new ArrayList<>();
        for (List<String> m : each) all.addAll(m);
        return all;
    }

    @Test
    void idsTakeTheirColoursAndTheNearestAreListed() throws Exception {
        List<String> out = play(dir, "/setblock 2 64 1 diamond_ore", "/setblock 5 63 3 diamond_ore",
                "/setblock -3 64 0 gold_ore", "/setblock 10 62 10 gold_ore",
                "/hunt block diamond_ore and gold_ore color aqua color gold radius 2 count 5 broadcast", "render",
                "/setblock 0 64 4 iron_ore",
                "/hunt block diamond_ore and gold_ore and iron_ore color aqua color gold radius 2 once", "render");
        // Hits are listed nearest first from the player at 0 64 0, by squared distance: 2 64 1 is
        // 5, -3 64 0 is 9, 5 63 3 is 35, and 10 62 10 is 204.
        assertEquals(List.of("[CHAT] Searching for diamond_ore, gold_ore within 2 chunks, kept",
                "[CHAT] Marked 4 blocks of minecraft:diamond_ore, minecraft:gold_ore",
                "[CHAT] minecraft:diamond_ore at 2, 64, 1", "[CHAT] minecraft:gold_ore at -3, 64, 0",
                "[CHAT] minecraft:diamond_ore at 5, 63, 3", "[CHAT] minecraft:gold_ore at 10, 62, 10",
                "[CHAT] Searching once for diamond_ore, gold_ore, iron_ore within 2 chunks",
                "[CHAT] Marked 5 blocks of minecraft:diamond_ore, minecraft:gold_ore, minecraft:iron_ore"),
                starting(out, "[CHAT]"));
        // Outlines come grouped by block in id order, so iron's mark is drawn last even though, at
        // squared distance 16, it is the second nearest.
        List<String> first = marks(mark(2, 64, 1, "55FFFF"), mark(5, 63, 3, "55FFFF"),
                mark(-3, 64, 0, "FFAA00"), mark(10, 62, 10, "FFAA00"));
        // The third id, iron_ore, has no colour of its own: it takes the last one, gold.
        assertEquals(marks(first, first, mark(0, 64, 4, "FFAA00")), starting(out, "cuboid"));
    }

    @Test
    void stoneMarksTheNearestTenOrTheConfigLimit() throws Exception {
        List<String> out = play(dir, "/hunt block stone once count 10");
        // With no config, count 10 gives 10 marks.
        assertEquals("[CHAT] Marked 10 blocks of minecraft:stone", out.get(1));
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/blocksearch-client.properties"), "configVersion=2\nhighlightLimit=3\n");
        out = play(dir, "/hunt block stone once count 10", "render");
        // The config's highlightLimit of 3 caps count 10.
        assertEquals("[CHAT] Marked 3 blocks of minecraft:stone", out.get(1));
        // The flat world's stone starts at y 60, below the player at 0 64 0: its top, nearest first.
        assertEquals(marks(mark(0, 60, 0, "00FF33"), mark(1, 60, 0, "00FF33"), mark(0, 60, 1, "00FF33")),
                starting(out, "cuboid"));
    }

    @Test
    void aKeptSearchAddsNewBlocksAndDropsBrokenOnes() throws Exception {
        List<String> out = play(dir, "/setblock 2 64 1 diamond_ore", "/hunt block diamond_ore radius 1 broadcast",
                "/setblock 3 64 3 diamond_ore", "tick 38", "render",
                "/setblock 2 64 1 air", "render",
                "/hunt block diamond_ore radius 1 once", "/setblock 5 64 5 diamond_ore", "tick 80", "render");
        // The repeat 40 ticks after the search lists only what it added.
        assertEquals(List.of("[CHAT] Searching for diamond_ore within 1 chunks, kept",
                "[CHAT] Marked 1 blocks of minecraft:diamond_ore", "[CHAT] minecraft:diamond_ore at 2, 64, 1",
                "[CHAT] minecraft:diamond_ore at 3, 64, 3",
                "[CHAT] Searching once for diamond_ore within 1 chunks",
                "[CHAT] Marked 1 blocks of minecraft:diamond_ore"), starting(out, "[CHAT]"));
        // After 2 64 1 is broken only 3 64 3 is drawn; the once search then ignores 5 64 5 through
        // 80 ticks, since keepMode is off.
        assertEquals(marks(mark(2, 64, 1, "00FF33"), mark(3, 64, 3, "00FF33"),
                mark(3, 64, 3, "00FF33"), mark(3, 64, 3, "00FF33")), starting(out, "cuboid"));
    }

    @Test
    void anUnknownOrMissingIdIsToldAndMarksNothing() throws Exception {
        List<String> out = play(dir, "/setblock 2 64 1 diamond_ore", "/hunt block Minecraft:Diamond_Ore radius 1",
                "/hunt block no_such_block", "/hunt block stone and no_such_block once", "render",
                "/hunt clear", "/hunt block", "/hunt 方块 no_such_block", "render");
        // Mixed case resolves to diamond_ore; an unknown id changes nothing, so the diamond mark
        // survives the stone-and-unknown search; a bare "/hunt block" fails to parse; and the 方块
        // form reports the unknown id with its namespace.
        assertEquals(List.of("[GAME] Set block 2 64 1 to minecraft:diamond_ore",
                "[CHAT] Searching for Minecraft:Diamond_Ore within 1 chunks, kept",
                "[CHAT] Marked 1 blocks of minecraft:diamond_ore",
                "[CHAT] Searching for no_such_block within 8 chunks, kept", "[CHAT] Unknown block: no_such_block",
                "[CHAT] Searching once for stone, no_such_block within 8 chunks", "[CHAT] Unknown block: no_such_block",
                "cuboid 2 64 1 3 65 2 stroke=FF00FF33 fill=00000000 width=2.5 top=true",
                "cuboid 2 64 1 3 65 2 stroke=8C00FF33 fill=00000000 width=2.0 top=true",
                "[CHAT] Cleared",
                "[ERROR] Unknown or incomplete command, see below for error", "[ERROR] hunt block<--[HERE]",
                "[CHAT] Unknown block: minecraft:no_such_block"), out);
    }

    @Test
    void crosshairAndHandSearchTheirBlockOrSayThereIsNone() throws Exception {
        List<String> out = play(dir, "/hunt crosshair", "/hunt hand",
                "/setblock 2 64 1 coal_ore", "/setblock 4 64 1 coal_ore", "/look 2 64 1",
                "/hunt crosshair radius 1 once", "/look 2 70 1", "/hunt crosshair",
                "/give gold_ore", "/setblock -2 64 -2 gold_ore", "/hunt hand once radius 1", "render",
                "/give air", "/hunt hand");
        String none = "[CHAT] Nothing to search for: no block under the crosshair or in hand";
        // The first two fail with nothing aimed at and nothing in hand; aiming at 2 70 1 finds
        // air, and air in hand counts as nothing too.
        assertEquals(List.of(none, none, "[CHAT] Searching once for minecraft:coal_ore within 1 chunks",
                "[CHAT] Marked 2 blocks of minecraft:coal_ore", none,
                "[CHAT] Searching once for minecraft:gold_ore within 1 chunks",
                "[CHAT] Marked 1 blocks of minecraft:gold_ore", none), starting(out, "[CHAT]"));
        // Only the last search is rendered, and in radius 1 only gold_ore at -2 64 -2 lies within
        // reach.
        assertEquals(mark(-2, 64, -2, "00FF33"), starting(out, "cuboid"));
    }

    @Test
    void clearEndsTheSearch() throws Exception {
        List<String> out = play(dir, "/setblock 2 64 1 diamond_ore", "/hunt block diamond_ore radius 1",
                "/hunt clear block", "/setblock 3 64 3 diamond_ore", "tick 80", "render",
                "/hunt block diamond_ore radius 1", "/hunt clear", "/setblock 4 64 4 diamond_ore", "tick 80", "render");
        // Clearing ends the kept search, so the blocks added afterwards are never marked, even
        // after 80 ticks.
        assertEquals(List.of(), starting(out, "cuboid"));
        // The second search finds both 2 64 1 and 3 64 3.
        assertEquals(List.of("[CHAT] Marked 1 blocks of minecraft:diamond_ore",
                "[CHAT] Marked 2 blocks of minecraft:diamond_ore"), starting(out, "[CHAT] Marked"));
    }

    @Test
    void theChineseBlockForms() throws Exception {
        List<String> out = play(dir, "/setblock 2 64 1 diamond_ore", "/setblock -2 64 1 gold_ore",
                "/hunt 方块 minecraft:diamond_ore", "/hunt 方块 minecraft:diamond_ore 8 100",
                "/hunt 方块 minecraft:diamond_ore 保持", "/setblock 3 64 3 diamond_ore", "tick 40", "render",
                "/hunt 方块 minecraft:diamond_ore 不保持", "/setblock 5 64 5 diamond_ore", "tick 80", "render",
                "/hunt 方块 minecraft:diamond_ore minecraft:gold_ore red blue", "render");
        // Each of the first three forms marks 1, as only 2 64 1 exists then; the last finds three
        // diamond_ore and one gold_ore.
        assertEquals(List.of("[CHAT] Marked 1 blocks of minecraft:diamond_ore",
                "[CHAT] Marked 1 blocks of minecraft:diamond_ore", "[CHAT] Marked 1 blocks of minecraft:diamond_ore",
                "[CHAT] Kept search on: minecraft:diamond_ore", "[CHAT] Kept search off",
                "[CHAT] Marked 4 blocks of minecraft:diamond_ore, minecraft:gold_ore"), starting(out, "[CHAT]"));
        // Kept: 3 64 3 is added; 不保持 clears and stops, so 5 64 5 waits for the next search.
        assertEquals(marks(mark(2, 64, 1, "00FF33"), mark(3, 64, 3, "00FF33"),
                mark(2, 64, 1, "FF5555"), mark(3, 64, 3, "FF5555"), mark(5, 64, 5, "FF5555"), mark(-2, 64, 1, "5555FF")),
                starting(out, "cuboid"));
    }

    @Test
    void theChineseFormsReadASecondIdAsABlock() throws Exception {
        List<String> out = play(dir, "/setblock 1 64 1 diamond_ore", "/setblock 2 64 2 gold_ore",
                "/hunt 方块 diamond_ore gold_ore", "/hunt 方块 diamond_ore gold_ore 1 100",
                "/hunt 方块 diamond_ore gold_ore 保持", "/hunt 方块 diamond_ore red", "/hunt 方块 diamond_ore foo");
        String both = "[CHAT] Marked 2 blocks of minecraft:diamond_ore, minecraft:gold_ore";
        // A second id is read as a block, "red" as a colour, and "foo" as a block id, which is
        // unknown.
        assertEquals(List.of(both, both, both, "[CHAT] Kept search on: minecraft:diamond_ore + minecraft:gold_ore",
                "[CHAT] Marked 1 blocks of minecraft:diamond_ore", "[CHAT] Unknown block: minecraft:foo"),
                starting(out, "[CHAT]"));
    }

    @Test
    void aKeptSearchKeepsOnlyTheNearestCount() throws Exception {
        List<String> out = play(dir, "/setblock 6 64 6 diamond_ore", "/setblock -6 64 -6 diamond_ore",
                "/hunt block diamond_ore radius 1 count 2 broadcast", "/setblock 1 64 1 diamond_ore",
                "/setblock -1 64 -1 diamond_ore", "tick 40", "render");
        assertEquals(List.of("[CHAT] minecraft:diamond_ore at 1, 64, 1", "[CHAT] minecraft:diamond_ore at -1, 64, -1"),
                starting(out, "[CHAT]").subList(4, 6));
        assertEquals(marks(mark(1, 64, 1, "00FF33"), mark(-1, 64, -1, "00FF33")), starting(out, "cuboid"));
    }

    @Test
    void theChineseTargetColourAndClearForms() throws Exception {
        List<String> out = play(dir, "/setblock 2 64 1 coal_ore", "/look 2 64 1", "/hunt 准星",
                "/give gold_ore", "/setblock -2 64 1 gold_ore", "/hunt 手持 保持", "/setblock -3 64 3 gold_ore", "tick 40",
                "/hunt 颜色 方块 red", "/hunt region box 0 70 0", "render", "/hunt block coal_ore once radius 1", "render",
                "/hunt 清除", "tick 80", "render");
        // The kept hand search picks up -3 64 3 on its repeat at tick 40; the colour form changes
        // the marks already drawn.
        assertEquals(List.of("[CHAT] Marked 1 blocks of minecraft:coal_ore",
                "[CHAT] Marked 1 blocks of minecraft:gold_ore", "[CHAT] Kept search on: minecraft:gold_ore",
                "[CHAT] Block mark colour set to red", "[CHAT] Region box from 0, 70, 0 to 0, 70, 0",
                "[CHAT] Searching once for coal_ore within 1 chunks",
                "[CHAT] Marked 1 blocks of minecraft:coal_ore", "[CHAT] Cleared"), starting(out, "[CHAT]"));
        // The marks on screen turn red, and the next search's marks are red too; the region stays green; after
        // 清除 only the region, which it leaves, is drawn.
        String region = "cuboid 0 70 0 1 71 1 stroke=FF00FF33 fill=00000000 width=2.5 top=true";
        assertEquals(marks(mark(-2, 64, 1, "FF5555"), mark(-3, 64, 3, "FF5555"), List.of(region),
                mark(2, 64, 1, "FF5555"), List.of(region, region)), starting(out, "cuboid"));
    }

    @Test
    void anotherModReadsTheHighlights() throws Exception {
        // ApiReaderMod (test classes, a mod of its own) prints the API's answers on /apiread.
        List<String> out = play(dir, false, List.of(Path.of("target", "test-classes")), "/apiread",
                "/setblock 2 64 1 diamond_ore", "/setblock 1 64 -1 diamond_ore",
                "/hunt block diamond_ore radius 1", "/apiread", "/hunt region box 0 70 0 1 70 1", "/apiread",
                "/hunt region box 2 64 1 2 65 1", "/apiread", "/setblock 1 64 -1 air", "/apiread",
                "/hunt clear block", "/apiread", "/hunt clear region", "/apiread");
        String n = " contains(1 70 1)=false positions=";
        // positions gives marks first, then region cells, without duplicates; after 1 64 -1 is
        // broken, its mark is gone by the next read.
        assertEquals(List.of("api count=0 revision=0 search=false region=false targets=[]" + n + "[]",
                "api count=2 revision=62 search=true region=false targets=[minecraft:diamond_ore]" + n
                        + "[1 64 -1, 2 64 1]",
                "api count=6 revision=63 search=true region=true targets=[minecraft:diamond_ore]"
                        + " contains(1 70 1)=true positions=[1 64 -1, 2 64 1, 0 70 0, 0 70 1, 1 70 0, 1 70 1]",
                // 2 64 1 is both a mark and a region cell: it is given once, at the mark's place.
                "api count=3 revision=64 search=true region=true targets=[minecraft:diamond_ore]" + n
                        + "[1 64 -1, 2 64 1, 2 65 1]",
                "api count=2 revision=95 search=true region=true targets=[minecraft:diamond_ore]" + n
                        + "[2 64 1, 2 65 1]",
                "api count=2 revision=126 search=false region=true targets=[]" + n + "[2 64 1, 2 65 1]",
                "api count=0 revision=127 search=false region=false targets=[]" + n + "[]"),
                starting(out, "api "));
    }

    @Test
    void aStoppedSearchIsNoLongerActiveForTheApi() throws Exception {
        List<String> out = play(dir, false, List.of(Path.of("target", "test-classes")),
                "/hunt 方块 diamond_ore 保持", "/hunt 方块 diamond_ore 不保持", "/apiread",
                "/hunt block diamond_ore", "/hunt 清除", "/apiread", "/hunt block diamond_ore", "/disconnect", "/apiread");
        List<String> api = starting(out, "api ");
        // 不保持, 清除 and disconnecting each leave no search active and no targets.
        assertEquals(3, api.size());
        for (String line : api) assertTrue(line.contains(" search=false region=false targets=[] "), line);
    }

    @Test
    void theSearchReachesEverySectionAndListsAtMostFive() throws Exception {
        List<String> out = play(dir, "/setblock 0 319 0 diamond_ore", "/setblock 0 -64 0 diamond_ore",
                "/setblock -16 64 -16 diamond_ore", "/setblock -1 64 -1 diamond_ore", "/setblock 15 0 15 diamond_ore",
                "/setblock 31 64 31 diamond_ore", "/setblock 32 64 0 diamond_ore",
                "/hunt block diamond_ore once radius 1 broadcast",
                "/hunt block diamond_ore once radius 2 broadcast");
        // Radius 1 is the 3 x 3 chunks around the player's: x and z -16..31, every height.
        assertEquals(List.of("[CHAT] Marked 6 blocks of minecraft:diamond_ore",
                "[CHAT] minecraft:diamond_ore at -1, 64, -1", "[CHAT] minecraft:diamond_ore at -16, 64, -16",
                "[CHAT] minecraft:diamond_ore at 31, 64, 31", "[CHAT] minecraft:diamond_ore at 15, 0, 15",
                "[CHAT] minecraft:diamond_ore at 0, -64, 0", "[CHAT] ... and 1 more"),
                starting(out, "[CHAT]").subList(1, 8));
        assertEquals("[CHAT] Marked 7 blocks of minecraft:diamond_ore", starting(out, "[CHAT]").get(9));
    }
}
