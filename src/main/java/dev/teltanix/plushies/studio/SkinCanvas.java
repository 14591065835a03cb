/*
 * Edits a 64×64 pixel array with undo and redo grouped by stroke. line and fill call begin, which
 * snapshots the pixels once per open stroke. end pushes that snapshot onto the undo stack only if
 * the pixels changed, and cancel restores it. undo and redo close any open stroke, then swap whole
 * arrays between the stacks. revision increments on each visible change, and dirty compares
 * against the pixels as first loaded.
 */
package dev.teltanix.plushies.studio;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;

/** Editable 64x64 skin whose base layer pixels are kept opaque. */
public final class SkinCanvas {
    public enum Tool {
        BRUSH, ERASER, FILL, PICKER;
    }

    /**
     * stroke is null whenever no stroke is open.
     */
    private int[] pixels, original, stroke;
    private final Deque<int[]> undo = new ArrayDeque<>(), redo = new ArrayDeque<>();
    private int revision;

    public SkinCanvas(int[] pixels) {
        if (pixels.length != 64 * 64)
            throw new IllegalArgumentException("Skin must contain 4096 pixels.");
        this.pixels = pixels.clone();
        for (int i = 0; i < this.pixels.length; i++)
            if (base(i % 64, i / 64))
                this.pixels[i] |= 0xFF000000;
        original = this.pixels.clone();
    }

    public static boolean base(int x, int y) {
        // Covers rows 0–15 in columns 0–31, all of rows 16–31, and rows 48–63 in columns 16–47.
        // For example, (40, 8) is outside and (40, 20) is inside.
        return (y < 16 && x < 32) || (y >= 16 && y < 32) || (y >= 48 && x >= 16 && x < 48);
    }

    public int pixel(int x, int y) {
        return pixels[y * 64 + x];
    }

    public int[] pixels() {
        return pixels.clone();
    }

    public int revision() {
        return revision;
    }

    public boolean dirty() {
        return !Arrays.equals(original, pixels);
    }

    public boolean canUndo() {
        // An open stroke that changed pixels counts, because undo ends it first and so records it.
        return !undo.isEmpty() || stroke != null && !Arrays.equals(stroke, pixels);
    }

    public boolean canRedo() {
        return !redo.isEmpty();
    }

    public void begin() {
        if (stroke == null)
            stroke = pixels.clone();
    }

    public void end() {
        if (stroke != null) {
            if (!Arrays.equals(stroke, pixels)) {
                // Keeps at most 80 steps, dropping the oldest, and any new step clears redo.
                if (undo.size() >= 80)
                    undo.removeFirst();
                undo.addLast(stroke);
                redo.clear();
            }
            stroke = null;
        }
    }

    public void cancel() {
        if (stroke != null) {
            pixels = stroke;
            stroke = null;
            revision++;
        }
    }

    public void undo() {
        end();
        if (!undo.isEmpty()) {
            // Arrays move between the stacks without copying, because pixels is replaced rather
            // than edited in place here and pixels() hands out clones.
            redo.addLast(pixels);
            pixels = undo.removeLast();
            revision++;
        }
    }

    public void redo() {
        end();
        if (!redo.isEmpty()) {
            undo.addLast(pixels);
            pixels = redo.removeLast();
            revision++;
        }
    }

    public void reset() {
        // Wrapping reset in begin and end makes it a single undoable step.
        begin();
        pixels = original.clone();
        revision++;
        end();
    }

    public void line(int x, int y, int toX, int toY, int size, int color, SkinLayout.Face face) {
        // Draws a Bresenham line that stamps both endpoints. It never calls end, so successive
        // drag segments share one stroke until the caller ends it.
        begin();
        int dx = Math.abs(toX - x), dy = -Math.abs(toY - y);
        int sx = x < toX ? 1 : -1, sy = y < toY ? 1 : -1, error = dx + dy;
        while (true) {
            stamp(x, y, size, color, face);
            if (x == toX && y == toY)
                break;
            int e = 2 * error;
            if (e >= dy) {
                error += dy;
                x += sx;
            }
            if (e <= dx) {
                error += dx;
                y += sy;
            }
        }
    }

    private void stamp(int x, int y, int size, int color, SkinLayout.Face face) {
        // Splits size around the centre point: 3 covers x−1 to x+1, and 2 covers x to x+1. Points
        // outside the face are skipped.
        int low = (size - 1) / 2, high = size / 2;
        for (int py = y - low; py <= y + high; py++)
            for (int px = x - low; px <= x + high; px++)
                if (face.contains(px, py))
                    set(px, py, color);
    }

    private void set(int x, int y, int color) {
        // revision only increments when a pixel actually changes.
        if (base(x, y))
            color |= 0xFF000000;
        int i = y * 64 + x;
        if (pixels[i] != color) {
            pixels[i] = color;
            revision++;
        }
    }

    public void fill(int x, int y, int color, SkinLayout.Face face) {
        begin();
        if (!face.contains(x, y))
            return;
        // Opacity is forced before comparing, so filling with the current visible colour exits
        // early without any change.
        if (!face.outer())
            color |= 0xFF000000;
        int old = pixel(x, y);
        if (old == color)
            return;
        // Runs a breadth-first search over 4-connected neighbours that match the starting colour
        // inside the face; seen stops any pixel from being queued for painting twice.
        boolean[] seen = new boolean[64 * 64];
        ArrayDeque<Integer> queue = new ArrayDeque<>();
        queue.add(y * 64 + x);
        while (!queue.isEmpty()) {
            int i = queue.removeFirst();
            int px = i % 64, py = i / 64;
            if (seen[i] || !face.contains(px, py) || pixels[i] != old)
                continue;
            seen[i] = true;
            set(px, py, color);
            if (px > 0)
                queue.add(i - 1);
            if (px < 63)
                queue.add(i + 1);
            if (py > 0)
                queue.add(i - 64);
            if (py < 63)
                queue.add(i + 64);
        }
    }
}
