// Stand-in for the game's net.minecraft.network.codec.StreamCodec, written from what this mod calls.
package net.minecraft.network.codec;

/** Writes a value to a buffer and reads it back in the same order. */
public interface StreamCodec<B, V> {
    V decode(B buffer);

    void encode(B buffer, V value);

    static <B, V> StreamCodec<B, V> of(Encoder<B, V> encoder, Decoder<B, V> decoder) {
        return new StreamCodec<>() {
            @Override
            public V decode(B buffer) {
                return decoder.decode(buffer);
            }

            @Override
            public void encode(B buffer, V value) {
                encoder.encode(buffer, value);
            }
        };
    }

    interface Encoder<B, V> {
        void encode(B buffer, V value);
    }

    interface Decoder<B, V> {
        V decode(B buffer);
    }
}
