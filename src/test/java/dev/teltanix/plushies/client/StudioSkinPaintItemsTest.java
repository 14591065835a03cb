/*
 * Exercises the Skin, Paint and Items workspaces of the studio editor with simulated input. It
 * checks the paint document, the preview skin and arm model, the inventory, and what the plush
 * keeps after a save. Widget lookup, typing, opening and clicking come from the other studio
 * tests. drag adds strokes in canvas units, and shows searches the drawn text. The skin test
 * registers a player with ProfileService before the world starts, so that Load skin can resolve
 * that username. Each test asserts state in sequence, so later steps rely on what earlier ones
 * did.
 */
package dev.teltanix.plushies.client;

import static dev.teltanix.plushies.client.PlushEditorScreenTest.click;
import static dev.teltanix.plushies.client.PlushEditorScreenTest.open;
import static dev.teltanix.plushies.client.StudioPoseAnimateViewTest.find;
import static dev.teltanix.plushies.client.StudioPoseAnimateViewTest.type;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.teltanix.plushies.PlushPose;
import dev.teltanix.plushies.PlushRegistry;
import dev.teltanix.plushies.TestWorld;
import dev.teltanix.plushies.network.PlushPackets;
import dev.teltanix.plushies.skin.ProfileService;
import dev.teltanix.plushies.skin.SkinImage;
import dev.teltanix.plushies.studio.Bone;
import dev.teltanix.plushies.studio.RigPose;
import dev.teltanix.plushies.studio.SkinCanvas;

import java.nio.file.Files;

import javax.imageio.ImageIO;

import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** J13, J14, J16: the Skin, Paint and Items workspaces by mouse and keyboard. */
class StudioSkinPaintItemsTest {
    /** Left-drags through points in canvas units, pressing at the first and releasing at the last. */
    static void drag(TestWorld w, PlushEditorScreen s, int modifiers, double[]... points) {
        // With a single point, the stroke is a click: press, one move to the same spot, and
        // release.
        var mouse = w.client.mouseHandler;
        float k = s.studioScale();
        // The cursor moves to the first point before the press, so the stroke starts there; the
        // loop then passes through every point, including the first again.
        mouse.move(points[0][0] * k, points[0][1] * k);
        mouse.press(0, modifiers, false);
        for (var p : points) mouse.move(p[0] * k, p[1] * k);
        mouse.release(0, modifiers);
    }

    static boolean shows(TestWorld w, String text) {
        // Draws a fresh frame, so the check sees text produced by the latest input.
        return w.client.drawScreen().allText().contains(text);
    }

    @Test
    void skinLoadsAPreviewRejectsABadSourceCyclesArmsAndFallsBack() throws Exception {
        // Slim_Sam is registered with a skin built from that colour and the flag true, which later
        // shows up as slim arms.
        ProfileService.start().player("Slim_Sam", ProfileService.skin(0xFF3366CC), true);
        try (var w = new TestWorld()) {
            w.client.tick();
            var s = open(w);
            click(w, s, "Paint");
            w.client.drawScreen();
            SkinCanvas doc = s.paintDocument();
            // One pixel is painted and then undone, which leaves a step that Ctrl+Y could redo.
            drag(w, s, 0, s.paintPixelPoint(9, 9));
            w.client.keyPress(GLFW.GLFW_KEY_Z, GLFW.GLFW_MOD_CONTROL);
            click(w, s, "Pose");
            // The pose is set to Wave so that a later Ctrl+Z can be checked to leave it alone.
            click(w, s, "Wave");
            click(w, s, "Skin");
            type(w, s, "Username or image URL", "Slim_Sam");
            click(w, s, "Load skin");
            // Until the skin arrives, Ctrl+Y in Paint leaves the paint it replaces as it was, and with
            // no paint open Ctrl+Z leaves the pose alone.
            click(w, s, "Paint");
            w.client.keyPress(GLFW.GLFW_KEY_Y, GLFW.GLFW_MOD_CONTROL);
            assertFalse(doc.dirty());
            // Waits until the load has finished before pressing Ctrl+Z with no paint open.
            w.tickUntil(() -> !s.isLoading());
            w.client.keyPress(GLFW.GLFW_KEY_Z, GLFW.GLFW_MOD_CONTROL);
            assertEquals(RigPose.fromLegacy(PlushPose.WAVE), s.draftRig());
            click(w, s, "Skin");
            // The loaded skin gives a valid preview hash and slim arms from the registered player.
            assertTrue(SkinImage.validHash(s.previewHash()), s.previewHash());
            assertTrue(s.slim());

            // An http URL is refused with the message shown, and focus returns to the input field.
            type(w, s, "Username or image URL", "http://x.png");
            click(w, s, "Load skin");
            assertTrue(shows(w, "Image URLs must start with https://."));
            assertEquals("Username or image URL", s.getFocused().getMessage().getString());
            w.client.keyPress(GLFW.GLFW_KEY_ESCAPE, 0);

            // Each Arms label shows the current mode. Clicking Auto gives classic arms, and
            // clicking Classic gives slim arms.
            click(w, s, "Arms: Auto");
            assertFalse(s.slim());
            click(w, s, "Arms: Classic");
            assertTrue(s.slim());
            click(w, s, "Arms: Slim");
            click(w, s, "Use default skin");
            // The default skin clears the preview hash to the empty string and uses classic arms.
            assertEquals("", s.previewHash());
            assertFalse(s.slim());
        }
    }

    @Test
    void paintToolsColourSizeHistoryExportAndSave() throws Exception {
        try (var w = new TestWorld()) {
            w.client.tick();
            var s = open(w);
            click(w, s, "Paint");
            w.client.drawScreen();
            SkinCanvas doc = s.paintDocument();
            // A drag from (9, 9) to (12, 9) paints all four pixels on that row in the starting
            // colour.
            drag(w, s, 0, s.paintPixelPoint(9, 9), s.paintPixelPoint(12, 9));
            for (int x = 9; x <= 12; x++) assertEquals(0xFFFFEDBB, doc.pixel(x, 9));

            // Snapshot taken before a stroke on the 3D model, drawn between the body–left leg
            // midpoint and the body–right leg midpoint. Every pixel that changed must hold the
            // paint colour, and more than one must change.
            int[] before = doc.pixels();
            w.client.drawScreen();
            double[] body = s.boneScreenPoint(Bone.BODY), left = s.boneScreenPoint(Bone.LEFT_LEG), right = s.boneScreenPoint(Bone.RIGHT_LEG);
            drag(w, s, 0, new double[] { (body[0] + left[0]) / 2, (body[1] + left[1]) / 2 },
                    new double[] { (body[0] + right[0]) / 2, (body[1] + right[1]) / 2 });
            int[] after = doc.pixels();
            int changed = 0;
            for (int i = 0; i < after.length; i++) if (after[i] != before[i]) {
                assertEquals(0xFFFFEDBB, after[i]);
                changed++;
            }
            assertTrue(changed > 1);

            // "#12" is refused with the six-digit hint. "#7752A5" with Enter is stored with full
            // alpha, as 0xFF7752A5.
            type(w, s, "Paint color", "#12");
            assertTrue(shows(w, "Use a six-digit hex color, such as #7752A5."));
            type(w, s, "Paint color", "#7752A5");
            w.client.keyPress(GLFW.GLFW_KEY_ENTER, 0);
            assertEquals(0xFF7752A5, s.paintColor);
            // After G, one click at (10, 2) colours the whole 8 by 8 block from x 8–15 and y 0–7.
            w.client.keyPress(GLFW.GLFW_KEY_G, 0);
            drag(w, s, 0, s.paintPixelPoint(10, 2));
            for (int y = 0; y < 8; y++) for (int x = 8; x < 16; x++) assertEquals(0xFF7752A5, doc.pixel(x, y));

            // After I, clicking (9, 9) takes that pixel's colour as the paint colour.
            w.client.keyPress(GLFW.GLFW_KEY_I, 0);
            drag(w, s, 0, s.paintPixelPoint(9, 9));
            assertEquals(0xFFFFEDBB, s.paintColor);
            w.client.keyPress(GLFW.GLFW_KEY_B, 0);
            // Alt is held both as a window key and as a stroke modifier. With the brush, an
            // Alt-click picks the colour at (10, 2) instead of painting.
            w.client.getWindow().setKeyDown(GLFW.GLFW_KEY_LEFT_ALT, true);
            drag(w, s, GLFW.GLFW_MOD_ALT, s.paintPixelPoint(10, 2));
            w.client.getWindow().setKeyDown(GLFW.GLFW_KEY_LEFT_ALT, false);
            assertEquals(0xFF7752A5, s.paintColor);
            assertEquals(0xFF7752A5, doc.pixel(10, 2));

            // With Outer layer on, (41, 9) takes the paint colour. The eraser then clears it to 0,
            // while the erase at (9, 9) leaves that pixel's colour as it was.
            click(w, s, "Outer layer");
            drag(w, s, 0, s.paintPixelPoint(41, 9));
            assertEquals(0xFF7752A5, doc.pixel(41, 9));
            w.client.keyPress(GLFW.GLFW_KEY_E, 0);
            drag(w, s, 0, s.paintPixelPoint(41, 9));
            drag(w, s, 0, s.paintPixelPoint(9, 9));
            assertEquals(0, doc.pixel(41, 9));
            assertEquals(0xFFFFEDBB, doc.pixel(9, 9));

            // 9 is outside the 1 to 8 range; Escape keeps the size at 1.
            type(w, s, "Brush size", "9");
            assertTrue(shows(w, "Brush size must be 1 to 8 pixels."));
            w.client.keyPress(GLFW.GLFW_KEY_ESCAPE, 0);
            assertEquals(1, s.paintSize);
            // A single Undo brings back the erased pixel at (41, 9), and Redo clears it again.
            click(w, s, "Undo");
            assertEquals(0xFF7752A5, doc.pixel(41, 9));
            click(w, s, "Redo");
            assertEquals(0, doc.pixel(41, 9));
            // A new stroke clears the redo branch, and the Redo button follows.
            click(w, s, "Undo");
            drag(w, s, 0, s.paintPixelPoint(41, 9));
            assertFalse(find(s, "Redo").active);

            // Export writes a PNG into the exports folder under the game directory; the first file
            // listed must be 64 by 64.
            click(w, s, "Export PNG");
            try (var files = Files.list(w.client.gameDirectory.toPath().resolve("teltanix-plushies/exports"))) {
                var image = ImageIO.read(files.findFirst().orElseThrow().toFile());
                assertEquals(64, image.getWidth());
                assertEquals(64, image.getHeight());
            }
            // Saving closes the screen, sends exactly one PaintSkin packet, and gives the plush
            // the URL "Painted skin".
            click(w, s, "Save changes");
            w.tickUntil(() -> w.client.gui.screen() == null);
            assertEquals(1, w.sent(PlushPackets.PaintSkin.TYPE).size());
            assertEquals("Painted skin", w.plush().skin().url());
        }
    }

    @Test
    void itemsGiveTheRightHandOneItemOnSave() throws Exception {
        try (var w = new TestWorld()) {
            // Slot 4 holds three plush items. broadcastChanges and a client tick run before the
            // editor opens and reads the inventory.
            w.player.getInventory().setItem(4, new ItemStack(PlushRegistry.PLUSH_ITEM, 3));
            w.player.inventoryMenu.broadcastChanges();
            w.client.tick();
            var s = open(w);
            click(w, s, "Items");
            click(w, s, "Right hand");
            click(w, s, "Inventory slot 4");
            assertEquals(4, s.studio().document().rightSlot());
            click(w, s, "Save changes");
            w.tickUntil(() -> w.client.gui.screen() == null);
            // Saving moves exactly one item: the slot drops from 3 to 2, the right hand holds 1,
            // and the left hand stays empty.
            assertEquals(2, w.player.getInventory().getItem(4).getCount());
            assertEquals(1, w.plush().rightItem().getCount());
            assertTrue(w.plush().leftItem().isEmpty());
        }
    }
}
