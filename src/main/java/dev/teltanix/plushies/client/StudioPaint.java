/*
 * Holds an editable copy of a plush skin shown through a private 64 by 64 texture. The constructor
 * reads pixels from the source texture, wraps them in a SkinCanvas and registers a new dynamic
 * texture under a random id. Strokes change the canvas, and texture() re-uploads only when the
 * canvas revision differs from the last upload, so it can be called every frame. export writes the
 * canvas as a PNG under the game directory, and close releases the texture.
 */
package dev.teltanix.plushies.client;

import com.mojang.blaze3d.platform.NativeImage;

import dev.teltanix.plushies.TeltanixPlushies;
import dev.teltanix.plushies.skin.SkinImage;
import dev.teltanix.plushies.studio.SkinCanvas;
import dev.teltanix.plushies.studio.SkinLayout;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;

final class StudioPaint implements AutoCloseable {
   final SkinCanvas canvas;
   final Identifier texture = TeltanixPlushies.id("paint/" + UUID.randomUUID());
   private final DynamicTexture gpu;
   /**
    * Starts at -1 so the constructor's texture() call uploads as long as the canvas revision
    * differs from it.
    */
   private int uploaded = -1;
   private int lastX = -1;
   private int lastY = -1;
   private SkinLayout.Face lastFace;

   StudioPaint(Identifier source) throws IOException {
      Minecraft client = Minecraft.getInstance();
      int[] pixels;
      // A source that is already a dynamic texture is read from its in-memory pixels instead of
      // opening a resource.
      if (client.getTextureManager().getTexture(source) instanceof DynamicTexture dynamic) {
         pixels = dynamic.getPixels().getPixels();
      } else {
         // Both the stream and the image are closed once the pixels have been read.
         try (InputStream stream = client.getResourceManager().open(source); NativeImage image = NativeImage.read(stream)) {
            pixels = image.getPixels();
         }
      }
      this.canvas = new SkinCanvas(pixels);
      this.gpu = new DynamicTexture("Private painted plush skin", 64, 64, true);
      client.getTextureManager().register(this.texture, this.gpu);
      // Uploads the starting pixels so the texture is usable straight away.
      this.texture();
   }

   Identifier texture() {
      if (this.uploaded != this.canvas.revision()) {
         for (int y = 0; y < 64; y++) {
            // The whole 64 by 64 image is rewritten on every change, not just the changed pixels.
            for (int x = 0; x < 64; x++) this.gpu.getPixels().setPixel(x, y, this.canvas.pixel(x, y));
         }
         this.gpu.upload();
         this.uploaded = this.canvas.revision();
      }
      return this.texture;
   }

   void stroke(int x, int y, SkinLayout.Face face, SkinCanvas.Tool tool, int size, int color) {
      // A point off any face ends the current line, so the next stroke starts fresh.
      if (face == null) { this.lastFace = null; return; }
      if (tool == SkinCanvas.Tool.FILL) {
         this.canvas.fill(x, y, color, face);
         this.lastFace = null;
         return;
      }
      // The eraser only works on outer faces and writes color 0; inner faces are left untouched.
      if (tool == SkinCanvas.Tool.ERASER) {
         if (!face.outer()) return;
         color = 0;
      }
      // A line continues from the previous point only while it stays on the same face; otherwise
      // it starts and ends at (x, y), a single dab. Dragging on one face from (10,10) to (12,10)
      // draws that segment, but crossing onto another face starts anew there.
      this.canvas.line(this.lastFace != null && this.lastFace.equals(face) ? this.lastX : x, this.lastFace != null && this.lastFace.equals(face) ? this.lastY : y,
         x, y, size, color, face);
      this.lastFace = face;
      this.lastX = x;
      this.lastY = y;
   }

   void breakStroke() { this.lastFace = null; }
   void end() { this.canvas.end(); this.lastFace = null; }

   Path export() throws IOException {
      Path directory = Minecraft.getInstance().gameDirectory.toPath().resolve("teltanix-plushies/exports");
      Files.createDirectories(directory);
      // A random file name keeps each export from overwriting earlier ones.
      Path file = directory.resolve("plush-skin-" + UUID.randomUUID() + ".png");
      Files.write(file, SkinImage.painted(this.canvas.pixels()));
      return file;
   }

   @Override public void close() { Minecraft.getInstance().getTextureManager().release(this.texture); }
}
