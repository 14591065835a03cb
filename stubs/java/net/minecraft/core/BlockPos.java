// Stand-in for the game's net.minecraft.core.BlockPos, written from what this mod calls.
package net.minecraft.core;

public record BlockPos(int getX, int getY, int getZ) {
}
