package dev.teltanix.plushies.studio;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

/** Codec helpers shared by the studio's validated records. */
final class StudioCodecs {
    private StudioCodecs() {}

    /**
     * The same codec, except that an IllegalArgumentException thrown while decoding (a record
     * constructor rejecting a value, or an unknown enum name) becomes an error result.
     */
    static <A> Codec<A> checked(Codec<A> codec) {
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
                return codec.encode(input, ops, prefix);
            }

            @Override
            public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
                try {
                    return codec.decode(ops, input);
                } catch (IllegalArgumentException invalid) {
                    return DataResult.error(invalid::getMessage);
                }
            }
        };
    }
}
