// Stand-in for the game's net.minecraft.world.phys.Vec3, written from what this mod calls.
package net.minecraft.world.phys;

public record Vec3(double x, double y, double z) {
    public static final Vec3 ZERO = new Vec3(0, 0, 0);
}
