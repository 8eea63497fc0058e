// Stand-in for Minecraft 26.2's client main (plain working replacement, not the game's code): starts the game and runs its console.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestion;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gizmos.Gizmos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public final class Main {
    private static final FabricClientCommandSource SOURCE = new FabricClientCommandSource() {};
    private static final LevelRenderContext RENDER_CONTEXT = new LevelRenderContext() {};

    private final Minecraft mc = Minecraft.getInstance();
    private final MinecraftServer server;        // the integrated server, or the remote one with --multiplayer
    private final RemoteServer remote;           // the remote server's extras; null in singleplayer
    private final CommandDispatcher<FabricClientCommandSource> dispatcher = new CommandDispatcher<>();
    private final GameCommands gameCommands;

    // Builds the world: a server with a flat overworld that the client views, the player at 0 64 0.
    private Main(boolean multiplayer) {
        // The game's client starts no server at launch, since a world or server is picked later
        // from its screens; here one is built at once, before any mod starts.
        server = new MinecraftServer(multiplayer);
        ServerLevel world = server.overworld();
        mc.level = new ClientLevel(world, mc.options.getEffectiveRenderDistance());
        mc.player = new LocalPlayer(mc.level);
        mc.player.setPos(0, 64, 0);
        // The game keeps the client player in the client level only, and the server has a player
        // entity of its own; here both levels hold this one object.
        world.addFreshEntity(mc.player);   // entities are shared: the client sees the same list
        if (multiplayer) {
            remote = new RemoteServer(server);
        } else {
            remote = null;
            mc.setSingleplayerServer(server);
            server.getPlayerList().placeNewPlayer(new ServerPlayer(world, mc.player));
        }
        gameCommands = new GameCommands(server, remote);
    }

    // The game: start the world and the mods, join, then read the console until its end.
    // clientEntrypoints: class names of the mods' `client` entrypoints.
    public static void run(boolean multiplayer, List<String> clientEntrypoints) throws Exception {
        PrintStream saved = System.out;
        System.setOut(new PrintStream(saved, true, StandardCharsets.UTF_8));   // UTF-8, flushed per line
        try {
            Main game = new Main(multiplayer);
            for (String name : clientEntrypoints) {
                Class<?> c = Class.forName(name, true, Main.class.getClassLoader());
                ((ClientModInitializer) c.getDeclaredConstructor().newInstance()).onInitializeClient();
            }
            for (ClientCommandRegistrationCallback l : ClientCommandRegistrationCallback.EVENT.listeners()) {
                l.register(game.dispatcher, new CommandBuildContext() {});
            }
            // The whole square loads at once here, while the game's client gets its chunks over
            // time from the server's packets.
            game.mc.level.getChunkSource().updateLoadedAround(0, 0);   // join: chunk load events
            game.frame();   // the world is drawn once on joining, before the player can type
            game.console(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)));
        } finally {
            System.out.flush();
            System.setOut(saved);
        }
    }

    // One line at a time, each followed by a tick and a frame ("tick n": n of them); blank lines are skipped.
    private void console(BufferedReader in) throws Exception {
        for (String line; (line = in.readLine()) != null; ) {
            if (line.isBlank()) continue;
            try {
                int ticks = handle(line);
                // Each tick is always followed by exactly one frame and is driven by console
                // input, while the game ticks on a clock of 20 per second and draws frames apart
                // from its ticks.
                for (int i = 0; i < ticks; i++) { tick(); frame(); }
            } catch (RuntimeException | Error e) {
                // A failure outside a command is the game crashing, as it would.
                System.out.println("[CRASH] " + e);
                throw e;
            }
        }
    }

    // Runs one console line; returns how many ticks follow it.
    private int handle(String line) {
        String cmd = line.strip();
        String word = cmd.split("\\s+", 2)[0];
        if (cmd.startsWith("/")) {
            command(cmd.substring(1));
        } else if (word.equals("suggest")) {
            // The partial line as typed, trailing spaces kept: "suggest /hunt block " → "hunt block ".
            String partial = line.stripLeading().substring("suggest".length());
            partial = partial.startsWith(" ") ? partial.substring(1) : partial;
            suggest(partial.startsWith("/") ? partial.substring(1) : partial);
        } else if (word.equals("tick")) {
            String[] a = cmd.split("\\s+");
            try {
                int n = a.length > 1 ? Integer.parseInt(a[1]) : 1;
                if (n >= 1 && a.length <= 2) return n;
            } catch (NumberFormatException ignored) {
                // told below
            }
            System.out.println("[ERROR] Usage: tick [n], n a whole number of at least 1");
        } else if (word.equals("render")) {
            render();
        } else {
            System.out.println("[ERROR] Unknown command: " + word);
        }
        return 1;
    }

    // A command line without its '/': the mod's client commands first, else the game's own.
    private void command(String input) {
        String word = input.split("\\s+", 2)[0];
        if (dispatcher.getRoot().getChild(word) == null) {
            gameCommands.run(input);
            return;
        }
        try {
            dispatcher.execute(input, SOURCE);
        } catch (CommandSyntaxException e) {
            // As the game shows it: the message, then up to 10 characters before where it stopped.
            // e.g. "[ERROR] Incorrect argument for command" and "[ERROR] ...tone once o<--[HERE]"
            System.out.println("[ERROR] " + e.getRawMessage().getString());
            if (e.getInput() != null && e.getCursor() >= 0) {
                int cursor = Math.min(e.getCursor(), e.getInput().length());
                int from = Math.max(0, cursor - 10);
                System.out.println("[ERROR] " + (from > 0 ? "..." : "") + e.getInput().substring(from, cursor) + "<--[HERE]");
            }
        } catch (RuntimeException e) {
            System.out.println("[ERROR] An unexpected error occurred trying to execute that command: " + e);
            e.printStackTrace();
        }
    }

    // The tab list for a partial command line (no leading '/'), one completion a line.
    private void suggest(String partial) {
        for (Suggestion s : dispatcher.getCompletionSuggestions(partial, SOURCE).join().getList()) {
            System.out.println(s.getText());
        }
    }

    // The latest frame: its gizmo cuboids, then every outlined entity in id order, e.g.
    // "glow minecraft:zombie 3 64 0 color=FF0000".
    private void render() {
        for (String l : Gizmos.lastFrame()) System.out.println(l);
        List<Entity> glowing = new ArrayList<>();
        for (Entity e : new ArrayList<>(mc.level.entityList())) if (!e.isRemoved() && e.isCurrentlyGlowing()) glowing.add(e);
        glowing.sort(Comparator.comparingInt(Entity::getId));
        for (Entity e : glowing) {
            System.out.println("glow " + BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()) + " " + num(e.getX()) + " "
                    + num(e.getY()) + " " + num(e.getZ()) + " color=" + String.format("%06X", e.getTeamColor() & 0xFFFFFF));
        }
    }

    // As gizmo coordinates: 3.0 → "3", 2.5 → "2.5".
    static String num(double d) {
        return d == Math.rint(d) && !Double.isInfinite(d) ? Long.toString((long) d) : Double.toString(d);
    }

    // One game tick: the client level, then the server (integrated: with its events), then the
    // client's queued tasks.
    private void tick() {
        for (ClientTickEvents.EndLevelTick l : ClientTickEvents.END_LEVEL_TICK.listeners()) l.onEndTick(mc.level);
        // Client and server tick one after the other on this one thread, while the game runs the
        // integrated server on a thread of its own.
        server.tickServer();
        if (remote != null) remote.sendBossBars();
        mc.runTasks();
    }

    // One rendered frame: a fresh gizmo list that the mods fill before gizmos are drawn.
    private void frame() {
        Gizmos.newFrame();
        for (LevelRenderEvents.BeforeGizmos l : LevelRenderEvents.BEFORE_GIZMOS.listeners()) l.beforeGizmos(RENDER_CONTEXT);
    }
}
