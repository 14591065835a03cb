// Stand-in for the game's net.minecraft.client.renderer.texture.OverlayTexture, written from what this mod calls.
package net.minecraft.client.renderer.texture;

public final class OverlayTexture {
    public static final int NO_OVERLAY = 10 << 16;
}
