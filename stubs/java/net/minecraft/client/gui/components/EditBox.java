// Stand-in for the game's net.minecraft.client.gui.components.EditBox, written from what this mod calls.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

/**
 * A one-line text field: typing at the cursor (replacing a selection), Backspace, Delete, arrows,
 * Home and End (Shift extends the selection), Ctrl+A, a maximum length, and a responder told of
 * every change.
 */
public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32, cursor, anchor, textColor = 0xFFE0E0E0;
    private boolean bordered = true, shadow = true, editable = true;
    private Component hint;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setBordered(boolean bordered) { this.bordered = bordered; }
    public void setTextShadow(boolean shadow) { this.shadow = shadow; }
    public void setTextColor(int color) { this.textColor = color; }
    public void setEditable(boolean editable) { this.editable = editable; }
    public void setHint(Component hint) { this.hint = hint; }
    public void setResponder(Consumer<String> responder) { this.responder = responder; }
    public String getValue() { return value; }
    public int getCursorPosition() { return cursor; }
    public int getInnerWidth() { return bordered ? getWidth() - 8 : getWidth(); }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) setValue(value);
    }

    public void setValue(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        moveCursorTo(value.length(), false);
        changed();
    }

    public void moveCursorTo(int position, boolean extendSelection) {
        cursor = Math.clamp(position, 0, value.length());
        if (!extendSelection) anchor = cursor;
    }

    private void changed() { if (responder != null) responder.accept(value); }

    /** Replaces the selection with as much of the text as the maximum length allows. */
    private void insert(String text) {
        int from = Math.min(cursor, anchor), to = Math.max(cursor, anchor);
        text = text.substring(0, Math.clamp(maxLength - value.length() + to - from, 0, text.length()));
        value = value.substring(0, from) + text + value.substring(to);
        moveCursorTo(from + text.length(), false);
        changed();
    }

    private void delete(int direction) {
        if (cursor == anchor) {
            int end = Math.clamp(cursor + direction, 0, value.length());
            if (end == cursor) return;
            anchor = end;
        }
        insert("");
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (!visible || !isFocused()) return false;
        boolean shift = (event.modifiers() & GLFW.GLFW_MOD_SHIFT) != 0;
        // Only these keys are handled in this stub, whereas the game's field also copies, cuts and
        // pastes with Ctrl+C, Ctrl+X and Ctrl+V, and moves by words with Ctrl and the arrows.
        switch (event.key()) {
            case GLFW.GLFW_KEY_BACKSPACE -> { if (editable) delete(-1); }
            case GLFW.GLFW_KEY_DELETE -> { if (editable) delete(1); }
            case GLFW.GLFW_KEY_LEFT -> moveCursorTo(cursor - 1, shift);
            case GLFW.GLFW_KEY_RIGHT -> moveCursorTo(cursor + 1, shift);
            case GLFW.GLFW_KEY_HOME -> moveCursorTo(0, shift);
            case GLFW.GLFW_KEY_END -> moveCursorTo(value.length(), shift);
            case GLFW.GLFW_KEY_A -> {
                if ((event.modifiers() & GLFW.GLFW_MOD_CONTROL) == 0) return false;
                moveCursorTo(value.length(), false);
                anchor = 0;
            }
            default -> { return false; }
        }
        return true;
    }

    @Override
    public boolean charTyped(char c) {
        if (!visible || !isFocused() || c < ' ' || c == 127 || c == '\u00a7') return false;
        if (editable) insert(String.valueOf(c));
        return true;
    }

    @Override
    public void onClick(MouseButtonEvent event, boolean twice) { moveCursorTo(positionAt(event.x()), false); }

    @Override
    protected void onDrag(MouseButtonEvent event, double dx, double dy) { moveCursorTo(positionAt(event.x()), true); }

    private int positionAt(double x) {
        return font.plainSubstrByWidth(value, (int) Math.floor(x) - getX() - (bordered ? 4 : 0)).length();
    }

    @Override
    public void extractWidgetRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
        int x = getX(), y = getY();
        if (bordered) {
            g.fill(x - 1, y - 1, getRight() + 1, getBottom() + 1, isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
            g.fill(x, y, getRight(), getBottom(), 0xFF000000);
            x += 4;
            y += (getHeight() - 8) / 2;
        }
        if (value.isEmpty() && hint != null && !isFocused()) g.text(font, hint.getString(), x, y, 0xFF808080, shadow);
        else g.text(font, font.plainSubstrByWidth(value, getInnerWidth()), x, y, editable ? textColor : 0xFF707070, shadow);
        if (isFocused()) {
            int at = x + font.width(value.substring(0, cursor));
            g.fill(at, y - 1, at + 1, y + font.lineHeight, textColor);
        }
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) { output.add(NarratedElementType.TITLE, getMessage()); }
}
