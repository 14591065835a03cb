// Stand-in for the game's net.minecraft.client.gui.render.TextureSetup, written from what this mod calls.
package net.minecraft.client.gui.render;

public record TextureSetup() {
    private static final TextureSetup NONE = new TextureSetup();

    public static TextureSetup noTexture() { return NONE; }
}
