/*
 * Draws the 64x64 skin texture from the screen's paint canvas over a checkerboard and turns mouse
 * input into painting or view changes. Every screen-to-texture mapping goes through cell(), left()
 * and top(), so zoom and pan move the texture, the face overlays, the grid and the hover outline
 * together. A left click, and a drag with the brush or eraser tool, becomes a texture pixel sent
 * to screen.paintAt. Any other accepted button pans instead. The wheel zooms around the pointer,
 * and view() and restore() let the screen snapshot and reapply zoom and pan.
 */
package dev.teltanix.plushies.client;

import dev.teltanix.plushies.studio.SkinCanvas;
import dev.teltanix.plushies.studio.SkinLayout;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

import org.lwjgl.glfw.GLFW;

/** Zoomable, pannable paint surface for the 64x64 skin texture, laid out by the skin's UV faces. */
final class StudioPaintCanvas extends AbstractWidget {
	record View(float zoom, float x, float y) {}
	private final PlushEditorScreen screen;
	/**
	 * At zoom 1 the texture exactly fills the widget's shorter side; panX and panY shift the
	 * texture's center away from the widget's center, in screen pixels.
	 */
	private float zoom = 1, panX, panY;
	/**
	 * Pointer position at the last click or pan step, used to turn absolute drag positions into
	 * pan deltas.
	 */
	private float lastX, lastY;
	private boolean pan;

	View view() { return new View(zoom, panX, panY); }
	void restore(View view) { zoom = view.zoom; panX = view.x; panY = view.y; }

	StudioPaintCanvas(PlushEditorScreen screen, int x, int y, int width, int height) {
		super(x, y, width, height, Component.literal("Skin texture canvas"));
		this.screen = screen;
	}
	void fit() { zoom = 1; panX = panY = 0; }

	/**
	 * Screen pixels per texture pixel; for example a 256x192 widget at zoom 2 gives 192 / 64 * 2 =
	 * 6.
	 */
	private float cell() { return Math.min(getWidth(), getHeight()) / 64f * zoom; }
	/**
	 * Centers the texture by stepping 32 cells left of the widget's center, then applies the pan
	 * offset.
	 */
	private float left() { return getX() + getWidth() / 2f - cell() * 32f + panX; }
	private float top() { return getY() + getHeight() / 2f - cell() * 32f + panY; }

	/**
	 * Adding 0.5 returns the screen position of the center of texture pixel (x, y), not its
	 * top-left corner.
	 */
	double[] pixelPoint(int x, int y) {
		return new double[]{left() + (x + 0.5) * cell(), top() + (y + 0.5) * cell()};
	}

	@Override
	protected void extractWidgetRenderState(GuiGraphicsExtractor g, int mx, int my, float delta) {
		// The scissor clips a zoomed or panned texture to the widget's bounds.
		g.enableScissor(getX(), getY(), getRight(), getBottom());
		// An 8-pixel checkerboard whose square color alternates with the parity of column plus
		// row, counted from the widget's origin.
		for (int x = getX(); x < getRight(); x += 8)
			for (int y = getY(); y < getBottom(); y += 8)
				g.fill(x, y, x + 8, y + 8, (((x - getX()) / 8 + (y - getY()) / 8) % 2 == 0) ? 0xFF373A48 : 0xFF272B36);
		if (screen.paint != null) {
			float s = cell(), x = left(), y = top();
			// Translating and scaling the pose lets the 64x64 blit land exactly on the cell grid.
			g.pose().pushMatrix();
			g.pose().translate(x, y);
			g.pose().scale(s);
			g.blit(RenderPipelines.GUI_TEXTURED, screen.paint.texture(), 0, 0, 0, 0, 64, 64, 64, 64);
			g.pose().popMatrix();
			for (SkinLayout.Face f : SkinLayout.faces(screen.slim())) {
				int fx = Math.round(x + f.x() * s), fy = Math.round(y + f.y() * s),
						fw = Math.round(f.width() * s), fh = Math.round(f.height() * s);
				// Faces of the layer that is not being edited are dimmed and skipped; only faces
				// of the editable layer get an outline.
				if (f.outer() != screen.paintOuter) {
					// Do not dim the editable layer itself; dim only the opposite layer so
					// the covered pixels are still clearly identifiable while editing.
					g.fill(fx, fy, fx + fw, fy + fh, 0xBB11151C);
					continue;
				}
				g.outline(fx, fy, fw, fh, 0xFFB5A6D1);
			}
			// Grid lines appear only once a cell is at least 7 screen pixels wide; 65 lines per
			// axis cover both outer edges.
			if (s >= 7) {
				for (int n = 0; n <= 64; n++) {
					int at = Math.round(x + n * s);
					g.fill(at, (int)y, at + 1, (int)(y + 64 * s), 0x443F3B50);
					at = Math.round(y + n * s);
					g.fill((int)x, at, (int)(x + 64 * s), at + 1, 0x443F3B50);
				}
			}
			double pointerX = screen.paintMouseX(), pointerY = screen.paintMouseY();
			// Math.floor keeps a pointer left of or above the texture negative; for example half a
			// cell to the left gives -1 instead of truncating to 0.
			int px = (int) Math.floor((pointerX - x) / s), py = (int) Math.floor((pointerY - y) / s);
			SkinLayout.Face face = SkinLayout.face(px, py, screen.paintOuter, screen.slim());
			// The brush outline and the hover coordinates are shown only while painting, not
			// panning, and with the pointer inside the widget over a face of the current layer.
			if (screen.painting() && !pan && isMouseOver(pointerX, pointerY) && face != null) {
				StudioPaintCursor.Area area = StudioPaintCursor.area(face, px, py, screen.paintCursorSize());
				int ax = Math.round(x + area.x0() * s), ay = Math.round(y + area.y0() * s);
				int aw = Math.round((area.x1() - area.x0()) * s), ah = Math.round((area.y1() - area.y0()) * s);
				g.outline(ax, ay, aw, ah, 0xFF12151D);
				if (aw > 2 && ah > 2) g.outline(ax + 1, ay + 1, aw - 2, ah - 2, 0xFFFFFFFF);
				screen.paintHover = px + ", " + py;
			}
		}
		g.disableScissor();
	}

	/**
	 * Accepts GLFW buttons 0 to 2, which are left, right and middle.
	 */
	@Override protected boolean isValidClickButton(MouseButtonInfo b) { return b.button() >= 0 && b.button() <= 2; }
	@Override public void onClick(MouseButtonEvent e, boolean twice) {
		// Any accepted button other than left starts a pan, and the press position seeds the first
		// drag delta.
		pan = e.button() != GLFW.GLFW_MOUSE_BUTTON_LEFT;
		lastX = (float) e.x();
		lastY = (float) e.y();
		if (!pan) paint(e);
	}
	private void paint(MouseButtonEvent e) {
		// A drag that leaves the widget calls breakStroke on the paint canvas instead of painting.
		if (!isMouseOver(e.x(), e.y())) {
			if (screen.paint != null) screen.paint.breakStroke();
			return;
		}
		// Uses the same floor mapping as rendering, so the pixel painted is the one the hover
		// outline marked.
		int x = (int) Math.floor((e.x() - left()) / cell());
		int y = (int) Math.floor((e.y() - top()) / cell());
		screen.paintAt(x, y, SkinLayout.face(x, y, screen.paintOuter, screen.slim()), e.modifiers());
	}
	@Override protected void onDrag(MouseButtonEvent e, double dx, double dy) {
		// Panning adds the movement since the previous event. When not panning, only the brush and
		// eraser keep painting while dragging; other tools act only on the initial click.
		if (pan) {
			panX += (float) e.x() - lastX;
			panY += (float) e.y() - lastY;
			lastX = (float) e.x();
			lastY = (float) e.y();
		}
		else if (screen.paintTool == SkinCanvas.Tool.BRUSH || screen.paintTool == SkinCanvas.Tool.ERASER) paint(e);
	}
	/**
	 * Release ends panning and calls screen.endPaint whichever button was released.
	 */
	@Override public void onRelease(MouseButtonEvent e) { pan = false; screen.endPaint(); }
	@Override public boolean mouseScrolled(double x, double y, double sx, double sy) {
		// u and v are the texture coordinates under the pointer before zooming.
		float old = cell(), u = ((float)x - left()) / old, v = ((float)y - top()) / old;
		// Each wheel notch scales zoom by 1.2, clamped to the range 1 to 8.
		zoom = Mth.clamp(zoom * (float)Math.pow(1.2, sy), 1, 8);
		float next = cell();
		// Solving left() + u * next = x for panX keeps the same texture point under the pointer
		// after the zoom.
		panX = (float)x - getX() - getWidth() / 2f + next * (32 - u);
		panY = (float)y - getY() - getHeight() / 2f + next * (32 - v);
		return true;
	}
	@Override protected void updateWidgetNarration(NarrationElementOutput output) { output.add(NarratedElementType.TITLE, getMessage()); }
}
