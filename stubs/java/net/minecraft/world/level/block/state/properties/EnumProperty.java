// Stand-in for the game's net.minecraft.world.level.block.state.properties.EnumProperty, written from what this mod calls.
package net.minecraft.world.level.block.state.properties;

import java.util.List;

/** A named block state property and its allowed values; the first is the default. */
public record EnumProperty<T extends Enum<T>>(String name, List<T> values) {
}
