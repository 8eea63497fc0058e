// Stand-in for Minecraft 26.2's Block (plain working replacement, not the game's code).
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.state.BlockState;

/** A kind of block, compared by identity; one state and one item each (no properties here). */
public class Block {
    private final BlockState defaultState = new BlockState(this);
    private final BlockItem item = new BlockItem(this);

    public BlockState defaultBlockState() {
        return defaultState;
    }

    public Item asItem() {
        // Every block has its own item here; the game gives water and other itemless blocks air's
        // item.
        return item;
    }

    /** e.g. "Block{minecraft:stone}" */
    @Override
    public String toString() {
        return "Block{" + BuiltInRegistries.BLOCK.getKey(this) + "}";
    }
}
