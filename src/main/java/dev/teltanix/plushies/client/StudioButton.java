/*
 * A flat themed button whose look is worked out on every draw from its style, a selection
 * predicate and its hover, focus and active state, with shapes and tooltips drawn through
 * StudioTheme. The predicate is polled rather than stored as a value, so the button follows
 * outside state without being told. style() returns the button so it can be chained after
 * construction.
 */
package dev.teltanix.plushies.client;

import java.util.function.BooleanSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;

final class StudioButton extends Button {
   enum Style {
      DEFAULT,
      PRIMARY,
      TAB,
      ROW,
      QUIET,
      DANGER
   }

   private final BooleanSupplier selected;
   private Style style = Style.DEFAULT;
   private Tooltip studioTooltip;

   StudioButton(String label, int x, int y, int width, int height, Runnable action, BooleanSupplier selected) {
      // The press handler ignores the Button argument and just runs the given action.
      super(x, y, width, height, Component.literal(label), button -> action.run(), DEFAULT_NARRATION);
      this.selected = selected;
   }

   StudioButton style(Style style) {
      this.style = style;
      return this;
   }

   @Override
   public void setTooltip(Tooltip tooltip) {
      super.setTooltip(tooltip);
      // This copy is what the tooltip render hook hands to StudioTheme.tooltip.
      this.studioTooltip = tooltip;
   }

   protected void extractTooltipForNextRenderPass(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
      StudioTheme.tooltip(this, this.studioTooltip);
   }

   protected void extractContents(GuiGraphicsExtractor g, int mx, int my, float dt) {
      boolean chosen = this.selected.getAsBoolean();
      boolean hover = this.isHoveredOrFocused();
      // The background is chosen in layers: the selected or hover default, then a style override,
      // then the inactive color, which beats all of them. PRIMARY and DANGER ignore selection, so
      // a chosen PRIMARY button that isn't hovered still gets StudioTheme.PRIMARY.
      int bg = chosen ? 0xFF423650 : hover ? 0xFF373C4D : 0xFF292D3B;
      if (this.style == Style.PRIMARY) bg = hover ? 0xFFD5C5FF : StudioTheme.PRIMARY;
      else if (this.style == Style.QUIET || this.style == Style.TAB || this.style == Style.ROW) bg = chosen ? 0xFF3C334E : hover ? 0xFF2D3141 : StudioTheme.PANEL;
      else if (this.style == Style.DANGER) bg = hover ? 0xFF65343F : 0xFF482B36;
      if (!this.active) bg = 0xFF222530;
      if (this.isFocused()) {
         int border = this.style == Style.PRIMARY ? StudioTheme.INK : StudioTheme.ACCENT;
         StudioTheme.bordered(g, this.getX(), this.getY(), this.getWidth(), this.getHeight(), border, bg);
      } else {
         StudioTheme.rounded(g, this.getX(), this.getY(), this.getWidth(), this.getHeight(), bg);
      }
      // A selected TAB gets a 2-pixel underline inset 12 pixels from each side; a selected ROW
      // gets a 2-pixel bar near its left edge.
      if (chosen && this.style == Style.TAB) g.fill(this.getX() + 12, this.getBottom() - 3, this.getRight() - 12, this.getBottom() - 1, StudioTheme.ACCENT);
      if (chosen && this.style == Style.ROW) g.fill(this.getX() + 2, this.getY() + 6, this.getX() + 4, this.getBottom() - 6, StudioTheme.ACCENT);
      Font font = Minecraft.getInstance().font;
      // The label is cut to the width minus 16, leaving 8 pixels free on each side.
      String label = font.plainSubstrByWidth(this.getMessage().getString(), this.getWidth() - 16);
      int color = this.active ? (this.style == Style.PRIMARY ? StudioTheme.INK : chosen ? StudioTheme.ACCENT : StudioTheme.TEXT) : 0xFF72798D;
      // ROW labels start 12 pixels from the left and all others are centered, so a 40-pixel label
      // on a 100-wide button starts at x + 30; on a 20-high button the 8-pixel text sits 6 pixels
      // down.
      g.text(font, label, this.getX() + (this.style == Style.ROW ? 12 : (this.getWidth() - font.width(label)) / 2),
         this.getY() + (this.getHeight() - 8) / 2, color, false);
   }
}
