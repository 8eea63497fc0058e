// Stand-in for Minecraft 26.2's StreamEncoder (plain working replacement, not the game's code).
package net.minecraft.network.codec;

/** Writes a value into a buffer, buffer first: {@code (buf, payload) -> buf.writeBytes(...)}. */
@FunctionalInterface
public interface StreamEncoder<O, T> {
    void encode(O buffer, T value);
}
