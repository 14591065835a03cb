// Stand-in for the game's net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket, written from what this mod calls.
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;

/** A block entity's position and its update tag, taken when the packet is made. */
public record ClientboundBlockEntityDataPacket(BlockPos getPos, CompoundTag getTag) {
    public static ClientboundBlockEntityDataPacket create(BlockEntity blockEntity) {
        return new ClientboundBlockEntityDataPacket(blockEntity.getBlockPos(),
                blockEntity.getUpdateTag(blockEntity.getLevel().registryAccess()));
    }
}
