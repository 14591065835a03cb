// Stand-in for the game's net.minecraft.world.item.context.BlockPlaceContext, written from what this mod calls.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A player placing the stack in hand at a position. */
public record BlockPlaceContext(Player getPlayer, ItemStack getItemInHand, BlockPos getClickedPos) {
    public Level getLevel() {
        return getPlayer.level();
    }

    /** The horizontal direction the player looks in. */
    public Direction getHorizontalDirection() {
        return Direction.fromYRot(getPlayer.yRot);
    }
}
