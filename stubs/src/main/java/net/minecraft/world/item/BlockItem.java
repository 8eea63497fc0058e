// Stand-in for Minecraft 26.2's BlockItem (plain working replacement, not the game's code).
package net.minecraft.world.item;

import net.minecraft.world.level.block.Block;

/** The item of a block, e.g. Blocks.GOLD_ORE.asItem(); every block has one. */
public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block) {
        this.block = block;
    }

    public Block getBlock() {
        return block;
    }

    @Override
    public String toString() {
        return "BlockItem{" + block + "}";
    }
}
