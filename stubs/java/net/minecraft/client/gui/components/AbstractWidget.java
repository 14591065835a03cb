// Stand-in for the game's net.minecraft.client.gui.components.AbstractWidget, written from what this mod calls.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.network.chat.Component;

/** A rectangle on a screen that takes clicks, drags, keys and typing. */
public abstract class AbstractWidget {
    private int x, y, width, height;
    private Component message;
    private boolean focused;
    protected boolean isHovered;
    public boolean active = true, visible = true;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x; this.y = y; this.width = width; this.height = height; this.message = message;
    }

    public int getX() { return x; }
    public int getY() { return y; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public int getRight() { return x + width; }
    public int getBottom() { return y + height; }
    public void setX(int x) { this.x = x; }
    public void setY(int y) { this.y = y; }
    public void setWidth(int width) { this.width = width; }
    public void setHeight(int height) { this.height = height; }
    public Component getMessage() { return message; }
    public void setMessage(Component message) { this.message = message; }
    /**
     * The tooltip is dropped in this stub, whereas the game's widget keeps it and shows it while
     * the widget is hovered or focused.
     */
    public void setTooltip(Tooltip tooltip) {}
    public boolean isHovered() { return isHovered; }
    public boolean isFocused() { return focused; }
    public void setFocused(boolean focused) { this.focused = focused; }
    public boolean isHoveredOrFocused() { return isHovered || focused; }

    /** Draws a visible widget, noting first whether the pointer is over it. */
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
        if (!visible) return;
        isHovered = mouseX >= x && mouseY >= y && mouseX < getRight() && mouseY < getBottom();
        extractWidgetRenderState(g, mouseX, mouseY, delta);
        extractTooltipForNextRenderPass(g, mouseX, mouseY);
    }

    protected abstract void extractWidgetRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta);
    protected void extractTooltipForNextRenderPass(GuiGraphicsExtractor g, int mouseX, int mouseY) {}
    protected abstract void updateWidgetNarration(NarrationElementOutput output);

    public boolean isMouseOver(double mouseX, double mouseY) {
        return active && visible && mouseX >= x && mouseY >= y && mouseX < getRight() && mouseY < getBottom();
    }

    protected boolean isValidClickButton(MouseButtonInfo button) { return button.button() == 0; }

    public boolean mouseClicked(MouseButtonEvent event, boolean twice) {
        // No click sound plays here, whereas the game's widget plays one before calling onClick.
        if (!isValidClickButton(event.buttonInfo()) || !isMouseOver(event.x(), event.y())) return false;
        onClick(event, twice);
        return true;
    }

    public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
        if (!isValidClickButton(event.buttonInfo())) return false;
        onDrag(event, dx, dy);
        return true;
    }

    public boolean mouseReleased(MouseButtonEvent event) {
        if (!isValidClickButton(event.buttonInfo())) return false;
        onRelease(event);
        return true;
    }

    public void onClick(MouseButtonEvent event, boolean twice) {}
    protected void onDrag(MouseButtonEvent event, double dx, double dy) {}
    public void onRelease(MouseButtonEvent event) {}
    public boolean mouseScrolled(double x, double y, double scrollX, double scrollY) { return false; }
    public void mouseMoved(double x, double y) {}
    public boolean keyPressed(KeyEvent event) { return false; }
    public boolean charTyped(char c) { return false; }
}
