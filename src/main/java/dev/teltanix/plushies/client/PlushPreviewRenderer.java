/*
 * Draws a studio preview into an offscreen GUI texture. The optional ground and paint cursor are
 * queued first, before the camera matrix is applied. The plush is then queued with full-bright
 * light and no breaking overlay.
 */
package dev.teltanix.plushies.client;

import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.render.pip.PictureInPictureRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;

public final class PlushPreviewRenderer extends PictureInPictureRenderer<PlushPreviewState> {
	@Override
	public Class<PlushPreviewState> getRenderStateClass() {
		return PlushPreviewState.class;
	}

	@Override
	protected String getTextureLabel() {
		return "plush studio";
	}

	@Override
	protected float getTranslateY(int height, int guiScale) {
		// Puts the drawing origin at half the texture height, so the preview is centered
		// vertically.
		return height / 2f;
	}

	@Override
	protected void renderToTexture(PlushPreviewState state, PoseStack poses, SubmitNodeCollector queue) {
		Minecraft.getInstance().gameRenderer.lighting().setupFor(Lighting.Entry.PLAYER_SKIN);
		if (state.ground() != null) {
			poses.pushPose();
			poses.mulPose(state.ground());
			StudioGround.submit(poses, queue);
			poses.popPose();
		}
		if (state.cursor() != null) state.cursor().submit(poses, queue);
		// Overlay visibility lives on the shared model, so it is set from this state on every
		// render.
		state.model().outerVisible(state.outer());
		poses.mulPose(state.camera());
		// Full-bright packed light.
		PlushDrawing.submit(state.model(), state.rig(), state.texture(), poses, queue, state.left(), state.right(), 15728880, null);
	}
}
