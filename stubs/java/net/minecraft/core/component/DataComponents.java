// Stand-in for the game's net.minecraft.core.component.DataComponents, written from what this mod calls.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.component.ItemContainerContents;

public final class DataComponents {
    /**
     * Saved as plain text and never synced here; the game saves and syncs styled text.
     */
    public static final DataComponentType<Component> CUSTOM_NAME =
            register("custom_name", Codec.STRING.xmap(Component::literal, Component::getString));
    public static final DataComponentType<ItemContainerContents> CONTAINER = register("container", ItemContainerContents.CODEC);

    private static <T> DataComponentType<T> register(String name, Codec<T> codec) {
        return Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE, Identifier.withDefaultNamespace(name),
                DataComponentType.<T>builder().persistent(codec).build());
    }
}
