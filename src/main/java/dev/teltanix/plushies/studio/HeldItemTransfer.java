/*
 * Moves items between a player inventory and the studio's two hand slots, guarded by a copy of the
 * inventory taken earlier. snapshot copies the non-equipment stacks. canTransfer later confirms
 * that each chosen slot still holds the same item and components in enough quantity. transfer runs
 * that check again, removes one item per chosen slot, returns the replaced hand items to the
 * inventory and yields the new pair. A slot code of KEEP leaves a hand as it is, EMPTY clears it,
 * and 0 to 35 takes from that slot.
 */
package dev.teltanix.plushies.studio;

import java.util.List;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

/** Transfer of the studio's two editable hand slots to and from a player inventory. */
public final class HeldItemTransfer {
    public static final int KEEP = -2;
    public static final int EMPTY = -1;

    private HeldItemTransfer() {}

    public static List<ItemStack> snapshot(Inventory inventory) {
        return inventory.getNonEquipmentItems().stream().map(ItemStack::copy).toList();
    }

    public static void checkSlot(int slot) {
        if (slot < KEEP || slot >= 36)
            throw new IllegalArgumentException("Invalid inventory slot.");
    }

    public static boolean canTransfer(Inventory inventory, List<ItemStack> snapshot, int left, int right) {
        checkSlot(left);
        checkSlot(right);
        for (int slot : new int[] {left, right}) {
            if (slot < 0)
                continue;
            var actual = inventory.getItem(slot);
            var expected = snapshot.get(slot);
            // When both hands choose the same slot, each takes one item from it, so that slot
            // needs at least two.
            int required = left == right ? 2 : 1;
            if (actual.isEmpty() || actual.getCount() < required
                    || !ItemStack.isSameItemSameComponents(actual, expected))
                return false;
        }
        return true;
    }

    /**
     * Cancels before mutation if the player's inventory changed; performs all
     * removals and returns all hand items as one transaction afterwards.
     */
    public static List<ItemStack> transfer(Inventory inventory, List<ItemStack> snapshot,
            ItemStack oldLeft, ItemStack oldRight, int left, int right) {
        if (!canTransfer(inventory, snapshot, left, right))
            throw new IllegalStateException(
                    "Your selected inventory items changed. Reopen the editor and select them again.");
        // Removals run before old hand items go back, so a returned item cannot land in a chosen
        // slot and then be taken out again.
        var nextLeft = take(inventory, oldLeft, left);
        var nextRight = take(inventory, oldRight, right);
        // A KEEP hand keeps its item, so only a replaced, non-empty hand item is given back, as a
        // copy.
        if (left != KEEP && !oldLeft.isEmpty())
            inventory.placeItemBackInInventory(oldLeft.copy());
        if (right != KEEP && !oldRight.isEmpty())
            inventory.placeItemBackInInventory(oldRight.copy());
        inventory.setChanged();
        return List.of(nextLeft, nextRight);
    }

    private static ItemStack take(Inventory inventory, ItemStack old, int slot) {
        return slot == KEEP ? old.copy() : slot == EMPTY ? ItemStack.EMPTY : inventory.removeItem(slot, 1);
    }
}
