// Stand-in for the game's net.minecraft.world.item.component.ItemContainerContents, written from what this mod calls.
package net.minecraft.world.item.component;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

/** The stacks of a container by slot, copied in and out; trailing empty slots are dropped. */
public final class ItemContainerContents {
    public static final ItemContainerContents EMPTY = new ItemContainerContents(List.of());

    private record Slot(int index, ItemStack item) {
    }

    /** A list of {"slot": n, "item": stack} for the non-empty slots. */
    public static final Codec<ItemContainerContents> CODEC = RecordCodecBuilder.<Slot>create(instance -> instance.group(
                    Codec.intRange(0, 255).fieldOf("slot").forGetter(Slot::index),
                    ItemStack.CODEC.fieldOf("item").forGetter(Slot::item))
            .apply(instance, Slot::new))
            .listOf(0, 256)
            .xmap(ItemContainerContents::fromSlots, ItemContainerContents::slots);

    private final List<ItemStack> items;

    private ItemContainerContents(List<ItemStack> items) {
        this.items = items;
    }

    public static ItemContainerContents fromItems(List<ItemStack> stacks) {
        int size = stacks.size();
        while (size > 0 && stacks.get(size - 1).isEmpty()) size--;
        return new ItemContainerContents(stacks.subList(0, size).stream().map(ItemStack::copy).toList());
    }

    private static ItemContainerContents fromSlots(List<Slot> slots) {
        List<ItemStack> stacks = new ArrayList<>();
        for (Slot slot : slots) {
            while (stacks.size() <= slot.index()) stacks.add(ItemStack.EMPTY);
            stacks.set(slot.index(), slot.item());
        }
        return fromItems(stacks);
    }

    private List<Slot> slots() {
        List<Slot> slots = new ArrayList<>();
        for (int n = 0; n < items.size(); n++) if (!items.get(n).isEmpty()) slots.add(new Slot(n, items.get(n)));
        return slots;
    }

    /** Fills the list with copies of the stored stacks, and empties its remaining slots. */
    public void copyInto(NonNullList<ItemStack> list) {
        for (int n = 0; n < list.size(); n++) list.set(n, n < items.size() ? items.get(n).copy() : ItemStack.EMPTY);
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof ItemContainerContents contents) || contents.items.size() != items.size()) return false;
        for (int n = 0; n < items.size(); n++) if (!ItemStack.matches(items.get(n), contents.items.get(n))) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Hashes only the slot count, while the game also hashes each stack; stacks that match
        // still hash alike.
        return items.size();
    }

    @Override
    public String toString() {
        return items.toString();
    }
}
