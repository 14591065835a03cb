/*
 * Submits the studio floor as custom world geometry: a dark 5 by 5 square at height 0, thin grid
 * lines every 0.25 units across it, two colored center lines and a 1 by 1 outline square. Each
 * layer sits slightly higher (0, 0.002, 0.003, 0.004) so later marks draw over earlier ones
 * instead of fighting for depth. The render type is built once from the debug filled snippet with
 * a GREATER_THAN_OR_EQUAL depth comparison.
 */
package dev.teltanix.plushies.client;

import com.mojang.blaze3d.pipeline.DepthStencilState;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.platform.CompareOp;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.teltanix.plushies.TeltanixPlushies;

import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;

import org.joml.Matrix4f;
import org.joml.Vector3f;

final class StudioGround {
   private static final RenderType TYPE = RenderType.create("plush_studio_ground", RenderSetup.builder(RenderPipeline.builder(RenderPipelines.DEBUG_FILLED_SNIPPET)
      .withLocation(TeltanixPlushies.id("pipeline/studio_ground"))
      .withDepthStencilState(new DepthStencilState(CompareOp.GREATER_THAN_OR_EQUAL, true))
      .build()).createRenderSetup());

   static void submit(PoseStack poses, SubmitNodeCollector queue) {
      queue.submitCustomGeometry(poses, TYPE, (pose, buffer) -> {
         Matrix4f m = pose.pose();
         // World up is carried into view space; a positive z means it points toward the camera, so
         // the solid floor is drawn only when seen from above, while the lines always draw.
         boolean above = m.transformDirection(0.0F, 1.0F, 0.0F, new Vector3f()).z > 0.0F;
         if (above) quad(buffer, m, -2.5F, -2.5F, 2.5F, 2.5F, 0.0F, 0xFF202530);
         for (int mark = -10; mark <= 10; mark++) {
            float p = mark / 4.0F;
            // Every fourth line is brighter: mark -4 gives p = -1.0 and a remainder of 0, while
            // mark -10 gives p = -2.5 and a remainder of -2.
            int color = mark % 4 == 0 ? 0xFF4B5264 : 0xFF303746;
            quad(buffer, m, p - 0.003F, -2.5F, p + 0.003F, 2.5F, 0.002F, color);
            quad(buffer, m, -2.5F, p - 0.003F, 2.5F, p + 0.003F, 0.002F, color);
         }
         // Center lines are 0.012 wide, twice the grid lines, one along x and one along z.
         quad(buffer, m, -2.5F, -0.006F, 2.5F, 0.006F, 0.003F, 0xFF945B6A);
         quad(buffer, m, -0.006F, -2.5F, 0.006F, 2.5F, 0.003F, 0xFF607D9F);
         for (int side : new int[] { -1, 1 }) {
            quad(buffer, m, side * 0.5F - 0.008F, -0.5F, side * 0.5F + 0.008F, 0.5F, 0.004F, 0xFFAC97DA);
            quad(buffer, m, -0.5F, side * 0.5F - 0.008F, 0.5F, side * 0.5F + 0.008F, 0.004F, 0xFFAC97DA);
         }
      });
   }

   /**
    * Turns an x and z rectangle at height y into four corners in a fixed order around the edge.
    */
   private static void quad(VertexConsumer buffer, Matrix4f m, float x0, float z0, float x1, float z1, float y, int color) {
      buffer.addVertex(m, x0, y, z0).setColor(color);
      buffer.addVertex(m, x0, y, z1).setColor(color);
      buffer.addVertex(m, x1, y, z1).setColor(color);
      buffer.addVertex(m, x1, y, z0).setColor(color);
   }
}
