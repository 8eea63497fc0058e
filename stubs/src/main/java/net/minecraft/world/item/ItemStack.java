// Stand-in for Minecraft 26.2's ItemStack (plain working replacement, not the game's code).
package net.minecraft.world.item;

import net.minecraft.world.level.block.Blocks;

/** Items in a hand or slot (no counts here); EMPTY holds air's item. */
public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(Blocks.AIR.asItem());

    private final Item item;

    public ItemStack(Item item) {
        this.item = item;
    }

    public Item getItem() {
        return item;
    }

    public boolean isEmpty() {
        return item == Blocks.AIR.asItem();
    }
}
