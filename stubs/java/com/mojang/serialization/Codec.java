// Stand-in for DataFixerUpper's com.mojang.serialization.Codec, written from what this mod calls.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Predicate;

public interface Codec<A> {
    // The stand-ins ignore the prefix: encodeStart always passes ops.empty().
    <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix);

    <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input);

    default <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) {
        return encode(input, ops, ops.empty());
    }

    default <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
        return decode(ops, input).map(Pair::getFirst);
    }

    Codec<Boolean> BOOL = new Codec<>() {
        @Override public <T> DataResult<T> encode(Boolean input, DynamicOps<T> ops, T prefix) {
            return DataResult.success(ops.createBoolean(input));
        }

        @Override public <T> DataResult<Pair<Boolean, T>> decode(DynamicOps<T> ops, T input) {
            return ops.getBooleanValue(input).map(v -> new Pair<>(v, ops.empty()));
        }
    };

    Codec<String> STRING = new Codec<>() {
        @Override public <T> DataResult<T> encode(String input, DynamicOps<T> ops, T prefix) {
            return DataResult.success(ops.createString(input));
        }

        @Override public <T> DataResult<Pair<String, T>> decode(DynamicOps<T> ops, T input) {
            return ops.getStringValue(input).map(v -> new Pair<>(v, ops.empty()));
        }
    };

    Codec<Integer> INT = new Codec<>() {
        @Override public <T> DataResult<T> encode(Integer input, DynamicOps<T> ops, T prefix) {
            return DataResult.success(ops.createNumeric(input));
        }

        @Override public <T> DataResult<Pair<Integer, T>> decode(DynamicOps<T> ops, T input) {
            return ops.getNumberValue(input).map(v -> new Pair<>(v.intValue(), ops.empty()));
        }
    };

    Codec<Float> FLOAT = new Codec<>() {
        @Override public <T> DataResult<T> encode(Float input, DynamicOps<T> ops, T prefix) {
            return DataResult.success(ops.createNumeric(input));
        }

        @Override public <T> DataResult<Pair<Float, T>> decode(DynamicOps<T> ops, T input) {
            return ops.getNumberValue(input).map(v -> new Pair<>(v.floatValue(), ops.empty()));
        }
    };

    static Codec<String> string(int min, int max) {
        return check(STRING, s -> s.length() >= min && s.length() <= max,
                s -> "String length " + s.length() + " outside of range [" + min + ":" + max + "]");
    }

    static Codec<Integer> intRange(int min, int max) {
        return check(INT, v -> v >= min && v <= max, v -> "Value " + v + " outside of range [" + min + ":" + max + "]");
    }

    static Codec<Float> floatRange(float min, float max) {
        return check(FLOAT, v -> v >= min && v <= max, v -> "Value " + v + " outside of range [" + min + ":" + max + "]");
    }

    default Codec<List<A>> listOf(int min, int max) {
        Codec<A> element = this;
        Codec<List<A>> list = new Codec<>() {
            @Override public <T> DataResult<T> encode(List<A> input, DynamicOps<T> ops, T prefix) {
                DataResult<List<T>> out = DataResult.success(new ArrayList<>());
                for (A a : input)
                    out = out.flatMap(l -> element.encodeStart(ops, a).map(t -> { l.add(t); return l; }));
                return out.map(l -> ops.createList(l.stream()));
            }

            @Override public <T> DataResult<Pair<List<A>, T>> decode(DynamicOps<T> ops, T input) {
                return ops.getStream(input).flatMap(items -> {
                    DataResult<List<A>> out = DataResult.success(new ArrayList<>());
                    for (T item : items.toList())
                        out = out.flatMap(l -> element.parse(ops, item).map(a -> { l.add(a); return l; }));
                    return out.map(l -> new Pair<>(List.copyOf(l), ops.empty()));
                });
            }
        };
        return check(list, l -> l.size() >= min && l.size() <= max,
                l -> "List size " + l.size() + " outside of range [" + min + ":" + max + "]");
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return map(this, a -> DataResult.success(to.apply(a)), s -> DataResult.success(from.apply(s)));
    }

    default MapCodec<A> fieldOf(String name) {
        // A missing field fails with "Missing field", where the library's message is "No key"
        // followed by the name and the input map.
        return MapCodec.optional(this, name).map(
                o -> o.isPresent() ? DataResult.success(o.get()) : DataResult.error(() -> "Missing field \"" + name + "\""),
                Optional::of);
    }

    default MapCodec<Optional<A>> optionalFieldOf(String name) {
        return MapCodec.optional(this, name);
    }

    // As in the game's library, a value equal to the default is left out, and a present but invalid value is an error.
    default MapCodec<A> optionalFieldOf(String name, A fallback) {
        return MapCodec.optional(this, name).map(o -> DataResult.success(o.orElse(fallback)),
                v -> Objects.equals(v, fallback) ? Optional.empty() : Optional.of(v));
    }

    private static <A> Codec<A> check(Codec<A> codec, Predicate<A> valid, Function<A, String> message) {
        Function<A, DataResult<A>> test = v -> valid.test(v) ? DataResult.success(v) : DataResult.error(() -> message.apply(v));
        return map(codec, test, test);
    }

    private static <A, S> Codec<S> map(Codec<A> codec, Function<? super A, DataResult<S>> to, Function<? super S, DataResult<A>> from) {
        return new Codec<>() {
            @Override public <T> DataResult<T> encode(S input, DynamicOps<T> ops, T prefix) {
                return from.apply(input).flatMap(a -> codec.encode(a, ops, prefix));
            }

            @Override public <T> DataResult<Pair<S, T>> decode(DynamicOps<T> ops, T input) {
                return codec.decode(ops, input).flatMap(p -> to.apply(p.getFirst()).map(s -> new Pair<>(s, p.getSecond())));
            }
        };
    }
}
