// Stand-in for Minecraft 26.2's LevelChunkSection (plain working replacement, not the game's code).
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.block.state.BlockState;

/** 16 block layers of a chunk, stored paletted; counts its non-air blocks. */
public class LevelChunkSection {
    private final PalettedContainer<BlockState> states;
    private int nonAir;

    /** A section of only fill, e.g. new LevelChunkSection(Blocks.STONE.defaultBlockState()). */
    public LevelChunkSection(BlockState fill) {
        states = new PalettedContainer<>(fill);
        nonAir = fill.isAir() ? 0 : 4096;
    }

    public boolean hasOnlyAir() {
        return nonAir == 0;
    }

    public PalettedContainer<BlockState> getStates() {
        return states;
    }

    /** x, y, z within the section, 0..15. */
    public BlockState getBlockState(int x, int y, int z) {
        return states.get(x, y, z);
    }

    /** Returns the old state. */
    public BlockState setBlockState(int x, int y, int z, BlockState state) {
        BlockState old = states.getAndSet(x, y, z, state);
        if (old.isAir() != state.isAir()) nonAir += state.isAir() ? -1 : 1;
        return old;
    }
}
