// Stand-in for the game's net.minecraft.client.gui.components.Button, written from what this mod calls.
package net.minecraft.client.gui.components;

import java.util.function.Supplier;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

/** Pressed by a left click, or by Enter or Space while focused; subclasses draw the contents. */
public abstract class Button extends AbstractWidget {
    public interface OnPress { void onPress(Button button); }
    public interface CreateNarration { Component createNarrationMessage(Supplier<Component> message); }
    protected static final CreateNarration DEFAULT_NARRATION = Supplier::get;
    private final OnPress onPress;

    /**
     * The narration argument is ignored in this stub, whereas the game's button keeps it to build
     * its narration message.
     */
    protected Button(int x, int y, int width, int height, Component message, OnPress onPress, CreateNarration narration) {
        super(x, y, width, height, message);
        this.onPress = onPress;
    }

    public void onPress() { onPress.onPress(this); }

    @Override
    public void onClick(MouseButtonEvent event, boolean twice) { onPress(); }

    @Override
    public boolean keyPressed(KeyEvent event) {
        int key = event.key();
        if (!active || !visible || key != GLFW.GLFW_KEY_ENTER && key != GLFW.GLFW_KEY_SPACE && key != GLFW.GLFW_KEY_KP_ENTER)
            return false;
        // The game plays the click sound before pressing, and this stub does not.
        onPress();
        return true;
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
        extractContents(g, mouseX, mouseY, delta);
    }

    protected abstract void extractContents(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta);

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) { output.add(NarratedElementType.TITLE, getMessage()); }
}
