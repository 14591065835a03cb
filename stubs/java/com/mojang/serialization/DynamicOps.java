// Stand-in for DataFixerUpper's com.mojang.serialization.DynamicOps, written from what the codec stand-ins need.
package com.mojang.serialization;

import java.util.Map;
import java.util.stream.Stream;

/**
 * Map keys here are plain strings, where DataFixerUpper's interface uses values of the serialized
 * form itself.
 */
public interface DynamicOps<T> {
    T empty();

    T createBoolean(boolean value);

    T createNumeric(Number value);

    T createString(String value);

    T createList(Stream<T> values);

    T createMap(Map<String, T> values);

    DataResult<Boolean> getBooleanValue(T input);

    DataResult<Number> getNumberValue(T input);

    DataResult<String> getStringValue(T input);

    DataResult<Stream<T>> getStream(T input);

    DataResult<Map<String, T>> getMap(T input);
}
