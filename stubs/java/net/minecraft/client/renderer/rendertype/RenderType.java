// Stand-in for the game's net.minecraft.client.renderer.rendertype.RenderType, written from what this mod calls.
package net.minecraft.client.renderer.rendertype;

public record RenderType() {
    public static RenderType create(String name, RenderSetup setup) {
        return new RenderType();
    }
}
