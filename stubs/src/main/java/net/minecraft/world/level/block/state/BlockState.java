// Stand-in for Minecraft 26.2's BlockState (plain working replacement, not the game's code).
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/** A block as placed; here each block has exactly one state, block.defaultBlockState(). */
public class BlockState {
    private final Block block;

    public BlockState(Block block) {
        this.block = block;
    }

    public Block getBlock() {
        return block;
    }

    /** air, cave_air and void_air are air. */
    public boolean isAir() {
        return block == Blocks.AIR || block == Blocks.CAVE_AIR || block == Blocks.VOID_AIR;
    }

    @Override
    public String toString() {
        return block.toString();
    }
}
