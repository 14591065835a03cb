// Stand-in for DataFixerUpper's com.mojang.serialization.DataResult, written from what this mod calls.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * Holds a value or an error message; unlike DataFixerUpper's, this Error record carries neither
 * message nor partial value, so the message shows only through getOrThrow.
 */
public final class DataResult<R> {
    private final R value;
    private final String message;

    private DataResult(R value, String message) {
        this.value = value;
        this.message = message;
    }

    public static <R> DataResult<R> success(R value) {
        return new DataResult<>(value, null);
    }

    public static <R> DataResult<R> error(Supplier<String> message) {
        return new DataResult<>(null, String.valueOf(message.get()));
    }

    public Optional<R> result() {
        return message == null ? Optional.ofNullable(value) : Optional.empty();
    }

    public Optional<Error<R>> error() {
        return message == null ? Optional.empty() : Optional.of(new Error<>());
    }

    public <U> DataResult<U> map(Function<? super R, ? extends U> function) {
        return message == null ? success(function.apply(value)) : new DataResult<>(null, message);
    }

    public <U> DataResult<U> flatMap(Function<? super R, ? extends DataResult<U>> function) {
        return message == null ? function.apply(value) : new DataResult<>(null, message);
    }

    public R getOrThrow() {
        if (message != null) throw new IllegalStateException(message);
        return value;
    }

    public record Error<R>() {
    }
}
