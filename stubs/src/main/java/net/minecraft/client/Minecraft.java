// Stand-in for Minecraft 26.2's Minecraft client singleton (plain working replacement, not the game's code).
package net.minecraft.client;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.client.gui.Gui;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.phys.HitResult;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public ClientLevel level;        // the world the client shows; null before joining
    public LocalPlayer player;       // the player; null before joining
    public final Options options = new Options();
    public final Gui gui = new Gui();
    public HitResult hitResult;      // what the crosshair points at (set by /look), null = nothing

    private MinecraftServer singleplayerServer;   // the integrated server; null when playing on a remote one
    // Tasks from any thread, run on the client thread at the end of the tick (e.g. a payload handler).
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    public static Minecraft getInstance() { return INSTANCE; }

    public MinecraftServer getSingleplayerServer() { return singleplayerServer; }

    public void execute(Runnable task) { tasks.add(task); }

    // Host side: set by the game's start in singleplayer.
    public void setSingleplayerServer(MinecraftServer server) { singleplayerServer = server; }

    // Host side: runs the queued tasks, including those queued while running (e.g. a reply's reply).
    public void runTasks() {
        for (Runnable t; (t = tasks.poll()) != null; ) t.run();
    }
}
