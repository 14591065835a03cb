// Stand-in for the game's com.mojang.blaze3d.platform.NativeImage, written from what this mod calls.
// Holds ARGB pixels in memory; PNG decoding goes through ImageIO.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import javax.imageio.ImageIO;

/**
 * close frees nothing, unlike the game's, which releases native memory.
 */
public class NativeImage implements AutoCloseable {
    private final int width;
    private final int[] pixels;

    public NativeImage(int width, int height, boolean clear) {
        this.width = width;
        this.pixels = new int[width * height];
    }

    public static NativeImage read(InputStream stream) throws IOException {
        BufferedImage image = ImageIO.read(stream);
        if (image == null) throw new IOException("Not a readable image");
        NativeImage result = new NativeImage(image.getWidth(), image.getHeight(), false);
        image.getRGB(0, 0, image.getWidth(), image.getHeight(), result.pixels, 0, image.getWidth());
        return result;
    }

    public int[] getPixels() {
        return pixels.clone();
    }

    public void setPixel(int x, int y, int argb) {
        pixels[y * width + x] = argb;
    }

    @Override
    public void close() {
    }
}
