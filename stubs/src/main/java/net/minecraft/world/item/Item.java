// Stand-in for Minecraft 26.2's Item (plain working replacement, not the game's code).
package net.minecraft.world.item;

/** A kind of item; the stand-in has only block items (BlockItem). */
public class Item {
}
