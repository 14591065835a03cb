// Stand-in for DataFixerUpper's com.mojang.serialization.codecs.RecordCodecBuilder, written from what this mod calls.
package com.mojang.serialization.codecs;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;

/** One field of a record: its map codec and how to read it from the record. */
public final class RecordCodecBuilder<O, F> {
    private final Function<O, F> getter;
    private final MapCodec<F> codec;

    private RecordCodecBuilder(Function<O, F> getter, MapCodec<F> codec) {
        this.getter = getter;
        this.codec = codec;
    }

    public static <O, F> RecordCodecBuilder<O, F> of(Function<O, F> getter, MapCodec<F> codec) {
        return new RecordCodecBuilder<>(getter, codec);
    }

    public static <O> Codec<O> create(Function<Instance<O>, RecordCodecBuilder<O, O>> builder) {
        return builder.apply(new Instance<>()).codec.codec();
    }

    private <T> DataResult<Map<String, T>> encode(O input, DynamicOps<T> ops, Map<String, T> prefix) {
        return codec.encode(getter.apply(input), ops, prefix);
    }

    public interface F3<A, B, C, R> { R apply(A a, B b, C c); }

    public interface F5<A, B, C, D, E, R> { R apply(A a, B b, C c, D d, E e); }

    public interface F6<A, B, C, D, E, G, R> { R apply(A a, B b, C c, D d, E e, G g); }

    public interface F7<A, B, C, D, E, G, H, R> { R apply(A a, B b, C c, D d, E e, G g, H h); }

    @SuppressWarnings("unchecked")
    public static final class Instance<O> {
        private Instance() {
        }

        /**
         * Only groups of two, three, five, six and seven fields exist here, while DataFixerUpper's
         * Instance has group overloads for one up to sixteen fields.
         */
        public <A, B> P<O, BiFunction<A, B, O>> group(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b) {
            return new P<>(List.of(a, b), f -> v -> f.apply((A) v[0], (B) v[1]));
        }

        public <A, B, C> P<O, F3<A, B, C, O>> group(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b,
                RecordCodecBuilder<O, C> c) {
            return new P<>(List.of(a, b, c), f -> v -> f.apply((A) v[0], (B) v[1], (C) v[2]));
        }

        public <A, B, C, D, E> P<O, F5<A, B, C, D, E, O>> group(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b,
                RecordCodecBuilder<O, C> c, RecordCodecBuilder<O, D> d, RecordCodecBuilder<O, E> e) {
            return new P<>(List.of(a, b, c, d, e), f -> v -> f.apply((A) v[0], (B) v[1], (C) v[2], (D) v[3], (E) v[4]));
        }

        public <A, B, C, D, E, G> P<O, F6<A, B, C, D, E, G, O>> group(RecordCodecBuilder<O, A> a,
                RecordCodecBuilder<O, B> b, RecordCodecBuilder<O, C> c, RecordCodecBuilder<O, D> d,
                RecordCodecBuilder<O, E> e, RecordCodecBuilder<O, G> g) {
            return new P<>(List.of(a, b, c, d, e, g),
                    f -> v -> f.apply((A) v[0], (B) v[1], (C) v[2], (D) v[3], (E) v[4], (G) v[5]));
        }

        public <A, B, C, D, E, G, H> P<O, F7<A, B, C, D, E, G, H, O>> group(RecordCodecBuilder<O, A> a,
                RecordCodecBuilder<O, B> b, RecordCodecBuilder<O, C> c, RecordCodecBuilder<O, D> d,
                RecordCodecBuilder<O, E> e, RecordCodecBuilder<O, G> g, RecordCodecBuilder<O, H> h) {
            return new P<>(List.of(a, b, c, d, e, g, h),
                    f -> v -> f.apply((A) v[0], (B) v[1], (C) v[2], (D) v[3], (E) v[4], (G) v[5], (H) v[6]));
        }
    }

    /** A group of fields; apply names the function that builds the record from their values. */
    public static final class P<O, F> {
        private final List<RecordCodecBuilder<O, ?>> fields;
        private final Function<F, Function<Object[], O>> spread;

        private P(List<RecordCodecBuilder<O, ?>> fields, Function<F, Function<Object[], O>> spread) {
            this.fields = fields;
            this.spread = spread;
        }

        public RecordCodecBuilder<O, O> apply(Instance<O> instance, F function) {
            Function<Object[], O> make = spread.apply(function);
            // The whole group becomes one field whose getter is the identity, so create can take
            // its map codec straight away.
            return of(o -> o, new MapCodec<>() {
                @Override public <T> DataResult<O> decode(DynamicOps<T> ops, Map<String, T> input) {
                    DataResult<Object[]> values = DataResult.success(new Object[fields.size()]);
                    for (int n = 0; n < fields.size(); n++) {
                        int k = n;
                        // Fields decode in group order, and the first failing field's error is
                        // returned alone, while DataFixerUpper's builder joins the error messages
                        // of all failing fields.
                        values = values.flatMap(v -> fields.get(k).codec.decode(ops, input).map(x -> { v[k] = x; return v; }));
                    }
                    return values.map(make);
                }

                @Override public <T> DataResult<Map<String, T>> encode(O input, DynamicOps<T> ops, Map<String, T> prefix) {
                    DataResult<Map<String, T>> out = DataResult.success(prefix);
                    for (var field : fields) out = out.flatMap(m -> field.encode(input, ops, m));
                    return out;
                }
            });
        }
    }
}
