// Stand-in for the game's net.minecraft.world.item.BlockItem, written from what this mod calls.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Properties properties) {
        super(properties);
        this.block = block;
    }

    /**
     * Sets the block's placement state at an empty position, gives the new block entity the
     * item's components, sends the result to clients and uses up one item.
     */
    public InteractionResult place(BlockPlaceContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        BlockState state = level.isEmptyBlock(pos) ? block.getStateForPlacement(context) : null;
        if (state == null || !level.setBlock(pos, state, 11)) return InteractionResult.FAIL;
        BlockEntity entity = level.getBlockEntity(pos);
        if (entity != null) {
            entity.applyComponentsFromItemStack(context.getItemInHand());
            entity.setChanged();
            level.sendBlockUpdated(pos, state, state, 3);
        }
        context.getItemInHand().shrink(1);
        return InteractionResult.SUCCESS;
    }
}
