// Stand-in for the game's net.minecraft.client.renderer.texture.DynamicTexture, written from what this mod calls.
// Keeps its image in memory; upload and close touch no GPU.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.function.Supplier;

public class DynamicTexture extends AbstractTexture {
    private final NativeImage pixels;

    public DynamicTexture(Supplier<String> label, NativeImage image) {
        this.pixels = image;
    }

    public DynamicTexture(String label, int width, int height, boolean clear) {
        this(() -> label, new NativeImage(width, height, clear));
    }

    public NativeImage getPixels() {
        return pixels;
    }

    public void upload() {
    }

    @Override
    public void close() {
        pixels.close();
    }
}
