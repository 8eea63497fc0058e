// Stand-in for Minecraft 26.2's ServerLevel (plain working replacement, not the game's code).
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.raid.Raid;
import net.minecraft.world.entity.raid.Raids;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.FlatLevelSource;

/**
 * A server's world, the one owner of its chunks and entities: a chunk is generated flat the first
 * time anything asks for it with load = true, and kept from then on.
 */
public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final Map<Long, LevelChunk> chunks = new HashMap<>();   // by ChunkPos.pack(x, z)
    private Raids raids;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, new ArrayList<>());
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public RegistryAccess registryAccess() {
        return server.registryAccess();
    }

    /** The chunk at chunk coordinates x, z; when not generated yet: generated if load, else null. */
    public ChunkAccess getChunk(int x, int z, ChunkStatus status, boolean load) {
        LevelChunk chunk = chunks.get(ChunkPos.pack(x, z));
        return chunk != null || !load ? chunk : getChunk(x, z);
    }

    /** The chunk at chunk coordinates x, z, generated if needed. */
    public LevelChunk getChunk(int x, int z) {
        return chunks.computeIfAbsent(ChunkPos.pack(x, z), k -> FlatLevelSource.generate(this, new ChunkPos(x, z)));
    }

    /** The chunk holding pos, generated if needed: block (−1, 64, 17) is in chunk (−1, 1). */
    public LevelChunk getChunkAt(BlockPos pos) {
        return getChunk(pos.getX() >> 4, pos.getZ() >> 4);
    }

    /** Generates the chunk if needed; air outside the world's height. */
    @Override
    public BlockState getBlockState(BlockPos pos) {
        // Plain air here; Minecraft gives void air outside the world's height.
        return isInHeight(pos.getY()) ? getChunkAt(pos).getBlockState(pos) : Blocks.AIR.defaultBlockState();
    }

    @Override
    public boolean setBlock(BlockPos pos, BlockState state) {
        if (!isInHeight(pos.getY())) return false;
        return getChunkAt(pos).setBlockState(pos, state) != state;
    }

    /** Whether pos is in the world's height and its chunk is generated. */
    @Override
    public boolean isLoaded(BlockPos pos) {
        return isInHeight(pos.getY()) && chunks.containsKey(ChunkPos.pack(pos.getX() >> 4, pos.getZ() >> 4));
    }

    public Raids getRaids() {
        if (raids == null) raids = new Raids(this);
        return raids;
    }

    /** The raid whose area holds pos, or null. */
    public Raid getRaidAt(BlockPos pos) {
        return getRaids().getRaidAt(pos);
    }
}
