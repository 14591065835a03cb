// Stand-in for the game's net.minecraft.world.inventory.InventoryMenu, written from what this mod calls.
package net.minecraft.world.inventory;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/** The player's own inventory screen; on a server it sends the slots to the player's client. */
public class InventoryMenu {
    private final Player owner;

    public InventoryMenu(Player owner) {
        this.owner = owner;
    }

    public void broadcastChanges() {
        if (!(owner instanceof ServerPlayer player) || player.client() == null) return;
        for (int n = 0; n < 36; n++) player.client().getInventory().setItem(n, owner.getInventory().getItem(n).copy());
    }
}
