// Stand-in for the game's net.minecraft.client.gui.render.pip.PictureInPictureRenderer, written from what this mod calls.
package net.minecraft.client.gui.render.pip;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.state.gui.pip.PictureInPictureRenderState;

/** Renders one kind of picture-in-picture state into its own (here imaginary) texture. */
public abstract class PictureInPictureRenderer<T extends PictureInPictureRenderState> {
    public abstract Class<T> getRenderStateClass();

    protected abstract String getTextureLabel();

    protected float getTranslateY(int height, int guiScale) { return height; }

    protected abstract void renderToTexture(T state, PoseStack poses, SubmitNodeCollector queue);

    /** Host: renders the state at GUI scale 1, origin at mid-width and getTranslateY down, and returns what it submitted. */
    public SubmitNodeCollector prepare(T state) {
        int width = state.x1() - state.x0(), height = state.y1() - state.y0();
        PoseStack poses = new PoseStack();
        poses.translate(width / 2f, getTranslateY(height, 1), 0);
        poses.scale(state.scale(), state.scale(), -state.scale());
        SubmitNodeCollector queue = new SubmitNodeCollector();
        renderToTexture(state, poses, queue);
        return queue;
    }
}
