// Stand-in for the game's net.minecraft.world.phys.BlockHitResult, written from what this mod calls.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;

/** The block a use aims at. */
public record BlockHitResult(BlockPos getBlockPos) {
}
