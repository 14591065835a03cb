// Stand-in for the game's net.minecraft.resources.ResourceKey, written from what this mod calls.
package net.minecraft.resources;

import net.minecraft.core.Registry;

/** The id of a value in the registry named by {@code registry}. */
public record ResourceKey<T>(Identifier registry, Identifier identifier) {
    public static <T> ResourceKey<T> create(ResourceKey<? extends Registry<T>> registry, Identifier id) {
        return new ResourceKey<>(registry.identifier(), id);
    }

    public static <T> ResourceKey<Registry<T>> createRegistryKey(Identifier id) {
        return new ResourceKey<>(Identifier.withDefaultNamespace("root"), id);
    }
}
