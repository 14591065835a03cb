// Stand-in for the game's net.minecraft.client.renderer.blockentity.BlockEntityRenderer, written from what this mod calls.
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

public interface BlockEntityRenderer<T extends BlockEntity, S extends BlockEntityRenderState> {
    S createRenderState();

    default void extractRenderState(T entity, S state, float partialTick, Vec3 camera, ModelFeatureRenderer.CrumblingOverlay breaking) {
        // Always sets full-bright light, where the game reads light from the block entity's level,
        // and fills no position or block state.
        state.lightCoords = 15728880; // full sky and block light, packed
        state.breakProgress = breaking;
    }

    void submit(S state, PoseStack poses, SubmitNodeCollector queue, CameraRenderState camera);

    default boolean shouldRenderOffScreen() {
        return false;
    }
}
