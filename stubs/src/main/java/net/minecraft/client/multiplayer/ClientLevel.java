// Stand-in for Minecraft 26.2's ClientLevel (plain working replacement, not the game's code).
package net.minecraft.client.multiplayer;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;

/**
 * The world as the client sees it: a view of a server's level (singleplayer: the integrated
 * server's; multiplayer: the remote stand-in's), holding the same chunk objects and the same
 * entity list, but only the chunks its chunk source has loaded.
 */
public class ClientLevel extends Level {
    private final ServerLevel source;
    private final ClientChunkCache chunkSource;

    /** viewDistance in chunks: 8 loads the 17 × 17 chunks around the player. */
    public ClientLevel(ServerLevel source, int viewDistance) {
        super(source.dimension(), source.entityList());
        this.source = source;
        this.chunkSource = new ClientChunkCache(this, source, viewDistance);
    }

    public ClientChunkCache getChunkSource() {
        return chunkSource;
    }

    /** The block in a loaded chunk; air elsewhere (unloaded chunks, outside the height). */
    @Override
    public BlockState getBlockState(BlockPos pos) {
        LevelChunk chunk = chunkSource.getChunk(pos.getX() >> 4, pos.getZ() >> 4, ChunkStatus.FULL, false);
        // The game gives void air rather than plain air outside the height and in chunks the
        // client has not loaded.
        return chunk == null ? Blocks.AIR.defaultBlockState() : chunk.getBlockState(pos);
    }

    /** Written through to the server's level, which this one views. */
    @Override
    public boolean setBlock(BlockPos pos, BlockState state) {
        // In the game, a change made on the client level stays on the client and never reaches the
        // server.
        return source.setBlock(pos, state);
    }

    /** Whether pos is in the world's height and its chunk is loaded on the client. */
    @Override
    public boolean isLoaded(BlockPos pos) {
        return isInHeight(pos.getY()) && chunkSource.getChunk(pos.getX() >> 4, pos.getZ() >> 4, ChunkStatus.FULL, false) != null;
    }
}
