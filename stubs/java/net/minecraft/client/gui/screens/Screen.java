// Stand-in for the game's net.minecraft.client.gui.screens.Screen, written from what this mod calls.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

/**
 * A screen routes input to its widgets: a click to the first widget under the pointer, which takes
 * focus (a left click also starts a drag); drags and the release to the focused widget while
 * dragging; the wheel to the widget under the pointer; keys and typed characters to the focused
 * widget. Escape closes the screen through onClose.
 */
public abstract class Screen {
    protected final Minecraft minecraft = Minecraft.getInstance();
    protected final Font font = minecraft.font;
    public int width, height;
    private final List<AbstractWidget> children = new ArrayList<>();
    private AbstractWidget focused;
    private boolean dragging, initialized;

    protected Screen(Component title) {}

    /** Lays the screen out at a size: init the first time, rebuildWidgets on later calls. */
    public final void init(int width, int height) {
        this.width = width;
        this.height = height;
        if (initialized) rebuildWidgets(); else init();
        initialized = true;
    }

    protected void init() {}

    protected void rebuildWidgets() {
        children.clear();
        setFocused(null);
        init();
    }

    protected <T extends AbstractWidget> T addRenderableWidget(T widget) {
        children.add(widget);
        return widget;
    }

    protected void removeWidget(AbstractWidget widget) { children.remove(widget); }

    public List<AbstractWidget> children() { return children; }

    public AbstractWidget getFocused() { return focused; }

    public void setFocused(AbstractWidget widget) {
        if (focused != null) focused.setFocused(false);
        focused = widget;
        if (widget != null) widget.setFocused(true);
    }

    protected void setInitialFocus(AbstractWidget widget) { setFocused(widget); }

    public boolean mouseClicked(MouseButtonEvent event, boolean twice) {
        for (AbstractWidget widget : List.copyOf(children)) if (widget.mouseClicked(event, twice)) {
            setFocused(widget);
            if (event.button() == 0) dragging = true;
            return true;
        }
        return false;
    }

    public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
        return focused != null && dragging && event.button() == 0 && focused.mouseDragged(event, dx, dy);
    }

    public boolean mouseReleased(MouseButtonEvent event) {
        if (event.button() != 0 || !dragging) return false;
        dragging = false;
        return focused != null && focused.mouseReleased(event);
    }

    public boolean mouseScrolled(double x, double y, double scrollX, double scrollY) {
        for (AbstractWidget widget : children) if (widget.isMouseOver(x, y)) return widget.mouseScrolled(x, y, scrollX, scrollY);
        return false;
    }

    public void mouseMoved(double x, double y) {}

    public boolean keyPressed(KeyEvent event) {
        if (event.key() == GLFW.GLFW_KEY_ESCAPE) {
            onClose();
            return true;
        }
        return focused != null && focused.keyPressed(event);
    }

    public boolean charTyped(char c) { return focused != null && focused.charTyped(c); }

    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
        for (AbstractWidget widget : children) widget.extractRenderState(g, mouseX, mouseY, delta);
    }

    public boolean isPauseScreen() { return true; }

    public void onClose() { minecraft.gui.setScreen(null); }

    public void removed() {}
}
