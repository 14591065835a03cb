// Stand-in for the game's net.minecraft.client.gui.navigation.ScreenRectangle, written from what this mod calls.
package net.minecraft.client.gui.navigation;

import org.joml.Matrix3x2fc;
import org.joml.Vector2f;

public record ScreenRectangle(int left, int top, int width, int height) {
    public int right() { return left + width; }
    public int bottom() { return top + height; }

    /** The overlap of both rectangles; an empty rectangle when they do not overlap. */
    public ScreenRectangle intersection(ScreenRectangle other) {
        int l = Math.max(left, other.left), t = Math.max(top, other.top);
        return new ScreenRectangle(l, t, Math.max(0, Math.min(right(), other.right()) - l),
                Math.max(0, Math.min(bottom(), other.bottom()) - t));
    }

    public ScreenRectangle transformAxisAligned(Matrix3x2fc pose) { return transformMaxBounds(pose); }

    /** The smallest rectangle holding all four transformed corners. */
    public ScreenRectangle transformMaxBounds(Matrix3x2fc pose) {
        float x0 = Float.MAX_VALUE, y0 = Float.MAX_VALUE, x1 = -Float.MAX_VALUE, y1 = -Float.MAX_VALUE;
        for (int i = 0; i < 4; i++) {
            Vector2f p = pose.transformPosition(i % 2 == 0 ? left : right(), i < 2 ? top : bottom(), new Vector2f());
            x0 = Math.min(x0, p.x); y0 = Math.min(y0, p.y); x1 = Math.max(x1, p.x); y1 = Math.max(y1, p.y);
        }
        int l = (int) Math.floor(x0), t = (int) Math.floor(y0);
        return new ScreenRectangle(l, t, (int) Math.ceil(x1) - l, (int) Math.ceil(y1) - t);
    }
}
