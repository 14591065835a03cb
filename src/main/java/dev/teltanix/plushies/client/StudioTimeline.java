/*
 * Draws the current channel's keyframes as diamonds on one row per bone, under a seconds ruler and
 * a playhead at draft.time. The visible window is scroll plus span(), with span = clip duration /
 * zoom, and xAt and tickAt convert between ticks and x positions. A click on a diamond starts a
 * drag that rebuilds the clip from a snapshot on every move. A click elsewhere on the track
 * scrubs, and a double click also adds a key. The wheel zooms around the pointer, and horizontal
 * scrolling pans.
 */
package dev.teltanix.plushies.client;

import dev.teltanix.plushies.studio.AnimationClip;
import dev.teltanix.plushies.studio.Bone;

import java.util.Arrays;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

/** Bone-channel timeline with ticks, wheel zoom, horizontal pan, and diamond retiming. */
final class StudioTimeline extends AbstractWidget {
	private static final Bone[] ORDER = {Bone.ROOT, Bone.BODY, Bone.HEAD, Bone.LEFT_ARM, Bone.RIGHT_ARM,
			Bone.LEFT_LEG, Bone.RIGHT_LEG};
	private final PlushEditorScreen screen;
	/**
	 * zoom ranges from 1 to 20; scroll is the tick shown at the track's left edge.
	 */
	private float zoom = 1, scroll;
	/**
	 * The grabbed key and the clip as it was when the drag began; each drag step moves the key
	 * within that snapshot.
	 */
	private AnimationClip.Keyframe dragging;
	private AnimationClip original; private boolean scrub;

	StudioTimeline(PlushEditorScreen screen, int x, int y, int w, int h) {
		super(x, y, w, h, Component.literal("Animation keyframe timeline"));
		this.screen = screen;
	}
	/**
	 * The first 168 pixels hold the bone labels; the track starts after them and keeps a 10-pixel
	 * right margin.
	 */
	private int trackX() { return getX() + 168; }
	private float span() { return screen.draft.document().clip().duration() / zoom; }
	/**
	 * For example, with a 300-pixel track starting at 168, span 100 and scroll 0, tick 50 maps to
	 * 168 + 150 = 318.
	 */
	private float xAt(float tick) { return trackX() + (tick - scroll) / span() * (getRight() - trackX() - 10); }
	/**
	 * Inverse of xAt, rounded to a whole tick and clamped to 0..duration.
	 */
	private int tickAt(double x) {
		return Mth.clamp(Math.round(scroll + (float)(x - trackX()) / (getRight() - trackX() - 10) * span()), 0,
				screen.draft.document().clip().duration());
	}

	@Override
	protected void extractWidgetRenderState(GuiGraphicsExtractor g, int mx, int my, float delta) {
		Font font = Minecraft.getInstance().font; AnimationClip clip = screen.draft.document().clip();
		// Re-clamped every frame, so a shortened clip or a zoom change cannot leave the view past
		// the end.
		scroll = Mth.clamp(scroll, 0, Math.max(0, clip.duration() - span()));
		g.fill(getX(), getY(), getRight(), getBottom(), 0xFF161A23);
		g.text(font, screen.draft.channel.label.toUpperCase(Locale.ROOT) + " TRACKS", getX() + 8, getY() + 5, StudioTheme.ACCENT);
		g.enableScissor(trackX(), getY(), getRight(), getBottom());
		// Aims for about ten ruler labels: span 100 gives a step of 10, and span 5 gives 1.
		int step = Math.max(1, (int) Math.ceil(span() / 10));
		for (int tick = 0; tick <= clip.duration(); tick += step) {
			int x = Math.round(xAt(tick));
			g.fill(x, getY() + 17, x + 1, getBottom(), 0xFF2D3140);
			// Ticks are shown as seconds at 20 ticks per second.
			String label = PlushEditorScreen.format(tick / 20f) + "s";
			g.text(font, label, Math.min(x + 3, getRight() - font.width(label) - 6), getY() + 5, StudioTheme.MUTED, false);
		}
		g.disableScissor();
		for (int row = 0; row < ORDER.length; row++) {
			// Rows are 14 pixels apart, starting 21 pixels below the top.
			Bone bone = ORDER[row]; int y = getY() + 21 + row * 14;
			if (bone == screen.draft.bone) g.fill(getX(), y - 2, getRight(), y + 12, 0x66584A74);
			g.text(font, bone.label, getX() + 8, y, bone == screen.draft.bone ? StudioTheme.TEXT : StudioTheme.MUTED);
			g.fill(trackX(), y + 11, getRight(), y + 12, 0xFF243044);
		}
		g.enableScissor(trackX(), getY() + 18, getRight(), getBottom());
		for (AnimationClip.Keyframe key : clip.keys()) if (key.channel() == screen.draft.channel) {
			// The diamond is centered 4 pixels below the row's label baseline and is 9 pixels
			// tall, narrowing by one pixel per side each row away from its middle.
			int x = Math.round(xAt(key.tick())), y = getY() + 25 + Arrays.asList(ORDER).indexOf(key.bone()) * 14;
			int color = key.equals(screen.draft.key()) ? 0xFFFFFFFF : StudioTheme.ACCENT;
			for (int n = -4; n <= 4; n++) { int r = 4 - Math.abs(n); g.fill(x - r, y + n, x + r + 1, y + n + 1, color); }
		}
		int playhead = Math.round(xAt(screen.draft.time));
		g.fill(playhead, getY() + 18, playhead + 1, getBottom(), 0xFFFFBC79);
		g.disableScissor();
	}
	@Override public void onClick(MouseButtonEvent event, boolean twice) {
		// Clicks do nothing unless the screen is ready to edit; otherwise playback pauses and the
		// draft switches to animation.
		if (!screen.readyToEdit()) return;
		screen.pause(); screen.draft.animate = true;
		// Casting truncates toward zero, so points just above the first row also give 0; the y >=
		// top + 19 checks reject them.
		int row = (int) ((event.y() - getY() - 19) / 14.0);
		if (event.x() < trackX()) { if (event.y() >= getY() + 19 && row >= 0 && row < ORDER.length) screen.select(ORDER[row]); return; }
		if (event.y() >= getY() + 19 && row >= 0 && row < ORDER.length) {
			Bone bone = ORDER[row]; screen.select(bone);
			for (AnimationClip.Keyframe key : screen.draft.document().clip().keys())
				if (key.bone() == bone && key.channel() == screen.draft.channel && Math.abs(xAt(key.tick()) - event.x()) <= 7) {
					screen.scrub(key.tick()); dragging = key; original = screen.draft.document().clip(); screen.draft.begin(); return;
				}
		}
		// Anywhere else on the track scrubs. A double click also inserts a key, and a rejected
		// insert shows its message in the status line.
		scrub = true; screen.scrub(tickAt(event.x()));
		if (twice) { try { screen.draft.addKey(); } catch (IllegalArgumentException full) { screen.status(full.getMessage()); }
			screen.refresh(); }
	}
	@Override protected void onDrag(MouseButtonEvent event, double dx, double dy) {
		int tick = tickAt(event.x());
		// Moving from the snapshot each time keeps repeated drag events from compounding the
		// retime.
		if (dragging != null) { screen.draft.clip(original.move(dragging, tick)); screen.draft.time = tick; screen.refresh(); }
		else if (scrub) screen.scrub(tick);
	}
	@Override public void onRelease(MouseButtonEvent event) {
		// Only a drag or a scrub started on this widget is finished here, with draft.end() and a
		// refresh.
		if (dragging == null && !scrub) return;
		dragging = null; original = null; scrub = false; screen.draft.end(); screen.refresh();
	}
	@Override public boolean mouseScrolled(double x, double y, double sx, double sy) {
		// Horizontal scrolling pans by a tenth of the visible span per unit.
		if (sx != 0) scroll = Mth.clamp(scroll + (float)sx * span() * .10f, 0,
				Math.max(0, screen.draft.document().clip().duration() - span()));
		if (sy != 0) {
			// Zooming keeps the tick under the pointer in place. For example, tick 60 at anchor
			// 0.5 with a new span of 40 sets scroll to 40.
			float at = tickAt(x), anchor = Mth.clamp((float)(x - trackX()) / (getRight() - trackX() - 10), 0, 1);
			zoom = Mth.clamp(zoom * (float)Math.pow(1.25, sy), 1, 20);
			scroll = Mth.clamp(at - span() * anchor, 0, Math.max(0, screen.draft.document().clip().duration() - span()));
		}
		// Every wheel event also shows the timeline controls in the status line.
		screen.status("Timeline: wheel zooms around the cursor; horizontal scrolling pans. Drag diamonds to retime keys.");
		return true;
	}
	@Override protected void updateWidgetNarration(NarrationElementOutput output) {
		output.add(NarratedElementType.TITLE, getMessage());
		output.add(NarratedElementType.USAGE, Component.literal("Select a bone and channel, set Time in seconds, then press I to insert a key. Click the ruler to scrub."));
	}
}
