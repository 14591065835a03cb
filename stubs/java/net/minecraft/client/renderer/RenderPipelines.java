// Stand-in for the game's net.minecraft.client.renderer.RenderPipelines, written from what this mod calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderPipeline;

public final class RenderPipelines {
    public static final RenderPipeline.Snippet DEBUG_FILLED_SNIPPET = new RenderPipeline.Snippet();
    public static final RenderPipeline GUI = new RenderPipeline();
    public static final RenderPipeline GUI_TEXTURED = new RenderPipeline();
}
