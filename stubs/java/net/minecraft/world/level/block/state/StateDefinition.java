// Stand-in for the game's net.minecraft.world.level.block.state.StateDefinition, written from what this mod calls.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.level.block.state.properties.EnumProperty;

public final class StateDefinition<O, S> {
    /** Collects the properties a block's states have. */
    public static final class Builder<O, S> {
        public final List<EnumProperty<?>> properties = new ArrayList<>();

        public Builder<O, S> add(EnumProperty<?>... added) {
            properties.addAll(List.of(added));
            return this;
        }
    }
}
