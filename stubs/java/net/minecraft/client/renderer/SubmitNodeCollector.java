// Stand-in for the game's net.minecraft.client.renderer.SubmitNodeCollector, written from what this mod calls.
// Draws nothing: it records every submission with a copy of its pose. Models are posed with their
// state and custom geometry is built at once, so each record carries the vertices it would draw.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;

public class SubmitNodeCollector implements OrderedSubmitNodeCollector {
    /**
     * subject is the Model, the RenderType of custom geometry, or the ItemStack; state is the
     * model's state or the item's display context; texture is set for models.
     */
    public record Submission(int order, Object subject, Object state, Identifier texture, Matrix4f pose, int light, VertexConsumer vertices) {
    }

    public final List<Submission> submissions = new ArrayList<>();

    public OrderedSubmitNodeCollector order(int order) {
        return (poses, type, renderer) -> custom(order, poses, type, renderer);
    }

    @Override
    public void submitCustomGeometry(PoseStack poses, RenderType type, CustomGeometryRenderer renderer) {
        custom(0, poses, type, renderer);
    }

    private void custom(int order, PoseStack poses, RenderType type, CustomGeometryRenderer renderer) {
        VertexConsumer vertices = new VertexConsumer();
        Matrix4f pose = new Matrix4f(poses.last().pose());
        renderer.render(new PoseStack.Pose(new Matrix4f(pose)), vertices);
        submissions.add(new Submission(order, type, null, null, pose, 0, vertices));
    }

    public <S> void submitModel(Model<? super S> model, S state, PoseStack poses, Identifier texture, int light, int overlay, int color,
            ModelFeatureRenderer.CrumblingOverlay crumbling) {
        model.setupAnim(state);
        VertexConsumer vertices = new VertexConsumer();
        model.root().visit(poses, (pose, path, index, cube) -> {
            for (ModelPart.Polygon polygon : cube.polygons) {
                for (ModelPart.Vertex v : polygon.vertices()) vertices.addVertex(pose.pose(), v.worldX(), v.worldY(), v.worldZ());
            }
        });
        submissions.add(new Submission(0, model, state, texture, new Matrix4f(poses.last().pose()), light, vertices));
    }

    /** Host side: what ItemStackRenderState.submit hands over. */
    public void submitItem(PoseStack poses, ItemStack stack, ItemDisplayContext context, int light) {
        submissions.add(new Submission(0, stack, context, null, new Matrix4f(poses.last().pose()), light, null));
    }

    @FunctionalInterface
    public interface CustomGeometryRenderer {
        void render(PoseStack.Pose pose, VertexConsumer buffer);
    }
}
