// Stand-in for the game's net.minecraft.world.level.material.MapColor, written from what this mod calls.
package net.minecraft.world.level.material;

public record MapColor() {
    public static final MapColor COLOR_PURPLE = new MapColor();
}
