/*
 * Drives the studio screen through a TestWorld. Sneak-using the plush makes the server send the
 * editor, and the screen appears after ticking. The test visits every workspace and checks its
 * heading and its drawn preview. A pose change followed by Cancel asks before discarding. A save
 * sent from too far away is rejected and one sent from nearby is applied. Escape closes the screen
 * and sends one cancel carrying the editor's token.
 */
package dev.teltanix.plushies.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.teltanix.plushies.PlushPose;
import dev.teltanix.plushies.TestWorld;
import dev.teltanix.plushies.network.PlushPackets;
import dev.teltanix.plushies.studio.RigPose;

import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** J12: the studio opens from the server, draws each workspace, saves, asks before discarding and cancels. */
class PlushEditorScreenTest {
    /**
     * Opening takes a round trip to the server, so this ticks until the screen shows, for at most
     * five seconds.
     */
    static PlushEditorScreen open(TestWorld w) throws InterruptedException {
        w.sneakUse();
        w.tickUntil(() -> w.client.gui.screen() instanceof PlushEditorScreen);
        return (PlushEditorScreen) w.client.gui.screen();
    }

    /** Clicks the shown, active widget with that label. */
    static void click(TestWorld w, PlushEditorScreen screen, String label) {
        // Takes the first visible, active child whose label matches exactly; if there is none, the
        // AssertionError names the label.
        var widget = screen.children().stream().filter(c -> c.visible && c.active && c.getMessage().getString().equals(label))
                .findFirst().orElseThrow(() -> new AssertionError(label));
        // Widget coordinates are in studio units, so the centre is scaled by studioScale before
        // the mouse moves there.
        float scale = screen.studioScale();
        w.client.mouseHandler.move((widget.getX() + widget.getWidth() / 2.0) * scale, (widget.getY() + widget.getHeight() / 2.0) * scale);
        // A press followed by a release of button 0 makes a full click.
        w.client.mouseHandler.press(0, 0, false);
        w.client.mouseHandler.release(0, 0);
    }

    @Test
    void studioDrawsSavesAsksAndCancels() throws Exception {
        try (var w = new TestWorld()) {
            w.client.tick();
            var screen = open(w);
            // The headings are indexed by the workspace's ordinal, so their order must follow the
            // enum.
            String[] headings = { "Make it yours", "PAINT TOOLS", "TRANSFORM", "Little hands, real items", "Auto key on" };
            for (var space : PlushEditorScreen.Workspace.values()) {
                click(w, screen, space.label);
                var g = w.client.drawScreen();
                assertSame(space, screen.workspace());
                assertTrue(g.allText().contains(headings[space.ordinal()]), space.label);
                // Each workspace must draw a preview picture that actually submitted geometry.
                assertTrue(g.guiRenderState.pictures.stream().anyMatch(p -> p.state() instanceof PlushPreviewState
                        && !p.submitted().submissions.isEmpty()), space.label);
            }
            click(w, screen, "Pose");
            click(w, screen, "Wave");
            click(w, screen, "Cancel");
            // The unsaved Wave pose makes Cancel ask for confirmation instead of closing.
            assertTrue(w.client.drawScreen().allText().contains("Discard your changes?"));
            click(w, screen, "Keep editing");

            // Moving the player from near the plush at (0, 0, 2) out to (40, 0, 40) makes the
            // server refuse the save; the screen stays open and shows the error.
            w.player.position = new Vec3(40, 0, 40);
            click(w, screen, "Save changes");
            assertTrue(w.client.drawScreen().allText().contains("Plush changed or editor expired."));
            w.player.position = new Vec3(0.5, 0, 0.5);
            // Back next to the plush, the same save is accepted and the screen closes.
            click(w, screen, "Save changes");
            assertNull(w.client.gui.screen());
            var saves = w.sent(PlushPackets.SaveSkin.TYPE);
            // The refused save was sent too, so two saves were sent in all.
            assertEquals(2, saves.size());
            assertEquals(RigPose.fromLegacy(PlushPose.WAVE), saves.get(1).rig());
            // The server's block entity now holds the saved rig.
            assertEquals(RigPose.fromLegacy(PlushPose.WAVE), w.plush().skin().rig());
            assertTrue(w.sent(PlushPackets.CancelEditor.TYPE).isEmpty());

            open(w);
            // With no unsaved changes, Escape closes the screen without asking.
            w.client.keyPress(GLFW.GLFW_KEY_ESCAPE, 0);
            assertNull(w.client.gui.screen());
            // Clearing the screen again must not send a second cancel, as the count of one below
            // shows.
            w.client.gui.setScreen(null);
            var cancels = w.sent(PlushPackets.CancelEditor.TYPE);
            assertEquals(1, cancels.size());
            // The cancel carries the token from the most recent OpenEditor.
            assertEquals(w.last(PlushPackets.OpenEditor.TYPE).token(), cancels.get(0).token());
        }
    }
}
