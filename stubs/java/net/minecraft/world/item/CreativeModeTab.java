// Stand-in for the game's net.minecraft.world.item.CreativeModeTab, written from what this mod calls.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import net.fabricmc.fabric.api.creativetab.v1.CreativeModeTabEvents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class CreativeModeTab {
    private final Component displayName;
    private final DisplayItemsGenerator generator;

    private CreativeModeTab(Component displayName, DisplayItemsGenerator generator) {
        this.displayName = displayName;
        this.generator = generator;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Component getDisplayName() {
        return displayName;
    }

    /** Host: the tab's entries, from its generator and then the tab's modify-output event. */
    public List<ItemStack> getDisplayItems() {
        // Rebuilt on every call, unlike the game, which returns the contents saved by the tab's
        // last build.
        List<ItemStack> items = new ArrayList<>();
        generator.accept(new ItemDisplayParameters(), items::add);
        Identifier id = BuiltInRegistries.CREATIVE_MODE_TAB.getKey(this);
        if (id != null)
            CreativeModeTabEvents.modifyOutputEvent(ResourceKey.create(Registries.CREATIVE_MODE_TAB, id)).invoker()
                    .modifyOutput(items::add);
        return items;
    }

    public record ItemDisplayParameters() {
    }

    public interface Output {
        void accept(ItemStack stack);

        default void accept(Item item) {
            accept(new ItemStack(item));
        }
    }

    public interface DisplayItemsGenerator {
        void accept(ItemDisplayParameters parameters, Output output);
    }

    public static final class Builder {
        private Component title = Component.literal("");
        private DisplayItemsGenerator generator = (parameters, output) -> {};

        public Builder title(Component title) {
            this.title = title;
            return this;
        }

        /**
         * The icon supplier is ignored and never called, while the game's builder keeps it for the
         * tab's icon.
         */
        public Builder icon(Supplier<ItemStack> icon) {
            return this;
        }

        public Builder displayItems(DisplayItemsGenerator generator) {
            this.generator = generator;
            return this;
        }

        public CreativeModeTab build() {
            return new CreativeModeTab(title, generator);
        }
    }
}
