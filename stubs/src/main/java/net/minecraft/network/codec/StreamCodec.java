// Stand-in for Minecraft 26.2's StreamCodec (plain working replacement, not the game's code).
package net.minecraft.network.codec;

/** An encoder and decoder of one value type over buffer type B, e.g. {@code StreamCodec.of(enc, dec)}. */
public interface StreamCodec<B, V> extends StreamDecoder<B, V>, StreamEncoder<B, V> {
    static <B, V> StreamCodec<B, V> of(StreamEncoder<B, V> encoder, StreamDecoder<B, V> decoder) {
        return new StreamCodec<>() {
            @Override
            public void encode(B buffer, V value) {
                encoder.encode(buffer, value);
            }

            @Override
            public V decode(B buffer) {
                return decoder.decode(buffer);
            }
        };
    }
}
