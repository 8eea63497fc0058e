package com.zalsanex.blocksearch;

import static com.zalsanex.blocksearch.StandIn.play;
import static com.zalsanex.blocksearch.StandIn.starting;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Raid glow in singleplayer (the integrated server's raid) and multiplayer (the raid boss bar). */
class RaidJobsTest {
    @TempDir
    Path dir;

    /**
     * Outlines of a one-wave raid in the default white: two pillagers and a vindicator, in the
     * order render prints them.
     */
    private static final List<String> RAID_OF_ONE = List.of("glow minecraft:pillager 8 64 0 color=FFFFFF",
            "glow minecraft:pillager -4 64 7 color=FFFFFF", "glow minecraft:vindicator -4 64 -7 color=FFFFFF");

    @Test
    void singleplayerRaidGlowsRedTellsTheWavesAndEndsOnVictory() throws Exception {
        // The first /hunt raid finds no raid and starts nothing; the second, typed while the raid
        // runs, starts the watch.
        List<String> out = play(dir, "/hunt raid", "/raid start 3", "/hunt raid color red broadcast", "render",
                "/raid victory", "/raid start 1", "tick 3", "render");
        // Broadcast shows the first five positions and counts the rest: 9 raiders, 5 shown, 4
        // more.
        assertEquals(List.of("[CHAT] No raid in progress", "[CHAT] Watching for raids; raiders will glow",
                "[CHAT] Raid wave 3 of 3 (1 left): 9 raiders （6, 64, 5） （6, 64, -5） （8, 64, 0） （1, 64, 8） （-4, 64, 7）",
                "[CHAT] ... and 4 more"), starting(out, "[CHAT]"));
        // Only the first frame's 9: the watch ended by itself on the victory, so the next raid's raiders stay dark.
        List<String> glows = starting(out, "glow ");
        assertEquals(9, glows.size(), out.toString());
        // Every outline is a raider, and every one is red.
        glows.forEach(l -> assertTrue(l.matches("glow minecraft:(pillager|vindicator) .* color=FF5555"), l));
    }

    @Test
    void singleplayerLossEndsTheWatchThoughTheRaidersStay() throws Exception {
        // RAID_OF_ONE appears only once, from the first frame; after the loss the raiders remain
        // but the second frame draws none.
        List<String> out = play(dir, "/raid start 1", "/hunt raid", "render", "/raid loss", "tick 3", "render");
        assertEquals(RAID_OF_ONE, starting(out, "glow "));
    }

    @Test
    void multiplayerRaidIsSeenThroughTheBossBarAndEndsOnVictory() throws Exception {
        List<String> out = play(dir, true, "/hunt raid", "/raid start 2", "/hunt raid color red broadcast", "render",
                "/raid victory", "/raid start 1", "tick 3", "render");
        // 6 raiders, 5 shown and 1 more.
        assertEquals(List.of("[CHAT] No raid in progress", "[CHAT] Watching for raids; raiders will glow",
                "[CHAT] Raiders: 6 （8, 64, 0） （-8, 64, 0） （4, 64, 7） （-4, 64, 7） （-4, 64, -7）",
                "[CHAT] ... and 1 more"), starting(out, "[CHAT]"));
        // Only the first frame's 6: the bar's victory name ended the watch before the next raid.
        assertEquals(6, starting(out, "glow ").size(), out.toString());
        assertEquals(6, starting(out, "glow ").stream().filter(l -> l.endsWith("color=FF5555")).count());
    }

    @Test
    void multiplayerOnceLightsTheRaidersThereAndNoLaterOne() throws Exception {
        // The pillager summoned after the once glow stays dark; only the raid's three glow, in
        // red.
        List<String> out = play(dir, true, "/raid start 1", "/hunt raid once color red", "/summon pillager 5 64 5", "tick 5", "render");
        assertEquals(RAID_OF_ONE.stream().map(l -> l.replace("FFFFFF", "FF5555")).toList(), starting(out, "glow "));
    }

    @Test
    void multiplayerBadOmenAloneLetsTheWatchStartAndALossKeepsTheGrace() throws Exception {
        // No raid is running when /hunt raid is typed, but the bad omen effect lets the watch
        // start, and that start is the only chat answer.
        List<String> out = play(dir, true, "/effect give bad_omen", "/hunt raid", "/raid start 1", "render",
                "/raid loss", "tick 20", "render");
        assertEquals(List.of("[CHAT] Watching for raids; raiders will glow"), starting(out, "[CHAT]"));
        // With the bar gone the outlines stay for the mod's grace (minutes), so both frames show the raiders.
        assertEquals(List.of(RAID_OF_ONE, RAID_OF_ONE).stream().flatMap(List::stream).toList(), starting(out, "glow "));
    }

    @Test
    void shortFormRaidWatchKeepsAndBroadcasts() throws Exception {
        // The colour set first by 颜色 发光 red applies to raid glow. 保持 and 播报 do not carry the watch
        // past the victory, as the single frame of outlines and the single broadcast show. The
        // last line answers with a radius of 2 chunks.
        List<String> out = play(dir, "/hunt 颜色 发光 red", "/hunt 发光 袭击 保持 播报", "/raid start 1", "render",
                "/raid victory", "/raid start 1", "tick 3", "render", "/hunt 发光 袭击 2");
        assertEquals(List.of("[CHAT] Glow colour set to red", "[CHAT] Watching for raids; raiders will glow",
                "[CHAT] Raid wave 1 of 1 (1 left): 3 raiders （8, 64, 0） （-4, 64, 7） （-4, 64, -7）",
                "[CHAT] Raiders glow within 2 chunks"), starting(out, "[CHAT]"));
        assertEquals(RAID_OF_ONE.stream().map(l -> l.replace("FFFFFF", "FF5555")).toList(), starting(out, "glow "));
    }
}
