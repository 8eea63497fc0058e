package com.zalsanex.blocksearch;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Test helper: starts the stand-in game with the mod in a JVM of its own, types the given lines at its
 * console as a player would, and returns what it printed. Each run starts a fresh game in {@code dir}.
 */
final class StandIn {
    private StandIn() {}

    /** Singleplayer run, e.g. {@code play(dir, "/hunt", "render")}. */
    static List<String> play(Path dir, String... lines) throws Exception {
        return play(dir, false, lines);
    }

    static List<String> play(Path dir, boolean multiplayer, String... lines) throws Exception {
        return play(dir, multiplayer, List.of(), lines);
    }

    /** Also loads the mods in {@code extraMods} (jars or classes folders), e.g. the test classes' own mod. */
    static List<String> play(Path dir, boolean multiplayer, List<Path> extraMods, String... lines) throws Exception {
        List<String> command = new ArrayList<>(List.of(
                Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"),
                "net.fabricmc.loader.impl.launch.StandInLauncher"));
        if (multiplayer) command.add("--multiplayer");
        // The mod is loaded from its classes folder, read through its fabric.mod.json as from a jar.
        command.add(Path.of("target", "classes").toAbsolutePath().toString());
        for (Path mod : extraMods) command.add(mod.toAbsolutePath().toString());
        // Running in dir puts config and logs there. Discarding stderr keeps the output to stdout
        // alone and keeps an unread error pipe from stalling the game.
        Process game = new ProcessBuilder(command).directory(dir.toFile())
                .redirectError(ProcessBuilder.Redirect.DISCARD).start();
        // Closing stdin after the last line marks the end of input for the game.
        try (OutputStream in = game.getOutputStream()) {
            in.write((String.join("\n", lines) + "\n").getBytes(StandardCharsets.UTF_8));
        }
        List<String> out = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(game.getInputStream(), StandardCharsets.UTF_8))) {
            // Reads until the game closes stdout, so the list holds every line in print order.
            for (String line = reader.readLine(); line != null; line = reader.readLine()) out.add(line);
        }
        // A game still running after 60 seconds is killed, and the lines already read are returned
        // either way.
        if (!game.waitFor(60, TimeUnit.SECONDS)) game.destroyForcibly();
        return out;
    }

    /** The lines that start with {@code prefix}, e.g. every "[CHAT] " line. */
    static List<String> starting(List<String> out, String prefix) {
        // The match is case-sensitive and keeps the order of the lines; no match gives an empty
        // list.
        List<String> found = new ArrayList<>();
        for (String line : out) if (line.startsWith(prefix)) found.add(line);
        return found;
    }
}
