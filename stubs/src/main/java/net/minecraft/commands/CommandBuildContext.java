// Stand-in for Minecraft 26.2's CommandBuildContext (plain working replacement, not the game's code).
package net.minecraft.commands;

/** Handed to command registration beside the dispatcher; the mod does not use it. */
public interface CommandBuildContext {
}
