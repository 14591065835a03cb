/*
 * Checks SkinCanvas on a 64x64 ARGB skin: alpha handling per face, stamped lines clipped to their
 * face, a flood fill bounded by its face, and the undo/redo history with its step limit.
 */
package dev.teltanix.plushies.studio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class SkinCanvasTest {
    /**
     * CLEAR has alpha 0 but nonzero colour bits, so the tests can see whether the canvas forces
     * alpha.
     */
    private static final int RED = 0xFFFF0000, CLEAR = 0x00123456;
    private static final SkinLayout.Face FRONT = SkinLayout.face(8, 8, false, false);

    private static SkinCanvas canvas() {
        int[] pixels = new int[4096];
        Arrays.fill(pixels, CLEAR);
        return new SkinCanvas(pixels);
    }

    @Test
    void basePixelsAreOpaqueAndOuterOnesKeepAlpha() {
        var canvas = canvas();
        // The same stored colour reads back with alpha FF at a base pixel and keeps alpha 00 at
        // (40, 0).
        assertEquals(0xFF123456, canvas.pixel(0, 16));
        assertEquals(CLEAR, canvas.pixel(40, 0));
        var hat = SkinLayout.face(40, 8, true, false);
        // The hat face (third argument true) keeps the painted alpha of 0, while the front face
        // below forces it to FF.
        canvas.line(40, 8, 40, 8, 1, 0x00ABCDEF, hat);
        assertEquals(0x00ABCDEF, canvas.pixel(40, 8));
        canvas.line(8, 8, 8, 8, 1, 0x00ABCDEF, FRONT);
        assertEquals(0xFFABCDEF, canvas.pixel(8, 8));
    }

    @Test
    void linesStampTheirSizeInsideTheFaceOnly() {
        var canvas = canvas();
        // The front face spans x and y 8 to 15. A size-3 stamp reaches one pixel either side, so
        // row 9 is painted, row 10 is not, and row 7 and column 7 stay as they were because they
        // lie outside the face.
        canvas.line(8, 8, 15, 8, 3, RED, FRONT);
        for (int x = 8; x <= 15; x++) {
            assertEquals(RED, canvas.pixel(x, 8));
            assertEquals(RED, canvas.pixel(x, 9));
            assertEquals(0xFF123456, canvas.pixel(x, 10));
            assertEquals(0xFF123456, canvas.pixel(x, 7));
        }
        assertEquals(0xFF123456, canvas.pixel(7, 8));
        // A size-2 stamp at (12, 12) covers (13, 13) but not (11, 12), so even sizes extend toward
        // +x and +y.
        canvas.line(12, 12, 12, 12, 2, 0xFF00FF00, FRONT);
        assertEquals(0xFF00FF00, canvas.pixel(13, 13));
        assertEquals(0xFF123456, canvas.pixel(11, 12));
    }

    @Test
    void fillStaysInItsFaceAndSameColourChangesNothing() {
        var canvas = canvas();
        // The fill recolours the whole 8x8 front face. It stops at (16, 10) even though that pixel
        // shares the old colour.
        canvas.fill(10, 10, RED, FRONT);
        canvas.end();
        for (int y = 8; y < 16; y++)
            for (int x = 8; x < 16; x++)
                assertEquals(RED, canvas.pixel(x, y));
        assertEquals(0xFF123456, canvas.pixel(16, 10));
        int revision = canvas.revision();
        canvas.fill(10, 10, RED, FRONT);
        canvas.end();
        // Filling with the colour already there adds no step, so a single undo returns to the
        // start and leaves nothing to undo.
        assertEquals(revision, canvas.revision());
        canvas.undo();
        assertEquals(0xFF123456, canvas.pixel(10, 10));
        assertFalse(canvas.canUndo());
    }

    @Test
    void historyUndoesRedoesResetsAndKeepsEightySteps() {
        var canvas = canvas();
        for (int n = 0; n < 81; n++) {
            // Stroke n paints 0xFF000000 | n, so the 81 strokes end at 0x50.
            canvas.line(8, 8, 8, 8, 1, 0xFF000000 | n, FRONT);
            canvas.end();
        }
        canvas.undo();
        // Undo leaves stroke 79's colour, 0x4F.
        assertEquals(0xFF00004F, canvas.pixel(8, 8));
        assertTrue(canvas.canRedo());
        canvas.redo();
        assertEquals(0xFF000050, canvas.pixel(8, 8));
        for (int n = 0; n < 81; n++)
            canvas.undo();
        // Only 80 steps are kept, so 81 undos stop at the first stroke's colour, not the original.
        assertEquals(0xFF000000, canvas.pixel(8, 8));
        canvas.reset();
        assertFalse(canvas.dirty());
        canvas.undo();
        // Undo after reset changes nothing.
        assertEquals(0xFF000000, canvas.pixel(8, 8));
        canvas.line(9, 9, 9, 9, 1, RED, FRONT);
        canvas.cancel();
        assertEquals(0xFF123456, canvas.pixel(9, 9));
        // cancel rolls back the unfinished stroke without clearing redo, while an ended stroke
        // does clear it.
        assertTrue(canvas.canRedo());
        canvas.line(9, 9, 9, 9, 1, RED, FRONT);
        canvas.end();
        assertFalse(canvas.canRedo());
    }
}
