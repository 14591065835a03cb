// Stand-in for the game's net.minecraft.client.renderer.texture.AbstractTexture, written from what this mod calls.
package net.minecraft.client.renderer.texture;

public abstract class AbstractTexture implements AutoCloseable {
    @Override
    public void close() {
    }
}
