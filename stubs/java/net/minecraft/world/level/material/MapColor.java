// Stand-in for the game's net.minecraft.world.level.material.MapColor, written from what this mod calls.
package net.minecraft.world.level.material;

public record MapColor(int col) {
    public static final MapColor COLOR_PURPLE = new MapColor(0x7F3FB2);
}
