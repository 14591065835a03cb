/*
 * A 30 by 30 inventory slot button showing one item stack. It can be clicked only when the stack
 * is non-empty and the slot is marked available; its tooltip gives the item name, "Empty slot", or
 * the name plus a note that the item is taken by the other hand. Selection is fixed at
 * construction, so changing it means building a new slot.
 */
package dev.teltanix.plushies.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

final class StudioItemSlot extends Button {
   private final ItemStack item;
   private final boolean selected;
   private Tooltip studioTooltip;

   StudioItemSlot(int slot, int x, int y, ItemStack item, boolean available, boolean selected, Runnable choose) {
      super(x, y, 30, 30, Component.literal("Inventory slot " + slot), button -> choose.run(), DEFAULT_NARRATION);
      this.item = item;
      this.selected = selected;
      // Empty stacks are never clickable, whatever the availability flag says.
      this.active = available && !item.isEmpty();
      this.setTooltip(Tooltip.create(Component.literal(item.isEmpty() ? "Empty slot"
         : item.getHoverName().getString() + (available ? "" : " \u2014 selected for the other hand"))));
   }

   @Override
   public void setTooltip(Tooltip tooltip) {
      super.setTooltip(tooltip);
      this.studioTooltip = tooltip;
   }

   protected void extractTooltipForNextRenderPass(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
      StudioTheme.tooltip(this, this.studioTooltip);
   }

   protected void extractContents(GuiGraphicsExtractor g, int mx, int my, float dt) {
      // Selection and focus share the accent border; hover has its own border color.
      int border = this.selected || this.isFocused() ? StudioTheme.ACCENT : this.isHovered() ? 0xFF5B526F : StudioTheme.BORDER;
      StudioTheme.bordered(g, this.getX(), this.getY(), 30, 30, border, StudioTheme.FIELD);
      if (!this.item.isEmpty()) {
         // The item and its decorations share the same offset inside the frame.
         g.item(this.item, this.getX() + 7, this.getY() + 6);
         g.itemDecorations(Minecraft.getInstance().font, this.item, this.getX() + 7, this.getY() + 6);
         // The translucent overlay, inset 2 pixels, is drawn only over a present item that can't
         // be chosen.
         if (!this.active) g.fill(this.getX() + 2, this.getY() + 2, this.getRight() - 2, this.getBottom() - 2, 0x8812151D);
      }
   }
}
