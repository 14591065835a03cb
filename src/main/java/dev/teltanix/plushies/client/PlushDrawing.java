/*
 * Builds and queues one plush for drawing. itemState fills a reusable item render state for the
 * left or right third-person hand. submit queues the body model, then poses the shared model's
 * parts from the same rig so each non-empty held item can be placed in its arm's frame. The arm
 * transforms come from PlushModel.jointPose, which reads the parts as they were last set, so
 * setupAnim must run before the hands are submitted.
 */
package dev.teltanix.plushies.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.teltanix.plushies.studio.Bone;
import dev.teltanix.plushies.studio.RigPose;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/**
 * Submits one plush — body model plus both held items in the correct hands — through a render-command
 * queue.
 */
public final class PlushDrawing {
	private PlushDrawing() {}

	public static void itemState(ItemStackRenderState target, ItemStack stack, boolean left) {
		Minecraft minecraft = Minecraft.getInstance();
		// Uses the current client level, no holding entity and seed 0; the left flag only picks
		// the display context.
		minecraft.getItemModelResolver().updateForTopItem(
				target,
				stack,
				left ? ItemDisplayContext.THIRD_PERSON_LEFT_HAND : ItemDisplayContext.THIRD_PERSON_RIGHT_HAND,
				minecraft.level,
				null,
				0
		);
	}

	/**
	 * Queues the body with the given rig, then poses the model so both held items attach to the arms.
	 */
	public static void submit(
			PlushModel model,
			RigPose rig,
			Identifier texture,
			PoseStack poses,
			SubmitNodeCollector queue,
			ItemStackRenderState left,
			ItemStackRenderState right,
			int light,
			ModelFeatureRenderer.CrumblingOverlay breaking
	) {
		queue.submitModel(model, rig, poses, texture, light, OverlayTexture.NO_OVERLAY, 0, breaking);
		// The model's parts are shared by every plush, so they are set to this rig here because
		// jointPose below reads their current values.
		model.setupAnim(rig);
		hand(model, poses, queue, left, true, light);
		hand(model, poses, queue, right, false, light);
	}

	private static void hand(PlushModel model, PoseStack poses, SubmitNodeCollector queue, ItemStackRenderState item, boolean left, int light) {
		if (item.isEmpty()) return;
		// Push and pop keep each hand's arm transform from leaking into the other hand or the
		// caller.
		poses.pushPose();
		model.jointPose(left ? Bone.LEFT_ARM : Bone.RIGHT_ARM, poses);
		poses.scale(0.45F, 0.45F, 0.45F);
		poses.mulPose(Axis.XP.rotationDegrees(-90));
		poses.mulPose(Axis.YP.rotationDegrees(180));
		// The offset is applied after the scale and rotations, so it is measured in the turned,
		// shrunk frame; its x part is mirrored by side.
		poses.translate(left ? -1 / 16f : 1 / 16f, 0.125f, -10 / 16f);
		item.submit(poses, queue, light, OverlayTexture.NO_OVERLAY, 0);
		poses.popPose();
	}
}
