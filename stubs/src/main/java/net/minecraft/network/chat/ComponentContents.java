// Stand-in for Minecraft 26.2's ComponentContents (plain working replacement, not the game's code).
package net.minecraft.network.chat;

/** What a component holds: plain text or a translation key with arguments. */
public interface ComponentContents {
    /** The contents as plain text, e.g. "Raid" for the key event.minecraft.raid. */
    String resolve();
}
