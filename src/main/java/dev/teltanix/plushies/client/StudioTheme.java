/*
 * Holds the studio's ARGB color constants and small drawing helpers. The helpers draw corner-cut
 * rectangles, bordered cards, unshadowed text and word-wrapped text, and queue tooltips on the
 * editor screen.
 */
package dev.teltanix.plushies.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/** One shared tokenized visual language for the Plush Studio surface. */
final class StudioTheme {
	static final int BACKGROUND = 0xFF101218, PANEL = 0xFF1B1E28, FIELD = 0xFF12151D;
	static final int BORDER = 0xFF343847, TEXT = 0xFFF1F0F7, MUTED = 0xFFADB2C4, ACCENT = 0xFFC7B5FF;
	static final int PRIMARY = 0xFFBCA7FA, INK = 0xFF221B35, ERROR = 0xFFFFA0AB, SUCCESS = 0xFF9EDDBB;
	private StudioTheme() {}

	/**
	 * A tooltip is queued only when the widget is hovered, or when it is active and focused with
	 * keyboard as the last input type. The current screen must also be a PlushEditorScreen.
	 */
	static void tooltip(AbstractWidget widget, Tooltip tooltip) {
		Minecraft client = Minecraft.getInstance();
		if (tooltip != null && (widget.isHovered() || (widget.active && widget.isFocused()
				&& client.getLastInputType().isKeyboard())) && client.gui.screen() instanceof PlushEditorScreen screen)
			screen.queueTooltip(widget, tooltip);
	}

	/** Shared beveled shape; tiny controls intentionally fall back to a rectangle. */
	static void rounded(GuiGraphicsExtractor g, int x, int y, int w, int h, int color) {
		// Under 8 pixels in either direction, the corner cut would not fit.
		if (w < 8 || h < 8) {
			g.fill(x, y, x + w, y + h, color);
			return;
		}
		// Four overlapping fills cut the corners: the outer rows are inset 4, the next row 2, the
		// next two rows 1, and full width starts 4 rows in.
		g.fill(x + 4, y, x + w - 4, y + h, color);
		g.fill(x + 2, y + 1, x + w - 2, y + h - 1, color);
		g.fill(x + 1, y + 2, x + w - 1, y + h - 2, color);
		g.fill(x, y + 4, x + w, y + h - 4, color);
	}
	static void card(GuiGraphicsExtractor g, int x, int y, int w, int h) {
		bordered(g, x, y, w, h, BORDER, PANEL);
	}
	static void bordered(GuiGraphicsExtractor g, int x, int y, int w, int h, int border, int fill) {
		// The border shape is drawn first, then the fill inset by 1 on every side, leaving a
		// 1-pixel border.
		rounded(g, x, y, w, h, border);
		rounded(g, x + 1, y + 1, w - 2, h - 2, fill);
	}
	static void text(GuiGraphicsExtractor g, String value, int x, int y, int color) {
		g.text(Minecraft.getInstance().font, value, x, y, color, false);
	}
	/**
	 * Each wrapped line advances y by the font's line height plus 4, and the returned y lets
	 * callers stack content below the text.
	 */
	static int wrap(GuiGraphicsExtractor g, String value, int x, int y, int width, int color) {
		Font font = Minecraft.getInstance().font;
		for (FormattedCharSequence line : font.split(Component.literal(value), width)) {
			g.text(font, line, x, y, color, false);
			y += font.lineHeight + 4;
		}
		return y;
	}
}
