// Stand-in for Minecraft 26.2's ClientChunkCache (plain working replacement, not the game's code).
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientChunkEvents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;

/**
 * The chunks the client has loaded (the server's own chunk objects), with the client chunk events:
 * each load fires CHUNK_LOAD and each unload CHUNK_UNLOAD.
 */
public class ClientChunkCache {
    private final ClientLevel level;
    private final ServerLevel source;
    private final int viewDistance;
    private final Map<Long, LevelChunk> loaded = new LinkedHashMap<>();   // by ChunkPos.pack(x, z)

    public ClientChunkCache(ClientLevel level, ServerLevel source, int viewDistance) {
        this.level = level;
        this.source = source;
        this.viewDistance = viewDistance;
    }

    /** The chunk if the client has it loaded, else null; never loads (load and status are not read). */
    public LevelChunk getChunk(int x, int z, ChunkStatus status, boolean load) {
        // A missing chunk gives null here even when load is true, while the game's cache then
        // returns its shared empty chunk.
        return loaded.get(ChunkPos.pack(x, z));
    }

    /**
     * The square of view distance around chunk (cx, cz): chunks outside it unload, then missing ones
     * load. With view distance 8 around (0, 0): chunks −8..8 on both axes.
     */
    public void updateLoadedAround(int cx, int cz) {
        for (long p : new ArrayList<>(loaded.keySet())) {
            int x = ChunkPos.getX(p), z = ChunkPos.getZ(p);
            if (Math.abs(x - cx) > viewDistance || Math.abs(z - cz) > viewDistance) unload(x, z);
        }
        for (int x = cx - viewDistance; x <= cx + viewDistance; x++) {
            for (int z = cz - viewDistance; z <= cz + viewDistance; z++) load(x, z);
        }
    }

    /** Loads one chunk (the server generates it if needed) and fires CHUNK_LOAD; false if it was loaded. */
    public boolean load(int cx, int cz) {
        long key = ChunkPos.pack(cx, cz);
        if (loaded.containsKey(key)) return false;
        LevelChunk chunk = source.getChunk(cx, cz);
        loaded.put(key, chunk);
        for (ClientChunkEvents.Load l : ClientChunkEvents.CHUNK_LOAD.listeners()) l.onChunkLoad(level, chunk);
        return true;
    }

    /** Drops one chunk and fires CHUNK_UNLOAD; false if it was not loaded. */
    public boolean unload(int cx, int cz) {
        LevelChunk chunk = loaded.remove(ChunkPos.pack(cx, cz));
        if (chunk == null) return false;
        for (ClientChunkEvents.Unload l : ClientChunkEvents.CHUNK_UNLOAD.listeners()) l.onChunkUnload(level, chunk);
        return true;
    }

    /** Drops every loaded chunk, each with its event. */
    public void unloadAll() {
        for (long p : new ArrayList<>(loaded.keySet())) unload(ChunkPos.getX(p), ChunkPos.getZ(p));
    }
}
