/*
 * A 26x22 button filled with one color that sets the screen's paint color when pressed. It draws a
 * white border while hovered or focused, or while its color matches the current paint color.
 */
package dev.teltanix.plushies.client;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

final class StudioSwatch extends Button {
	private final PlushEditorScreen screen;
	private final int color;
	StudioSwatch(PlushEditorScreen screen, int color, int x, int y) {
		// Only the low 24 bits are formatted, so alpha is dropped; 0xFF3366CC reads "Color
		// #3366CC".
		super(x, y, 26, 22, Component.literal(String.format("Color #%06X", color & 0xffffff)), b -> screen.paintColor(color), DEFAULT_NARRATION);
		this.screen = screen;
		this.color = color;
	}
	@Override protected void extractContents(GuiGraphicsExtractor g, int mx, int my, float delta) {
		if (isHoveredOrFocused() || screen.paintColor == color)
			StudioTheme.bordered(g, getX(), getY(), getWidth(), getHeight(), 0xFFFFFFFF, color);
		else StudioTheme.rounded(g, getX(), getY(), getWidth(), getHeight(), color);
	}
}
