/*
 * Builds a screen-space move or scale gizmo from a center point and three projected axis vectors.
 * The constructor tessellates each axis into a 12-sided shaft plus a cone arrowhead or, in scale
 * mode, a cube, keeps only faces whose normal points toward the viewer, shades them against a
 * fixed light and sorts them back to front by mean depth. extract submits those faces as one
 * custom GUI mesh clipped to the current scissor and draws X, Y and Z badges. hit turns a mouse
 * position into an axis index, or -1, and extract highlights the dragged axis or else the one
 * hit() reports under the mouse.
 */
package dev.teltanix.plushies.client;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.gui.render.TextureSetup;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.state.gui.GuiElementRenderState;

import org.joml.Matrix3x2f;
import org.joml.Matrix3x2fc;
import org.joml.Vector3f;

final class StudioGizmo {
   static final float LENGTH = 72.0F;

   private static final int SIDES = 12;
   /**
    * Fixed light direction used for per-face shading.
    */
   private static final Vector3f LIGHT = new Vector3f(-0.35F, -0.6F, -1.0F).normalize();

   private final List<Face> faces = new ArrayList<>();
   private final Vector3f origin;
   private final Vector3f[] directions = new Vector3f[3];
   private final Vector3f[] tips = new Vector3f[3];
   private final ScreenRectangle[] labels = new ScreenRectangle[3];

   StudioGizmo(Vector3f center, Vector3f[] axes, boolean scale) {
      // Depth of the center is dropped; only the axis vectors add depth to the geometry.
      this.origin = new Vector3f(center.x, center.y, 0.0F);
      // All three directions are normalized before any geometry is built because cube() reads
      // every direction, not just the current one.
      for (int axis = 0; axis < 3; axis++) this.directions[axis] = new Vector3f(axes[axis]).normalize();
      for (int axis = 0; axis < 3; axis++) {
         Vector3f direction = this.directions[axis];
         // Tips are set before arrow() or cube() run, since both read tips[axis].
         this.tips[axis] = this.point(direction, LENGTH);

         Vector3f across = new Vector3f(this.directions[(axis + 1) % 3]);
         // The next axis is made perpendicular to this one, giving two vectors across the shaft
         // for placing the ring of rim points.
         across.sub(new Vector3f(direction).mul(across.dot(direction))).normalize();
         Vector3f upward = new Vector3f(direction).cross(across).normalize();
         // A scale shaft ends at 67.5, the near face of a cube of half-size 4.5 centered on the
         // tip at 72; a move shaft ends at 58, the base of the cone.
         this.shaft(axis, direction, across, upward, scale ? LENGTH - 4.5F : LENGTH - 14.0F);
         if (scale) this.cube(axis); else this.arrow(axis, direction, across, upward);

         float horizontal = (float) Math.hypot(direction.x, direction.y);
         // Badges sit 14 pixels past the tip along the on-screen direction; if the axis points
         // nearly at the viewer (projected length under 0.15) a fixed offset of 16 right and 12
         // down is used. For direction (1,0,0) the badge center is 86 pixels right of the origin.
         float labelX = this.tips[axis].x + (horizontal < 0.15F ? 16.0F : direction.x / horizontal * 14.0F);
         float labelY = this.tips[axis].y + (horizontal < 0.15F ? 12.0F : direction.y / horizontal * 14.0F);
         this.labels[axis] = new ScreenRectangle(Math.round(labelX) - 7, Math.round(labelY) - 7, 14, 14);
      }
      // Larger z is farther away here, since faces with non-negative normal z are dropped, so
      // sorting by descending depth paints back to front.
      this.faces.sort(Comparator.comparingDouble(Face::depth).reversed());
   }

   static boolean endOn(Vector3f direction) {
      // True when the projected xy length is under 0.15 of the full length (0.0225 is 0.15
      // squared); for (0.1, 0, 1), 0.01 is below 1.01 × 0.0225.
      return direction.x * direction.x + direction.y * direction.y < direction.lengthSquared() * 0.0225F;
   }

   private Vector3f point(Vector3f direction, float length) {
      return new Vector3f(direction).mul(length).add(this.origin);
   }

   private static Vector3f rim(Vector3f center, Vector3f across, Vector3f upward, float radius, int side) {
      // Side 12 lands on the same angle as side 0, which closes each ring without a special case.
      float angle = (float) (side * Math.PI * 2.0 / SIDES);
      return new Vector3f(center).fma((float) Math.cos(angle) * radius, across)
         .fma((float) Math.sin(angle) * radius, upward);
   }

   private void shaft(int axis, Vector3f direction, Vector3f across, Vector3f upward, float end) {
      // Shafts start 7 pixels out from the center and have radius 1.4; the midpoint is the inside
      // reference that face() uses to orient normals.
      Vector3f start = this.point(direction, 7.0F);
      Vector3f finish = this.point(direction, end);
      Vector3f midpoint = this.point(direction, (7.0F + end) / 2.0F);
      for (int side = 0; side < SIDES; side++) {
         this.face(axis, false, midpoint,
            rim(start, across, upward, 1.4F, side), rim(start, across, upward, 1.4F, side + 1),
            rim(finish, across, upward, 1.4F, side + 1), rim(finish, across, upward, 1.4F, side));
      }
   }

   private void arrow(int axis, Vector3f direction, Vector3f across, Vector3f upward) {
      Vector3f base = this.point(direction, LENGTH - 14.0F);
      Vector3f rear = this.point(direction, LENGTH - 10.0F);
      Vector3f apex = this.tips[axis];
      for (int side = 0; side < SIDES; side++) {
         Vector3f one = rim(base, across, upward, 5.5F, side);
         Vector3f two = rim(base, across, upward, 5.5F, side + 1);
         // Faces are always quads, so each cone side and base-cap triangle repeats a vertex as its
         // fourth corner; the rear point, 4 pixels inside the cone, is the inside reference.
         this.face(axis, true, rear, one, two, apex, apex);
         this.face(axis, true, rear, base, two, one, one);
      }
   }

   private void cube(int axis) {
      Vector3f center = this.tips[axis];
      Vector3f[] corners = new Vector3f[8];
      for (int mask = 0; mask < 8; mask++) {
         corners[mask] = new Vector3f(center);
         for (int component = 0; component < 3; component++) {
            // Bit k of the mask picks -4.5 or +4.5 along direction k, so the cube is aligned with
            // all three gizmo axes.
            corners[mask].fma((mask & 1 << component) == 0 ? -4.5F : 4.5F, this.directions[component]);
         }
      }
      for (int component = 0; component < 3; component++) {
         // a and b are the bits of the other two axes; for component 0 with edge 1 the face uses
         // corners 1, 3, 7 and 5.
         int a = 1 << (component + 1) % 3;
         int b = 1 << (component + 2) % 3;
         for (int edge = 0; edge < 2; edge++) {
            int base = edge << component;
            this.face(axis, true, center, corners[base], corners[base | a], corners[base | a | b], corners[base | b]);
         }
      }
   }

   private void face(int axis, boolean tip, Vector3f center, Vector3f one, Vector3f two, Vector3f three, Vector3f four) {
      // The normal comes from the first three corners; the inside reference decides whether it
      // points outward.
      Vector3f normal = new Vector3f(two).sub(one).cross(new Vector3f(three).sub(one)).normalize();
      Vector3f outward = new Vector3f(one).add(two).add(three).div(3.0F).sub(center);
      if (normal.dot(outward) < 0.0F) {
         normal.negate();
         // Triangles carry their repeated vertex as the last two corners, so swapping two and
         // three and then setting four equal to the new three reverses winding while the repeat
         // stays at the end; quads reverse by swapping two and four.
         if (three == four) {
            Vector3f tmp = two;
            two = three;
            three = tmp;
            four = three;
         } else {
            Vector3f tmp = two;
            two = four;
            four = tmp;
         }
      }
      // Faces pointing away or edge-on, with normal z at or above a small negative threshold, are
      // dropped.
      if (normal.z >= -0.0001F) return;
      // Brightness ranges from 0.48 for unlit faces to 1.0 when facing the light head-on.
      float light = 0.48F + 0.52F * Math.max(0.0F, normal.dot(LIGHT));
      this.faces.add(new Face(axis, tip, one, two, three, four, light));
   }

   void extract(GuiGraphicsExtractor g, int dragAxis, float mouseX, float mouseY) {
      int highlight = dragAxis >= 0 ? dragAxis : this.hit(mouseX, mouseY);
      Matrix3x2f pose = new Matrix3x2f(g.pose());
      // The 176-pixel square is 88 pixels each way, the 72-pixel axis length plus room for the
      // badges, mapped through the current pose and cut down to any active scissor.
      ScreenRectangle bounds = new ScreenRectangle((int) this.origin.x - 88, (int) this.origin.y - 88, 176, 176).transformMaxBounds(pose);
      ScreenRectangle scissor = g.scissorStack.peek();
      if (scissor != null) bounds = scissor.intersection(bounds);
      // The face list is copied so the submitted mesh doesn't depend on this object.
      g.guiRenderState.addGuiElement(new Mesh(List.copyOf(this.faces), highlight, pose, scissor, bounds));
      for (int axis = 0; axis < 3; axis++) {
         ScreenRectangle label = this.labels[axis];
         int color = axis == highlight ? 0xFFFFFFFF : PlushEditorScreen.AXES[axis];
         StudioTheme.rounded(g, label.left(), label.top(), label.width(), label.height(), 0xE6171B25);
         g.text(Minecraft.getInstance().font, "XYZ".substring(axis, axis + 1), label.left() + 4, label.top() + 3, color, false);
      }
   }

   int hit(float mouseX, float mouseY) {
      for (int axis = 0; axis < 3; axis++) {
         ScreenRectangle label = this.labels[axis];
         // Badges are checked first, so clicking a letter always picks that axis even over
         // geometry.
         if (mouseX >= label.left() && mouseX < label.right() && mouseY >= label.top() && mouseY < label.bottom()) {
            return axis;
         }
      }
      int containing = -1;
      float containingDepth = Float.POSITIVE_INFINITY;
      for (Face face : this.faces) {
         // Otherwise the face under the cursor with the smallest depth, the nearest one, wins.
         float depth = face.depthAt(mouseX, mouseY);
         if (depth < containingDepth) {
            containingDepth = depth;
            containing = face.axis;
         }
      }
      if (containing >= 0) return containing;
      // Failing that, the closest face edge within 5 pixels wins, with near ties (under 0.01)
      // going to the nearer face.
      float best = 5.0F;
      for (Face face : this.faces) {
         // Shaft faces within 11 pixels of the center are skipped here, where all three shafts
         // crowd together.
         if (!face.tip && Math.hypot(mouseX - this.origin.x, mouseY - this.origin.y) < 11.0) continue;
         float distance = face.distance(mouseX, mouseY);
         if (distance < best || Math.abs(distance - best) < 0.01F && face.depth() < containingDepth) {
            best = distance;
            containingDepth = face.depth();
            containing = face.axis;
         }
      }
      return containing;
   }

   private record Face(int axis, boolean tip, Vector3f a, Vector3f b, Vector3f c, Vector3f d, float light) {
      float depth() { return (this.a.z + this.b.z + this.c.z + this.d.z) / 4.0F; }

      float depthAt(float x, float y) {
         // The quad is split into triangles abc and acd; a repeated corner makes one half
         // degenerate, which then returns infinity.
         return Math.min(depthAt(this.a, this.b, this.c, x, y), depthAt(this.a, this.c, this.d, x, y));
      }

      private static float depthAt(Vector3f a, Vector3f b, Vector3f c, float x, float y) {
         float divisor = (b.y - c.y) * (a.x - c.x) + (c.x - b.x) * (a.y - c.y);
         if (Math.abs(divisor) < 0.0001F) return Float.POSITIVE_INFINITY;
         float wa = ((b.y - c.y) * (x - c.x) + (c.x - b.x) * (y - c.y)) / divisor;
         float wb = ((c.y - a.y) * (x - c.x) + (a.x - c.x) * (y - c.y)) / divisor;
         // Barycentric weights outside the triangle give infinity; inside, z is interpolated from
         // the three corners.
         return wa >= 0.0F && wb >= 0.0F && wa + wb <= 1.0F
            ? wa * a.z + wb * b.z + (1.0F - wa - wb) * c.z : Float.POSITIVE_INFINITY;
      }

      float distance(float x, float y) {
         return Math.min(Math.min(edge(this.a, this.b, x, y), edge(this.b, this.c, x, y)),
            Math.min(edge(this.c, this.d, x, y), edge(this.d, this.a, x, y)));
      }

      private static float edge(Vector3f a, Vector3f b, float x, float y) {
         float dx = b.x - a.x;
         float dy = b.y - a.y;
         float lengthSquared = dx * dx + dy * dy;
         // t is the projection onto the segment clamped to its ends; a zero-length segment
         // measures distance to a.
         float t = lengthSquared < 0.0001F ? 0.0F : Math.clamp(((x - a.x) * dx + (y - a.y) * dy) / lengthSquared, 0.0F, 1.0F);
         return (float) Math.hypot(x - a.x - t * dx, y - a.y - t * dy);
      }
   }

   private record Mesh(List<Face> faces, int highlighted, Matrix3x2fc pose, ScreenRectangle scissorArea,
      ScreenRectangle bounds) implements GuiElementRenderState {
      public RenderPipeline pipeline() { return RenderPipelines.GUI; }
      public TextureSetup textureSetup() { return TextureSetup.noTexture(); }

      public void buildVertices(VertexConsumer buffer) {
         for (Face face : this.faces) {
            int base = face.axis == this.highlighted ? 0xFFFFFFFF : PlushEditorScreen.AXES[face.axis];
            // Each channel is scaled by the face light; a channel of 200 on an unlit face becomes
            // 96. Alpha is forced opaque.
            int r = Math.round((base >> 16 & 255) * face.light);
            int g = Math.round((base >> 8 & 255) * face.light);
            int b = Math.round((base & 255) * face.light);
            int color = 0xFF000000 | r << 16 | g << 8 | b;
            buffer.addVertexWith2DPose(this.pose, face.a.x, face.a.y).setColor(color);
            buffer.addVertexWith2DPose(this.pose, face.b.x, face.b.y).setColor(color);
            buffer.addVertexWith2DPose(this.pose, face.c.x, face.c.y).setColor(color);
            buffer.addVertexWith2DPose(this.pose, face.d.x, face.d.y).setColor(color);
         }
      }
   }
}
