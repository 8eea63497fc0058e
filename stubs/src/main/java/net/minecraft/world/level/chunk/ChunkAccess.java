// Stand-in for Minecraft 26.2's ChunkAccess (plain working replacement, not the game's code).
package net.minecraft.world.level.chunk;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

/**
 * A 16-block-wide column: sections bottom up from minY (section i holds y minY+16i .. minY+16i+15,
 * so with minY −64 the block at y 64 is in section 8) and the structure starts placed in it.
 */
public abstract class ChunkAccess {
    protected final ChunkPos pos;
    protected final int minY;
    protected final LevelChunkSection[] sections;
    private final Map<Structure, StructureStart> starts = new LinkedHashMap<>();

    protected ChunkAccess(ChunkPos pos, int minY, LevelChunkSection[] sections) {
        this.pos = pos;
        this.minY = minY;
        this.sections = sections;
    }

    public ChunkPos getPos() {
        return pos;
    }

    /** The live sections array. */
    public LevelChunkSection[] getSections() {
        return sections;
    }

    /** The section holding y, or null outside the chunk's height. */
    private LevelChunkSection section(int y) {
        int i = (y - minY) >> 4;
        return i < 0 || i >= sections.length ? null : sections[i];
    }

    /** Air outside the chunk's height. */
    public BlockState getBlockState(BlockPos p) {
        LevelChunkSection s = section(p.getY());
        return s == null ? Blocks.AIR.defaultBlockState() : s.getBlockState(p.getX() & 15, p.getY() & 15, p.getZ() & 15);
    }

    /** Returns the old state, or null outside the chunk's height (nothing set). */
    public BlockState setBlockState(BlockPos p, BlockState state) {
        LevelChunkSection s = section(p.getY());
        // Returns the old state even when it equals state; the game's LevelChunk returns null when
        // the state does not change.
        return s == null ? null : s.setBlockState(p.getX() & 15, p.getY() & 15, p.getZ() & 15, state);
    }

    /** The structure starts in this chunk by structure (one start per structure, as in the game). */
    public Map<Structure, StructureStart> getAllStarts() {
        return Collections.unmodifiableMap(starts);
    }

    /** Places (or replaces) the start of that structure in this chunk. */
    public void setStartForStructure(Structure structure, StructureStart start) {
        starts.put(structure, start);
    }
}
