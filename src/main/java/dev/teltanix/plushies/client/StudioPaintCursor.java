/*
 * Provides the brush footprint in two forms. The static area() gives the texture pixels a brush of
 * a given size covers, clipped to one face; the 2D canvas uses it for its hover outline. Each
 * instance maps a unit square onto a parallelogram given by three corner points. submit() then
 * queues a dark outer frame with a thinner white frame inset inside it, drawn through a custom
 * render type.
 */
package dev.teltanix.plushies.client;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.teltanix.plushies.TeltanixPlushies;
import dev.teltanix.plushies.studio.SkinLayout;

import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/** World-space brush bounds shared by brush drawing and its hover affordance. */
final class StudioPaintCursor {
	/** Paint above the textured model; tiny depth bias preserves painted face occlusion. */
	private static final RenderType TYPE = RenderType.create("plush_paint_cursor",
			RenderSetup.builder(RenderPipeline.builder(RenderPipelines.DEBUG_FILLED_SNIPPET)
					.withLocation(TeltanixPlushies.id("pipeline/paint_cursor"))
					.build()).createRenderSetup());

	/** Half-open pixel bounds clipped to {@code face}; zero or odd brush sizes are safe. */
	record Area(int x0, int y0, int x1, int y1) {}
	/**
	 * The size splits as low = (size - 1) / 2 and high = size / 2. Size 3 covers x - 1 to x + 1,
	 * size 4 covers x - 1 to x + 2, and size 0 gives low = high = 0, which is the single pixel x.
	 */
	static Area area(SkinLayout.Face face, int x, int y, int size) {
		int low = (size - 1) / 2, high = size / 2;
		return new Area(Math.max(face.x(), x - low), Math.max(face.y(), y - low),
				Math.min(face.x() + face.width(), x + high + 1), Math.min(face.y() + face.height(), y + high + 1));
	}

	/**
	 * origin is the top-left corner; u and v are the edge vectors, so unit coordinates (s, t) map
	 * to origin + s * u + t * v.
	 */
	private final Vector3f origin, u, v;
	private final float pixelU, pixelV;

	StudioPaintCursor(Vector3f topLeft, Vector3f topRight, Vector3f bottomLeft, float scale) {
		origin = new Vector3f(topLeft);
		u = new Vector3f(topRight).sub(topLeft);
		v = new Vector3f(bottomLeft).sub(topLeft);
		// The absolute z component of the cross product of u and v, which is the area of the quad
		// projected onto the XY plane.
		float area = Math.abs(u.x * v.y - u.y * v.x);
		// Area divided by the length of v is the quad's extent across u; scaling it and inverting
		// gives a one-pixel line width as a fraction of u. The floor of 4 caps a line at a quarter
		// of the quad, and the 1.0E-5 guards a zero-length edge.
		pixelU = 1 / Math.max(4f, scale * area / Math.max(1.0E-5f, (float) Math.hypot(v.x, v.y)));
		pixelV = 1 / Math.max(4f, scale * area / Math.max(1.0E-5f, (float) Math.hypot(u.x, u.y)));
	}

	void submit(PoseStack poses, SubmitNodeCollector queue) {
		queue.order(1).submitCustomGeometry(poses, TYPE, (pose, buffer) -> {
			// The dark frame is twice the line width, and the white frame spans half a pixel to
			// one and a half pixels in. This leaves dark bands showing on both sides of the white.
			float lineU = 2 * pixelU, lineV = 2 * pixelV;
			frame(buffer, pose.pose(), 0, 0, lineU, lineV, 0xFF12151D);
			frame(buffer, pose.pose(), pixelU * .5f, pixelV * .5f, pixelU, pixelV, 0xFFFFFFFF);
		});
	}
	private void frame(VertexConsumer b, Matrix4f m, float left, float top, float uw, float vw, int color) {
		// Top and bottom bands span the full width, while the side bands fit between them, so
		// corners are not drawn twice.
		float right = 1 - left, bottom = 1 - top;
		quad(b, m, left, top, right, top + vw, color); quad(b, m, left, bottom - vw, right, bottom, color);
		quad(b, m, left, top + vw, left + uw, bottom - vw, color); quad(b, m, right - uw, top + vw, right, bottom - vw, color);
	}
	private void quad(VertexConsumer b, Matrix4f m, float x0, float y0, float x1, float y1, int color) {
		vertex(b, m, x0, y0, color); vertex(b, m, x1, y0, color);
		vertex(b, m, x1, y1, color); vertex(b, m, x0, y1, color);
	}
	private void vertex(VertexConsumer b, Matrix4f m, float x, float y, int color) {
		Vector3f p = new Vector3f(origin).fma(x, u).fma(y, v);
		// The fixed z offset is the small depth bias described on TYPE.
		b.addVertex(m, p.x, p.y, p.z - 0.0008f).setColor(color);
	}
}
