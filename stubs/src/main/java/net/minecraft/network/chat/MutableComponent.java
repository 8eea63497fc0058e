// Stand-in for Minecraft 26.2's MutableComponent (plain working replacement, not the game's code).
package net.minecraft.network.chat;

/** The one Component kind: its contents, compared by value. */
public record MutableComponent(ComponentContents contents) implements Component {
    @Override
    public ComponentContents getContents() {
        return contents;
    }

    /**
     * Gives the plain text, unlike Minecraft, whose toString gives a debug form of the contents,
     * style and siblings.
     */
    @Override
    public String toString() {
        return getString();
    }
}
