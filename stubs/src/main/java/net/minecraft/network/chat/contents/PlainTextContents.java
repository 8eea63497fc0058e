// Stand-in for Minecraft 26.2's PlainTextContents (plain working replacement, not the game's code).
package net.minecraft.network.chat.contents;

import net.minecraft.network.chat.ComponentContents;

/** Literal text, shown as is. */
public record PlainTextContents(String text) implements ComponentContents {
    @Override
    public String resolve() {
        return text;
    }
}
