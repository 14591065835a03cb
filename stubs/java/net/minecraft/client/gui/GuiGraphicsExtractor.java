// Stand-in for the game's net.minecraft.client.gui.GuiGraphicsExtractor, written from what this mod calls.
package net.minecraft.client.gui;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.SpecialGuiElementRegistry;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.gui.render.pip.PictureInPictureRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.state.gui.GuiElementRenderState;
import net.minecraft.client.renderer.state.gui.pip.PictureInPictureRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

/**
 * Draws nothing: it records each fill and each text in screen units (after the pose, fills clipped
 * to the scissor), and hands each picture-in-picture state to its registered renderer.
 */
public class GuiGraphicsExtractor {
    public record Fill(ScreenRectangle area, int color) {}
    public record Text(String text, int x, int y, int color) {}
    /** A picture-in-picture state and what its renderer submitted (null without a renderer). */
    public record Picture(PictureInPictureRenderState state, SubmitNodeCollector submitted) {}

    public final List<Fill> fills = new ArrayList<>();
    public final List<Text> texts = new ArrayList<>();
    public final RenderState guiRenderState = new RenderState();
    public final ArrayDeque<ScreenRectangle> scissorStack = new ArrayDeque<>();
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);

    public Matrix3x2fStack pose() { return pose; }

    /** All drawn text, one line per text call. */
    public String allText() {
        StringBuilder out = new StringBuilder();
        texts.forEach(t -> out.append(t.text).append('\n'));
        return out.toString();
    }

    public void fill(int x0, int y0, int x1, int y1, int color) {
        ScreenRectangle area = new ScreenRectangle(Math.min(x0, x1), Math.min(y0, y1), Math.abs(x1 - x0), Math.abs(y1 - y0))
                .transformMaxBounds(pose);
        fills.add(new Fill(scissorStack.isEmpty() ? area : area.intersection(scissorStack.peek()), color));
    }

    public void outline(int x, int y, int width, int height, int color) {
        fill(x, y, x + width, y + 1, color);
        fill(x, y + height - 1, x + width, y + height, color);
        fill(x, y + 1, x + 1, y + height - 1, color);
        fill(x + width - 1, y + 1, x + width, y + height - 1, color);
    }

    /**
     * The font and the shadow flag are ignored in this stub, which keeps only the string, its
     * transformed position and its colour, whereas the game draws the glyphs, with a shadow when
     * asked.
     */
    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        Vector2f at = pose.transformPosition(x, y, new Vector2f());
        texts.add(new Text(text, Math.round(at.x), Math.round(at.y), color));
    }

    public void text(Font font, String text, int x, int y, int color) { text(font, text, x, y, color, true); }

    public void text(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        text(font, text.text(), x, y, color, shadow);
    }

    /**
     * Textured quads leave no record in this stub, whereas the game draws the texture region.
     */
    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
            int textureWidth, int textureHeight) {}

    public void item(ItemStack stack, int x, int y) {}

    /** The stack's count, when it is not one, at the slot's lower right. */
    public void itemDecorations(Font font, ItemStack stack, int x, int y) {
        // Only the count is recorded here, whereas the game also draws the durability bar of a
        // damaged stack and its cooldown overlay.
        String count = String.valueOf(stack.getCount());
        if (stack.getCount() != 1) text(font, count, x + 17 - font.width(count), y + 9, 0xFFFFFFFF, true);
    }

    public void enableScissor(int x0, int y0, int x1, int y1) {
        ScreenRectangle area = new ScreenRectangle(x0, y0, x1 - x0, y1 - y0).transformAxisAligned(pose);
        scissorStack.push(scissorStack.isEmpty() ? area : area.intersection(scissorStack.peek()));
    }

    public void disableScissor() { scissorStack.pop(); }

    public void nextStratum() {}

    public static final class RenderState {
        public final List<Picture> pictures = new ArrayList<>();
        public final List<GuiElementRenderState> elements = new ArrayList<>();
        /** The vertices of every element, built as they are added. */
        public final VertexConsumer vertices = new VertexConsumer();

        public <T extends PictureInPictureRenderState> void addPicturesInPictureState(T state) {
            PictureInPictureRenderer<T> renderer = SpecialGuiElementRegistry.rendererFor(state);
            pictures.add(new Picture(state, renderer == null ? null : renderer.prepare(state)));
        }

        public void addGuiElement(GuiElementRenderState element) {
            elements.add(element);
            element.buildVertices(vertices);
        }
    }
}
