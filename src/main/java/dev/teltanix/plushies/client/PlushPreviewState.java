/*
 * Carries everything one preview frame needs: the model, rig, texture and held items, the camera
 * matrix and the screen rectangle. The short constructor leaves the ground and cursor null, which
 * makes the renderer skip them, and keeps overlays visible.
 */
package dev.teltanix.plushies.client;

import dev.teltanix.plushies.studio.RigPose;

import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.state.gui.pip.PictureInPictureRenderState;
import net.minecraft.resources.Identifier;

import org.joml.Matrix3x2fc;
import org.joml.Matrix4f;

public record PlushPreviewState(
		PlushModel model,
		RigPose rig,
		Identifier texture,
		ItemStackRenderState left,
		ItemStackRenderState right,
		Matrix4f camera,
		int x0,
		int y0,
		int x1,
		int y1,
		float scale,
		Matrix3x2fc pose,
		ScreenRectangle scissorArea,
		Matrix4f ground,
		boolean outer,
		StudioPaintCursor cursor
) implements PictureInPictureRenderState {
	public PlushPreviewState(
			PlushModel model,
			RigPose rig,
			Identifier texture,
			ItemStackRenderState left,
			ItemStackRenderState right,
			Matrix4f camera,
			int x0,
			int y0,
			int x1,
			int y1,
			float scale,
			Matrix3x2fc pose,
			ScreenRectangle scissorArea
	) {
		this(model, rig, texture, left, right, camera, x0, y0, x1, y1, scale, pose, scissorArea, null, true, null);
	}

	@Override
	public ScreenRectangle bounds() {
		// The corners give a width and height, so x0 10 to x1 110 is 100 wide. The rectangle is
		// then mapped through the pose matrix, and a scissor area, if present, clips it further.
		ScreenRectangle bounds = new ScreenRectangle(x0, y0, x1 - x0, y1 - y0).transformAxisAligned(pose);
		return scissorArea == null ? bounds : scissorArea.intersection(bounds);
	}
}
