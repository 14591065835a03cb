// Stand-in for the game's net.minecraft.client.renderer.blockentity.BlockEntityRenderers, written from what this mod calls.
// Keeps each provider per type; the host frame runs them through frame().
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.phys.Vec3;

public final class BlockEntityRenderers {
    private static final Map<BlockEntityType<?>, BlockEntityRendererProvider<?, ?>> PROVIDERS = new HashMap<>();
    private static final Map<BlockEntityType<?>, BlockEntityRenderer<?, ?>> RENDERERS = new HashMap<>();

    public static <T extends BlockEntity, S extends BlockEntityRenderState> void register(BlockEntityType<? extends T> type,
            BlockEntityRendererProvider<T, S> provider) {
        PROVIDERS.put(type, provider);
        RENDERERS.remove(type);
    }

    /** Host side: the renderer for a type, made once from its provider; null when none is registered. */
    public static BlockEntityRenderer<?, ?> renderer(BlockEntityType<?> type) {
        BlockEntityRendererProvider<?, ?> provider = PROVIDERS.get(type);
        return provider == null ? null : RENDERERS.computeIfAbsent(type, t -> provider.create(new BlockEntityRendererProvider.Context()));
    }

    /**
     * Host side, one frame: for each block entity with a renderer, creates a state, extracts into it
     * and submits it with the pose moved to the block's corner. Returns the states in order.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static List<BlockEntityRenderState> frame(Iterable<? extends BlockEntity> entities, float partialTick, SubmitNodeCollector queue) {
        List<BlockEntityRenderState> states = new ArrayList<>();
        for (BlockEntity entity : entities) {
            BlockEntityRenderer renderer = renderer(entity.getType());
            if (renderer == null) continue;
            BlockEntityRenderState state = renderer.createRenderState();
            renderer.extractRenderState(entity, state, partialTick, Vec3.ZERO, null);
            PoseStack poses = new PoseStack();
            poses.translate(entity.getBlockPos().getX(), entity.getBlockPos().getY(), entity.getBlockPos().getZ());
            renderer.submit(state, poses, queue, new CameraRenderState());
            states.add(state);
        }
        return states;
    }
}
