// Stand-in for the game's net.minecraft.client.renderer.RenderPipelines, written from what this mod calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import net.minecraft.resources.Identifier;

public final class RenderPipelines {
    public static final RenderPipeline.Snippet DEBUG_FILLED_SNIPPET = new RenderPipeline.Snippet();
    public static final RenderPipeline GUI = pipeline("gui");
    public static final RenderPipeline GUI_TEXTURED = pipeline("gui_textured");

    private RenderPipelines() {
    }

    private static RenderPipeline pipeline(String name) {
        return RenderPipeline.builder().withLocation(Identifier.withDefaultNamespace("pipeline/" + name)).build();
    }
}
