// Stand-in for the game's net.minecraft.world.entity.player.Inventory, written from what this mod calls.
package net.minecraft.world.entity.player;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

/** The 36 slots apart from the equipment: 0 to 8 the hotbar, 9 to 35 the main inventory. */
public class Inventory {
    private final Player player;
    private final NonNullList<ItemStack> items = NonNullList.withSize(36, ItemStack.EMPTY);

    public Inventory(Player player) {
        this.player = player;
    }

    public NonNullList<ItemStack> getNonEquipmentItems() {
        return items;
    }

    public ItemStack getItem(int slot) {
        return items.get(slot);
    }

    public void setItem(int slot, ItemStack stack) {
        items.set(slot, stack);
    }

    public ItemStack removeItem(int slot, int count) {
        return slot >= 0 && slot < items.size() && count > 0 ? items.get(slot).split(count) : ItemStack.EMPTY;
    }

    /** Merges into stacks of the same item and components, then fills empty slots; the rest drops. */
    public void placeItemBackInInventory(ItemStack stack) {
        for (ItemStack slot : items)
            if (!slot.isEmpty() && ItemStack.isSameItemSameComponents(slot, stack)) {
                int moved = Math.min(stack.getCount(), slot.getMaxStackSize() - slot.getCount());
                slot.grow(moved);
                stack.shrink(moved);
            }
        for (int n = 0; n < items.size() && !stack.isEmpty(); n++)
            if (items.get(n).isEmpty()) items.set(n, stack.split(stack.getMaxStackSize()));
        if (!stack.isEmpty()) player.level().droppedItems.add(stack.split(stack.getCount()));
    }

    /** The game counts changes here for syncing; the stand-in syncs through inventoryMenu.broadcastChanges(). */
    public void setChanged() {
    }
}
