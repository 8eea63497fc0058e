// Stand-in for Minecraft 26.2's Component (plain working replacement, not the game's code).
package net.minecraft.network.chat;

import com.mojang.brigadier.Message;

import net.minecraft.network.chat.contents.PlainTextContents;
import net.minecraft.network.chat.contents.TranslatableContents;

/**
 * Chat text. {@code translatable("message.blocksearch.glow_on", 5).getString()} renders through
 * Language; equal when the contents are equal.
 */
public interface Component extends Message {
    ComponentContents getContents();

    /** The text as shown, translated now. */
    @Override
    default String getString() {
        return getContents().resolve();
    }

    /**
     * Typed as Component here; the game's translatable and literal return MutableComponent.
     */
    static Component translatable(String key, Object... args) {
        return new MutableComponent(new TranslatableContents(key, args));
    }

    static Component literal(String text) {
        return new MutableComponent(new PlainTextContents(text));
    }
}
