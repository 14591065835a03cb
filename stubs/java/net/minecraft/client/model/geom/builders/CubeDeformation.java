// Stand-in for the game's net.minecraft.client.model.geom.builders.CubeDeformation, written from what this mod calls.
package net.minecraft.client.model.geom.builders;

public record CubeDeformation(float grow) {
    public static final CubeDeformation NONE = new CubeDeformation(0);
}
