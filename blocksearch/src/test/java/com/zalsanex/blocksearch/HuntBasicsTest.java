package com.zalsanex.blocksearch;

import static com.zalsanex.blocksearch.StandIn.play;
import static com.zalsanex.blocksearch.StandIn.starting;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Start, usage and errors, regions, clearing, suggestions and disconnect, typed at the stand-in game. */
class HuntBasicsTest {
    @TempDir
    Path dir;

    /**
     * Opens the file afresh on each call so it shows what the latest run wrote; it throws if no
     * run has written the file yet.
     */
    private Properties config() throws Exception {
        Properties props = new Properties();
        try (var in = Files.newInputStream(dir.resolve("config/blocksearch-client.properties"))) {
            props.load(in);
        }
        return props;
    }

    @Test
    void startLoadsTheModWithItsMixinsAndWritesTheConfig() throws Exception {
        List<String> out = play(dir, "/summon zombie 3 64 3", "/hunt glow zombie", "render");
        // The glow outline only shows when EntityGlowMixin was applied at load.
        assertTrue(out.stream().anyMatch(l -> l.startsWith("glow minecraft:zombie 3")), out.toString());
        // A fresh game writes the defaults: version 2 and a highlight limit of 4096.
        assertEquals("2", config().getProperty("configVersion"));
        assertEquals("4096", config().getProperty("highlightLimit"));
    }

    @Test
    void configIsClampedAndABadValueKeepsTheDefault() throws Exception {
        Files.createDirectories(dir.resolve("config"));
        Path file = dir.resolve("config/blocksearch-client.properties");
        // 10000 is above the bound, so the run rewrites it as 4096; abc does not parse and comes
        // back as the default, which is also 4096.
        Files.writeString(file, "configVersion=2\nhighlightLimit=10000\n");
        play(dir, "tick");
        assertEquals("4096", config().getProperty("highlightLimit"));
        Files.writeString(file, "configVersion=2\nhighlightLimit=abc\n");
        play(dir, "tick");
        assertEquals("4096", config().getProperty("highlightLimit"));
    }

    @Test
    void usageAndBadTailsAreTold() throws Exception {
        // Each command answers with one line, so out.get(i) is the answer to the i-th command.
        List<String> out = play(dir, "/hunt", "/hunt region", "/hunt block stone once once", "/hunt raid radius 3");
        assertTrue(out.get(0).startsWith("[CHAT] Usage: /hunt block|"), out.toString());
        assertTrue(out.get(1).startsWith("[CHAT] Usage: /hunt region box"), out.toString());
        assertEquals("[ERROR] An option was given twice", out.get(2));
        assertEquals("[ERROR] That option is not allowed here", out.get(3));
    }

    @Test
    void regionsAreDrawnClippedRefusedAndCleared() throws Exception {
        List<String> out = play(dir, "/hunt region box 0 64 0 3 66 3 color red", "render",
                "/hunt region sphere ~ ~ ~ 4", "render",
                "/hunt region box 0 64 0 20 84 20", "/hunt region box 0 0 0 600 0 0",
                "/hunt clear region", "render", "/hunt region sphere ~ ~ ~ 1");
        List<String> boxes = starting(out, "cuboid");
        // 4 x 3 x 4 red cells, then the 257 cells of a sphere of radius 4 in green, then nothing.
        assertEquals(48 + 257, boxes.size());
        // A cell spans one block, so the box's far corner 3 66 3 is drawn from 3 66 3 to 4 67 4;
        // the stroke is ARGB with full alpha, here red FF5555.
        assertTrue(boxes.contains("cuboid 3 66 3 4 67 4 stroke=FFFF5555 fill=00000000 width=2.5 top=true"));
        // 0 68 0 is the sphere's top cell, 4 blocks above the player at 0 64 0, drawn in the
        // default green stroke.
        assertTrue(boxes.contains("cuboid 0 68 0 1 69 1 stroke=FF00FF33 fill=00000000 width=2.5 top=true"));
        List<String> chat = starting(out, "[CHAT]");
        // The 0..20 box holds 21 x 21 x 21 = 9261 blocks and is clipped to 8192. The 0..600 box
        // has an edge of 601 and is refused. The last sphere still answers although no render
        // follows.
        assertEquals(List.of("[CHAT] Region box from 0, 64, 0 to 3, 66, 3",
                "[CHAT] Region sphere at 0, 64, 0, radius 4",
                "[CHAT] Region box from 0, 64, 0 to 20, 84, 20",
                "[CHAT] Region clipped: showing 8192 of 9261 blocks",
                "[CHAT] Region too big: edges up to 512 blocks, sphere radius up to 256",
                "[CHAT] Cleared",
                "[CHAT] Region sphere at 0, 64, 0, radius 1"), chat);
    }

    @Test
    void clearAndEachSubFormAnswerAndClear() throws Exception {
        // A region box given one corner marks a single cell.
        List<String> out = play(dir, "/setblock 1 64 0 diamond_ore", "/hunt block diamond_ore radius 1",
                "/hunt region box 0 70 0", "/hunt clear block", "render",
                "/hunt region box 0 70 0", "/hunt block diamond_ore radius 1", "/hunt clear", "render",
                "/hunt clear glow", "/hunt clear structure", "/hunt clear raid", "/hunt clear region", "/hunt 清除");
        List<String> boxes = starting(out, "cuboid");
        // After "clear block" only the region cell is left; after "clear" nothing is.
        assertEquals(List.of("cuboid 0 70 0 1 71 1 stroke=FF00FF33 fill=00000000 width=2.5 top=true"), boxes);
        // Seven Cleared lines, from clear block, clear, the four named clears and 清除; each answers
        // even when nothing is left to clear.
        assertEquals(7, starting(out, "[CHAT] Cleared").size());
    }

    @Test
    void suggestionsOfferOptionsAndColoursAndAreLogged() throws Exception {
        // A suggest line prints only the offers: options for c, colours for color r.
        List<String> out = play(dir, "suggest /hunt block stone c", "suggest /hunt block stone color r");
        assertEquals(List.of("color", "count", "red"), out);
        List<String> log = Files.readAllLines(dir.resolve("logs/blocksearch-suggest.log"));
        assertEquals(2, log.size());
        // The log keeps one line per request, with the input stored without its leading slash.
        assertTrue(log.get(1).startsWith("input=[hunt block stone color r]"), log.toString());
    }

    @Test
    void everyFrameDrawsAgainAndDisconnectResetsAll() throws Exception {
        // Renders before and after tick 5 both draw; after /disconnect nothing is drawn, even 50
        // ticks later.
        List<String> out = play(dir, "/setblock 1 64 0 diamond_ore", "/hunt block diamond_ore radius 1",
                "/hunt region box 0 70 0", "render", "tick 5", "render", "/disconnect", "render", "tick 50", "render");
        List<String> boxes = starting(out, "cuboid");
        // The mark draws two outlines, the region one cell: three lines a frame, twice, then none.
        assertEquals(6, boxes.size(), out.toString());
    }
}
