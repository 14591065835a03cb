/*
 * Checks HeldItemTransfer, which fills the two hands from inventory slots after comparing the
 * inventory with a snapshot taken earlier. transfer returns the two new hand stacks.
 */
package dev.teltanix.plushies.studio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

class HeldItemTransferTest {
    private static final Item APPLE = new Item(new Item.Properties()), STICK = new Item(new Item.Properties());

    @Test
    void bothHandsFromOneSlotNeedTwoItems() {
        var inventory = new Inventory(null);
        inventory.setItem(0, new ItemStack(APPLE, 1));
        // One apple cannot fill both hands from slot 0.
        assertFalse(HeldItemTransfer.canTransfer(inventory, HeldItemTransfer.snapshot(inventory), 0, 0));
        inventory.setItem(0, new ItemStack(APPLE, 2));
        // With two apples and slot 0 for both hands, each hand gets one and the slot is emptied.
        var hands = HeldItemTransfer.transfer(inventory, HeldItemTransfer.snapshot(inventory), ItemStack.EMPTY,
                ItemStack.EMPTY, 0, 0);
        assertEquals(1, hands.get(0).getCount());
        assertSame(APPLE, hands.get(1).getItem());
        assertTrue(inventory.getItem(0).isEmpty());
    }

    @Test
    void changedInventoryIsRefusedBeforeAnythingMoves() {
        var inventory = new Inventory(null);
        inventory.setItem(0, new ItemStack(APPLE, 3));
        inventory.setItem(1, new ItemStack(STICK, 1));
        var snapshot = HeldItemTransfer.snapshot(inventory);
        // Naming the stick changes only a component, not its item or count, yet it is enough to
        // make the snapshot stale.
        inventory.getItem(1).set(DataComponents.CUSTOM_NAME, Component.literal("Wand"));
        assertThrows(IllegalStateException.class, () -> HeldItemTransfer.transfer(inventory, snapshot,
                ItemStack.EMPTY, ItemStack.EMPTY, 0, 1));
        // The count is still 3, so the refusal comes before any item leaves a slot.
        assertEquals(3, inventory.getItem(0).getCount());
        // Slot arguments 36 and −2 fail as bad arguments, a different exception from the
        // stale-snapshot case.
        assertThrows(IllegalArgumentException.class, () -> HeldItemTransfer.canTransfer(inventory, snapshot, 36, -2));
    }

    @Test
    void oldHandItemsComeBackUnlessKept() {
        var inventory = new Inventory(null);
        // EMPTY for the first hand sends the old stick back into the inventory. KEEP leaves the
        // old apple in the second hand.
        var hands = HeldItemTransfer.transfer(inventory, HeldItemTransfer.snapshot(inventory),
                new ItemStack(STICK, 1), new ItemStack(APPLE, 1), HeldItemTransfer.EMPTY, HeldItemTransfer.KEEP);
        assertTrue(hands.get(0).isEmpty());
        assertSame(APPLE, hands.get(1).getItem());
        assertSame(STICK, inventory.getItem(0).getItem());
        // Only the returned stick entered the inventory, landing in the first slot.
        assertTrue(inventory.getItem(1).isEmpty());
    }
}
