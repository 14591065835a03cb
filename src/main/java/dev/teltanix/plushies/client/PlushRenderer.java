/*
 * Renders placed plushes. extractRenderState copies the facing, arm style, animated rig, ground
 * lift, texture and held items out of the block entity into a State, and submit draws from that
 * State alone. Two models, classic and slim, are built once per renderer and picked by the skin's
 * slim flag.
 */
package dev.teltanix.plushies.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.teltanix.plushies.PlushBlock;
import dev.teltanix.plushies.PlushBlockEntity;
import dev.teltanix.plushies.skin.BuiltinSkins;
import dev.teltanix.plushies.studio.RigPose;
import dev.teltanix.plushies.studio.Vector3;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.Vec3;

/** Draws the placed plush in the local model's frame, translated to the block's center, flipped, and scaled. */
public final class PlushRenderer implements BlockEntityRenderer<PlushBlockEntity, PlushRenderer.State> {
	private final PlushModel classic = PlushModel.create(false);
	private final PlushModel slim = PlushModel.create(true);

	public PlushRenderer(BlockEntityRendererProvider.Context context) {
	}

	@Override
	public State createRenderState() {
		return new State();
	}

	@Override
	public boolean shouldRenderOffScreen() {
		return true;
	}

	@Override
	public void extractRenderState(PlushBlockEntity entity, State state, float partialTick, Vec3 camera, ModelFeatureRenderer.CrumblingOverlay breaking) {
		BlockEntityRenderer.super.extractRenderState(entity, state, partialTick, camera, breaking);
		state.facing = entity.getBlockState().getValue(PlushBlock.FACING);
		state.slim = entity.skin().slim();
		// Animation time is elapsed game ticks plus the partial tick: game time 1050, start tick
		// 1000 and partial 0.25 sample at 50.25.
		state.rig = entity.skin().animation().sampleWorld(
				entity.skin().rig(),
				(double) (entity.getLevel().getGameTime() - entity.animationStartTick()) + partialTick
		);
		// The lift uses the skin's base rig rather than the sampled one, and ground zeroes bone
		// positions, so the lift does not change as the animation plays.
		state.ground = (state.slim ? slim : classic).ground(entity.skin().rig());
		// A non-negative builtin index selects a texture path in the default namespace. Otherwise
		// the downloaded skin is looked up, which yields the default until it arrives.
		state.texture = entity.skin().builtinSkin() >= 0
				? Identifier.withDefaultNamespace(BuiltinSkins.texture(entity.skin().builtinSkin()))
				: SkinTextures.get(entity.skin().hash(), entity.getBlockPos());
		PlushDrawing.itemState(state.left, entity.leftItem(), true);
		PlushDrawing.itemState(state.right, entity.rightItem(), false);
	}

	@Override
	public void submit(State state, PoseStack poses, SubmitNodeCollector queue, CameraRenderState camera) {
		poses.pushPose();
		Vector3 offset = state.rig.root().position();
		// The root position is added here, in block units, because setupAnim ignores the root
		// bone's position.
		poses.translate(0.5 + offset.x(), state.ground + offset.y(), 0.5 + offset.z());
		poses.mulPose(Axis.YP.rotationDegrees(-state.facing.toYRot()));
		// Negative y and z flip the model, whose y grows downward. The lowest point, at model y
		// maxY, lands at -maxY*SCALE, and the ground lift of maxY*SCALE brings it back to the
		// block floor.
		poses.scale(PlushModel.SCALE, -PlushModel.SCALE, -PlushModel.SCALE);
		PlushDrawing.submit(
				state.slim ? slim : classic,
				state.rig,
				state.texture,
				poses,
				queue,
				state.left,
				state.right,
				state.lightCoords,
				state.breakProgress
		);
		poses.popPose();
	}

	public static final class State extends BlockEntityRenderState {
		Identifier texture = SkinTextures.DEFAULT;
		Direction facing = Direction.NORTH;
		boolean slim;
		float ground;
		RigPose rig = RigPose.SEATED;
		/**
		 * The item states are final and are refilled in place on each extract.
		 */
		final ItemStackRenderState left = new ItemStackRenderState();
		final ItemStackRenderState right = new ItemStackRenderState();
	}
}
