// Stand-in for Minecraft 26.2's flat world generator FlatLevelSource (plain working replacement, not the game's code).
package net.minecraft.world.level.levelgen;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;

/** The flat world: every column is bedrock at y −64, stone −63..60, dirt 61..62, grass_block 63, air above. */
public final class FlatLevelSource {
    private FlatLevelSource() {}

    /** The block at height y of every column, e.g. stateAt(63) is grass_block, stateAt(64) air. */
    public static BlockState stateAt(int y) {
        if (y == -64) return Blocks.BEDROCK.defaultBlockState();
        if (y >= -63 && y <= 60) return Blocks.STONE.defaultBlockState();
        if (y == 61 || y == 62) return Blocks.DIRT.defaultBlockState();
        if (y == 63) return Blocks.GRASS_BLOCK.defaultBlockState();
        return Blocks.AIR.defaultBlockState();
    }

    /**
     * A new chunk of level at pos. Each section starts as its lowest layer and only other layers
     * are set, so palettes hold just what is there: y −48..−33 is [stone], y −64..−49 [bedrock, stone].
     */
    public static LevelChunk generate(Level level, ChunkPos pos) {
        LevelChunkSection[] sections = new LevelChunkSection[level.getHeight() >> 4];
        for (int i = 0; i < sections.length; i++) {
            int bottom = level.getMinY() + (i << 4);
            BlockState base = stateAt(bottom);
            LevelChunkSection section = new LevelChunkSection(base);
            for (int y = 1; y < 16; y++) {
                BlockState layer = stateAt(bottom + y);
                if (layer == base) continue;
                for (int z = 0; z < 16; z++) for (int x = 0; x < 16; x++) section.setBlockState(x, y, z, layer);
            }
            sections[i] = section;
        }
        return new LevelChunk(level, pos, sections);
    }
}
