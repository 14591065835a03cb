// Stand-in for the game's net.minecraft.client.renderer.rendertype.RenderSetup, written from what this mod calls.
package net.minecraft.client.renderer.rendertype;

import com.mojang.blaze3d.pipeline.RenderPipeline;

public record RenderSetup() {
    public static Builder builder(RenderPipeline pipeline) {
        return new Builder();
    }

    public record Builder() {
        public RenderSetup createRenderSetup() {
            return new RenderSetup();
        }
    }
}
