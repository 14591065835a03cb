/*
 * A text box drawn as a borderless EditBox inside a themed frame, with the text shifted 8 pixels
 * right and centered vertically. Mouse clicks and drags are shifted back by the same inset before
 * EditBox sees them, so the cursor lands under the pointer. error() stores a message that turns
 * the border to the error color and becomes the tooltip; an empty message clears both.
 */
package dev.teltanix.plushies.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

final class StudioField extends EditBox {
   private String error = "";
   private Tooltip studioTooltip;

   StudioField(Font font, int x, int y, int width, int height, String label) {
      super(font, x, y, width, height, Component.literal(label));
      this.setBordered(false);
      this.setTextShadow(false);
      this.setTextColor(StudioTheme.TEXT);
   }

   void error(String message) {
      this.error = message;
      // An empty message removes the tooltip entirely instead of showing a blank one.
      this.setTooltip(message.isEmpty() ? null : Tooltip.create(Component.literal(message)));
   }

   String error() {
      return this.error;
   }

   @Override
   public void setTooltip(Tooltip tooltip) {
      super.setTooltip(tooltip);
      this.studioTooltip = tooltip;
   }

   protected void extractTooltipForNextRenderPass(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
      StudioTheme.tooltip(this, this.studioTooltip);
   }

   /**
    * Reports the width minus 16 to match the 8-pixel inset on both sides.
    */
   public int getInnerWidth() { return this.getWidth() - 16; }

   @Override
   public void extractWidgetRenderState(GuiGraphicsExtractor g, int mx, int my, float dt) {
      if (!this.visible) return;
      // An error border wins over the focus border.
      int border = !this.error.isEmpty() ? StudioTheme.ERROR : this.isFocused() ? StudioTheme.ACCENT : StudioTheme.BORDER;
      StudioTheme.bordered(g, this.getX(), this.getY(), this.getWidth(), this.getHeight(), border, StudioTheme.FIELD);
      g.pose().pushMatrix();
      // For a 20-high field this moves the text 8 right and 6 down.
      g.pose().translate(8.0F, (this.getHeight() - 8) / 2.0F);
      // Mouse coordinates are shifted by the same offsets so hover checks inside EditBox match the
      // translated drawing; the push and pop keep the shift from leaking into later widgets.
      super.extractWidgetRenderState(g, mx - 8, my - (this.getHeight() - 8) / 2, dt);
      g.pose().popMatrix();
   }

   @Override
   public void onClick(MouseButtonEvent event, boolean selectAll) {
      super.onClick(this.inset(event), selectAll);
   }

   @Override
   protected void onDrag(MouseButtonEvent event, double dragX, double dragY) {
      super.onDrag(this.inset(event), dragX, dragY);
   }

   private MouseButtonEvent inset(MouseButtonEvent event) {
      // Applies the same inset as rendering so EditBox maps the click to a character position
      // inside the frame.
      return new MouseButtonEvent(event.x() - 8.0, event.y() - (this.getHeight() - 8) / 2.0F, event.buttonInfo());
   }
}
