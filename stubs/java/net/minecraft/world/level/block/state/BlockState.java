// Stand-in for the game's net.minecraft.world.level.block.state.BlockState, written from what this mod calls.
package net.minecraft.world.level.block.state;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.EnumProperty;

/** A block with one value for each of its properties; equal blocks and values make equal states. */
public record BlockState(Block getBlock, Map<EnumProperty<?>, Object> values) {
    public boolean hasProperty(EnumProperty<?> property) {
        return values.containsKey(property);
    }

    @SuppressWarnings("unchecked")
    public <T extends Enum<T>> T getValue(EnumProperty<T> property) {
        if (!hasProperty(property)) throw new IllegalArgumentException("No property " + property.name() + " in " + this);
        return (T) values.get(property);
    }

    public <T extends Enum<T>> BlockState setValue(EnumProperty<T> property, T value) {
        if (!hasProperty(property) || !property.values().contains(value))
            throw new IllegalArgumentException("Cannot set " + property.name() + " to " + value + " in " + this);
        Map<EnumProperty<?>, Object> changed = new HashMap<>(values);
        changed.put(property, value);
        return new BlockState(getBlock, Map.copyOf(changed));
    }

    @Override
    public String toString() {
        return getBlock + "" + values.entrySet().stream().map(e -> e.getKey().name() + "=" + e.getValue()).sorted().toList();
    }
}
