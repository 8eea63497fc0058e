package com.zalsanex.blocksearch;

import static com.zalsanex.blocksearch.StandIn.play;
import static com.zalsanex.blocksearch.StandIn.starting;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Entity glow, English and 002 forms, typed at the stand-in game; outlines read from `render`. */
class GlowJobsTest {
    /**
     * JUnit gives each test a new empty folder and the game runs inside it, so no config or state
     * carries from one test to the next.
     */
    @TempDir
    Path dir;

    /**
     * Keeps the outline lines that renders printed, in print order; the prefix includes the space
     * after glow.
     */
    private static List<String> glows(List<String> out) { return starting(out, "glow "); }

    @Test
    void keptGlowOutlinesLaterZombiesAndOnceDoesNot() throws Exception {
        // The glow is the first line typed after joining.
        List<String> out = play(dir, "/hunt glow zombie", "/summon zombie 3 64 3", "/summon cow 4 64 4", "render",
                "/hunt glow zombie once", "/summon zombie 10 64 10", "tick 3", "render");
        // Both glow lines give the same answer, one type at the default 8 chunks; the once form
        // differs only in what it lights afterwards.
        assertEquals(List.of("[CHAT] 1 entity types glow within 8 chunks", "[CHAT] 1 entity types glow within 8 chunks"),
                starting(out, "[CHAT]"));
        // The kept glow outlined the zombie summoned after it and left the cow dark. After the
        // once glow, the zombie summoned later at 10 64 10 is not outlined, so the second frame
        // matches the first.
        assertEquals(List.of("glow minecraft:zombie 3 64 3 color=FFFFFF", "glow minecraft:zombie 3 64 3 color=FFFFFF"), glows(out));
    }

    @Test
    void twoKindsTakeTheirColoursAndEachIsListedOnce() throws Exception {
        // Colours pair with types in order: red goes to zombie and blue to cow. After tick 5 the
        // new zombie at 1 64 1 is broadcast on its own, so an entity already told is not told
        // again.
        List<String> out = play(dir, "/summon zombie 3 64 3", "/summon zombie 10 64 10", "/summon cow 4 64 -4",
                "/hunt glow zombie and cow color red color blue broadcast", "tick 5", "/summon zombie 1 64 1", "tick 5", "render");
        assertEquals(List.of("[CHAT] 2 entity types glow within 8 chunks", "[CHAT] Zombie: (3, 64, 3) (10, 64, 10) (2)",
                "[CHAT] Cow: (4, 64, -4) (1)", "[CHAT] Zombie: (1, 64, 1) (1)"), starting(out, "[CHAT]"));
        // Red shows as FF5555 and blue as 5555FF, against the default FFFFFF.
        assertEquals(List.of("glow minecraft:zombie 3 64 3 color=FF5555", "glow minecraft:zombie 10 64 10 color=FF5555",
                "glow minecraft:cow 4 64 -4 color=5555FF", "glow minecraft:zombie 1 64 1 color=FF5555"), glows(out));
    }

    @Test
    void allInItsColourWithinARadiusAndACountOfTheNearest() throws Exception {
        // The player stands at 0 64 0, so 2 chunks reach 32 blocks: the cow at x=30 is inside and
        // the pig at x=40 is not.
        List<String> out = play(dir, "/summon zombie 3 64 3", "/summon cow 30 64 0", "/summon pig 40 64 0",
                "/hunt glow all radius 2 color #123456", "render");
        assertEquals(List.of("[CHAT] All entities glow within 2 chunks"), starting(out, "[CHAT]"));
        // A #rrggbb colour is used as given, 123456 here, for every entity under all.
        assertEquals(List.of("glow minecraft:zombie 3 64 3 color=123456", "glow minecraft:cow 30 64 0 color=123456"), glows(out));

        // Second session: five zombies along x at 9, 3, 7, 5 and 11, with a limit of 2.
        out = play(dir, "/summon zombie 9 64 0", "/summon zombie 3 64 0", "/summon zombie 7 64 0", "/summon zombie 5 64 0",
                "/summon zombie 11 64 0", "/hunt glow zombie count 2", "tick 5", "render");
        // The limit is told once, when it is first reached.
        assertEquals(List.of("[CHAT] 1 entity types glow within 8 chunks", "[CHAT] Found 5 entities; only the nearest 2 glow"),
                starting(out, "[CHAT]"));
        // Only the two nearest glow, x=3 then x=5, nearest first, although they were summoned
        // second and fourth.
        assertEquals(List.of("glow minecraft:zombie 3 64 0 color=FFFFFF", "glow minecraft:zombie 5 64 0 color=FFFFFF"), glows(out));
    }

    @Test
    void chickenJockeyAndItsRiderGlowGoldAPlainChickenDoesNot() throws Exception {
        // The first chicken gets the baby zombie as its rider; the chicken at -4 64 0 and the baby
        // zombie at 6 64 0 stand alone and must not match.
        List<String> out = play(dir, "/summon chicken 3 64 3", "/summon zombie 3 64 3 baby", "/ride 3 2",
                "/summon chicken -4 64 0", "/summon zombie 6 64 0 baby", "/hunt glow chicken_jockey color gold", "render",
                "/hunt glow chicken_jockey count 1");
        // The rider's outline sits at y 64.7, above the chicken it rides, and both take gold,
        // FFAA00.
        assertEquals(List.of("glow minecraft:chicken 3 64 3 color=FFAA00", "glow minecraft:zombie 3 64.7 3 color=FFAA00"), glows(out));
        // The jockey and its rider are the 2 over the cap.
        assertEquals(List.of("[CHAT] Found 2 entities; only the nearest 1 glow"), starting(out, "[CHAT] Found"));
    }

    @Test
    void unknownMobsBadColoursAndAllWithOthersAreRefused() throws Exception {
        // Four refused lines: an unknown type alone, an unknown type after and, a colour name that
        // is not known, and all mixed with a type.
        List<String> out = play(dir, "/summon zombie 3 64 3", "/hunt glow no_such_mob", "/hunt glow zombie and no_mob",
                "/hunt glow zombie color purplish", "/hunt glow all and zombie", "render");
        // The list ends at the error, so render printed no outline, which shows that none of the
        // four refused lines started a glow.
        assertEquals(List.of("[CHAT] Unknown entity type: no_such_mob", "[CHAT] Unknown entity type: no_mob",
                "[CHAT] Unknown colour: purplish", "[ERROR] That option is not allowed here"), out.subList(1, out.size()));
    }

    @Test
    void clearGlowEndsEveryOutline() throws Exception {
        // The cow summoned after the clear checks that the all-glow stopped lighting new entities,
        // not only that the zombie's outline went away.
        List<String> out = play(dir, "/summon zombie 3 64 3", "/hunt glow all", "/hunt clear glow", "/summon cow 4 64 4",
                "tick 3", "render");
        assertEquals(List.of("[CHAT] All entities glow within 8 chunks", "[CHAT] Cleared"), starting(out, "[CHAT]"));
        assertEquals(List.of(), glows(out));
    }

    @Test
    void shortFormsToggleKeepColourAndPair() throws Exception {
        // Bare 发光 turns glow on for all types and a second one turns it off; 全部 2 lights
        // everything within 2 chunks; 保持 and 播报 answer as keep and broadcast; 颜色 red colours one
        // type; a pair takes red and blue in order; 颜色 发光 red sets the colour that the later
        // English pig glow takes.
        List<String> out = play(dir, "/summon zombie 3 64 3", "/summon cow 30 64 0", "/summon pig 40 64 0",
                "/hunt 发光", "render", "/hunt 发光", "render", "/hunt 发光 全部 2", "render", "/hunt clear glow",
                "/hunt 发光 zombie 保持 播报", "/summon zombie 5 64 5", "render",
                "/hunt 发光 zombie 颜色 red", "render", "/hunt 发光 zombie 和 cow red blue", "render",
                "/hunt clear glow", "/hunt 颜色 发光 red", "/hunt glow pig", "render");
        assertEquals(List.of("[CHAT] Glow on within 8 chunks", "[CHAT] Glow off", "[CHAT] All entities glow within 2 chunks",
                "[CHAT] Cleared", "[CHAT] Keeping zombie glowing", "[CHAT] Broadcast on", "[CHAT] Zombie: (3, 64, 3) (1)",
                "[CHAT] Zombie: (5, 64, 5) (1)", "[CHAT] zombie glows within 8 chunks", "[CHAT] zombie glows within 8 chunks",
                "[CHAT] cow glows within 8 chunks", "[CHAT] Cleared", "[CHAT] Glow colour set to red",
                "[CHAT] 1 entity types glow within 8 chunks"), starting(out, "[CHAT]"));
        // Per render: all three in white; nothing after Glow off; zombie and cow within 2 chunks;
        // the two kept zombies in white, then in red; zombie red, cow blue and the later zombie
        // red; finally the pig in the red set as default.
        assertEquals(List.of(
                "glow minecraft:zombie 3 64 3 color=FFFFFF", "glow minecraft:cow 30 64 0 color=FFFFFF", "glow minecraft:pig 40 64 0 color=FFFFFF",
                "glow minecraft:zombie 3 64 3 color=FFFFFF", "glow minecraft:cow 30 64 0 color=FFFFFF",
                "glow minecraft:zombie 3 64 3 color=FFFFFF", "glow minecraft:zombie 5 64 5 color=FFFFFF",
                "glow minecraft:zombie 3 64 3 color=FF5555", "glow minecraft:zombie 5 64 5 color=FF5555",
                "glow minecraft:zombie 3 64 3 color=FF5555", "glow minecraft:cow 30 64 0 color=5555FF", "glow minecraft:zombie 5 64 5 color=FF5555",
                "glow minecraft:pig 40 64 0 color=FF5555"), glows(out));
    }

    @Test
    void shortFormChickenJockeySkipsThePlainChicken() throws Exception {
        // The namespaced id is accepted and echoed as typed in the answer.
        List<String> out = play(dir, "/summon chicken 3 64 3", "/summon zombie 3 64 3 baby", "/ride 3 2",
                "/summon chicken -4 64 0", "/hunt 发光 minecraft:chicken_jockey", "render");
        assertEquals(List.of("[CHAT] minecraft:chicken_jockey glows within 8 chunks"), starting(out, "[CHAT]"));
        // Only the ridden chicken and its rider glow, in the default white.
        assertEquals(List.of("glow minecraft:chicken 3 64 3 color=FFFFFF", "glow minecraft:zombie 3 64.7 3 color=FFFFFF"), glows(out));

        // With a colour it takes the radius (the jockey 40 blocks off is out of 1 chunk) and the limit (1: no rider).
        out = play(dir, "/summon chicken 40 64 0", "/summon zombie 40 64 0 baby", "/ride 3 2",
                "/hunt 发光 chicken_jockey 颜色 red 1 1", "render", "/hunt 发光 chicken_jockey 颜色 red 3 1", "render");
        // Both lines answer, but 1 chunk reaches 16 blocks and leaves the jockey at x=40 out of
        // range. Only the 3-chunk frame (48 blocks) draws, and its limit of 1 leaves just the
        // chicken.
        assertEquals(List.of("[CHAT] chicken_jockey glows within 1 chunks", "[CHAT] chicken_jockey glows within 3 chunks"),
                starting(out, "[CHAT] chicken"));
        assertEquals(List.of("glow minecraft:chicken 40 64 0 color=FF5555"), glows(out));
    }

    @Test
    void aShortFormEndsTheRaidWatchTheOnceLockAndTheOldOutlines() throws Exception {
        // The first line starts a kept gold raid watch. Each later 发光 line replaces what ran
        // before it: first the raid watch, then the cow's once glow, then the all-glow.
        List<String> out = play(dir, "/hunt 发光 袭击 gold 保持", "/summon zombie 3 64 3", "/summon cow 5 64 0",
                "/hunt 发光 zombie", "render", "/hunt glow cow once", "/hunt 发光 zombie 保持", "render",
                "/hunt 发光 全部", "/hunt 发光 zombie 颜色 red", "render");
        // After each 发光 line only the zombie glows, in its colour.
        assertEquals(List.of("glow minecraft:zombie 3 64 3 color=FFFFFF", "glow minecraft:zombie 3 64 3 color=FFFFFF",
                "glow minecraft:zombie 3 64 3 color=FF5555"), glows(out));
    }
}
