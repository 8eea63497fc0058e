// Stand-in for Minecraft 26.2's MinecraftServer (plain working replacement, not the game's code).
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.Structure;

public class MinecraftServer {
    private final boolean remote;   // true: the stand-in of a remote server, whose tick fires no events of this client
    private final RegistryAccess registryAccess = new RegistryAccess();
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    // A server with its structure registry (empty; /structure adds to it) and a flat overworld.
    public MinecraftServer(boolean remote) {
        this.remote = remote;
        registryAccess.put(Registries.STRUCTURE, new Registry<Structure>());
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD));
    }

    public RegistryAccess registryAccess() { return registryAccess; }

    public ServerLevel getLevel(ResourceKey<Level> dimension) { return levels.get(dimension); }

    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }

    public PlayerList getPlayerList() { return playerList; }

    // Queued, run at the end of this server's tick.
    public void execute(Runnable task) { tasks.add(task); }

    // One server tick: raids advance, then (integrated server only) the END_SERVER_TICK listeners,
    // then the queued tasks.
    public void tickServer() {
        for (ServerLevel level : levels.values()) level.getRaids().tick();
        if (!remote) for (ServerTickEvents.EndTick l : ServerTickEvents.END_SERVER_TICK.listeners()) l.onEndTick(this);
        // Tasks always wait for this point, even when execute is called on the server thread,
        // unlike Minecraft, which runs such a task at once.
        for (Runnable t; (t = tasks.poll()) != null; ) t.run();
    }
}
