// Stand-in for the game's net.minecraft.core.component.DataComponentMap, written from what this mod calls.
package net.minecraft.core.component;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/** Component values by type; the stand-in's map is mutable so that an item stack can hold one. */
public final class DataComponentMap implements DataComponentGetter {
    private final Map<DataComponentType<?>, Object> values = new LinkedHashMap<>();

    public static Builder builder() {
        return new Builder();
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T get(DataComponentType<? extends T> type) {
        return (T) values.get(type);
    }

    /** Sets a value, or removes it when null; returns the previous value. */
    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<T> type, T value) {
        return (T) (value == null ? values.remove(type) : values.put(type, value));
    }

    public Set<DataComponentType<?>> keySet() {
        return values.keySet();
    }

    public DataComponentMap copy() {
        DataComponentMap copy = new DataComponentMap();
        copy.values.putAll(values);
        return copy;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof DataComponentMap map && values.equals(map.values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    @Override
    public String toString() {
        return values.toString();
    }

    public static final class Builder {
        private final DataComponentMap map = new DataComponentMap();

        public <T> Builder set(DataComponentType<T> type, T value) {
            map.set(type, value);
            return this;
        }

        public DataComponentMap build() {
            return map.copy();
        }
    }
}
