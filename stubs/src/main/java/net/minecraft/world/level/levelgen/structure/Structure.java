// Stand-in for Minecraft 26.2's Structure (plain working replacement, not the game's code).
package net.minecraft.world.level.levelgen.structure;

/** A kind of structure, known by its id in the server's Registries.STRUCTURE registry (e.g. minecraft:village_plains). */
public class Structure {
}
