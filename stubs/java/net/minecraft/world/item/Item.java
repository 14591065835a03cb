// Stand-in for the game's net.minecraft.world.item.Item, written from what this mod calls.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

public class Item {
    private final String descriptionId;

    public Item(Properties properties) {
        descriptionId = properties.id == null ? "item.unregistered" : (properties.blockDescription ? "block." : "item.")
                + properties.id.identifier().getNamespace() + "." + properties.id.identifier().getPath().replace('/', '.');
    }

    /** The translation key; the stand-in has no translations, so names show this key. */
    public String getDescriptionId() {
        return descriptionId;
    }

    @Override
    public String toString() {
        return String.valueOf(BuiltInRegistries.ITEM.getKey(this));
    }

    public static class Properties {
        private ResourceKey<Item> id;
        private boolean blockDescription;

        public Properties setId(ResourceKey<Item> id) {
            this.id = id;
            return this;
        }

        public Properties useBlockDescriptionPrefix() {
            blockDescription = true;
            return this;
        }
    }
}
