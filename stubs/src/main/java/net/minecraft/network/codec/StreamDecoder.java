// Stand-in for Minecraft 26.2's StreamDecoder (plain working replacement, not the game's code).
package net.minecraft.network.codec;

/** Reads a value from a buffer: {@code buf -> new Payload(...)}. */
@FunctionalInterface
public interface StreamDecoder<I, T> {
    T decode(I buffer);
}
