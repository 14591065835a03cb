/*
 * Drives the plush studio editor with simulated mouse and keyboard input on a TestWorld, then
 * checks the draft rig, draft animation and preview state that the screen exposes. Small helpers
 * turn studio coordinates into window coordinates by multiplying by studioScale, find widgets by
 * their visible label, and type into a field after selecting its text with Ctrl+A. Each test opens
 * the editor and switches workspace by clicking a tab. Its steps run in a fixed order, and each
 * assertion relies on the state the earlier steps left behind. view draws a frame and takes the
 * preview state from it.
 */
package dev.teltanix.plushies.client;

import static dev.teltanix.plushies.client.PlushEditorScreenTest.open;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.teltanix.plushies.PlushPose;
import dev.teltanix.plushies.PlushRegistry;
import dev.teltanix.plushies.TestWorld;
import dev.teltanix.plushies.studio.AnimationClip;
import dev.teltanix.plushies.studio.Bone;
import dev.teltanix.plushies.studio.Channel;
import dev.teltanix.plushies.studio.RigPose;
import dev.teltanix.plushies.studio.Vector3;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;

import org.joml.Vector3f;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** J15 Pose, J17 Animate and J18 View and history, by mouse and keys on the open studio. */
class StudioPoseAnimateViewTest {
    /** The topmost shown widget with that label. */
    static AbstractWidget find(PlushEditorScreen s, String label) {
        // Widgets that are not visible are skipped, so controls of other workspaces never match.
        // If several shown widgets share a label, the one with the smallest Y wins. A missing
        // label fails the test with an AssertionError carrying that label.
        return s.children().stream().filter(c -> c.visible && c.getMessage().getString().equals(label))
                .min(Comparator.comparingInt(AbstractWidget::getY)).orElseThrow(() -> new AssertionError(label));
    }

    /** Moves to a point in the studio's own units, then presses and releases that button there. */
    static void at(TestWorld w, PlushEditorScreen s, double x, double y, int button) {
        // mouseHandler works in window pixels, so studio units are scaled first; at scale 2, the
        // studio point (100, 50) becomes (200, 100).
        w.client.mouseHandler.move(x * s.studioScale(), y * s.studioScale());
        w.client.mouseHandler.press(button, 0, false);
        w.client.mouseHandler.release(button, 0);
    }

    /**
     * Left-clicks the centre of the widget that find picks; dividing by 2.0 keeps a fractional
     * centre for odd sizes instead of truncating it.
     */
    static void click(TestWorld w, PlushEditorScreen s, String label) {
        var c = find(s, label);
        at(w, s, c.getX() + c.getWidth() / 2.0, c.getY() + c.getHeight() / 2.0, 0);
    }

    /** Clicks the field, selects all its text and types over it. */
    static EditBox type(TestWorld w, PlushEditorScreen s, String field, String text) {
        click(w, s, field);
        // Ctrl+A selects the current text, so the typed text replaces it rather than being added
        // to it.
        w.client.keyPress(GLFW.GLFW_KEY_A, GLFW.GLFW_MOD_CONTROL);
        w.client.type(text);
        // Looks the field up again after typing and casts it, so the label must belong to an
        // EditBox or the cast throws.
        return (EditBox) find(s, field);
    }

    /**
     * Reads the bone's rotation from the draft rig, the unsaved pose that the studio edits.
     */
    static Vector3 rotation(PlushEditorScreen s, Bone bone) { return s.draftRig().bone(bone).rotation(); }

    static PlushPreviewState view(TestWorld w) {
        // Draws a frame and returns the first picture state that is a PlushPreviewState; the test
        // fails if the frame has none.
        return w.client.drawScreen().guiRenderState.pictures.stream().map(p -> p.state())
                .filter(PlushPreviewState.class::isInstance).map(PlushPreviewState.class::cast).findFirst().orElseThrow();
    }

    @Test
    void poseWorkspace() throws Exception {
        try (var w = new TestWorld()) {
            var s = open(w);
            click(w, s, "Pose");
            // The screen is drawn once before boneScreenPoint is read, as every bone lookup in
            // these tests does.
            w.client.drawScreen();
            double[] arm = s.boneScreenPoint(Bone.RIGHT_ARM);
            // The click lands 40 studio units below the arm's point, and the assertion expects the
            // right arm to be selected, so selection does not need a hit on that exact point.
            at(w, s, arm[0], arm[1] + 40, 0);
            assertEquals(Bone.RIGHT_ARM, s.studio().bone);

            // 400 is outside the -360 to 360 range in the hint. Escape brings back the last valid
            // value, 40, and the hint goes away. The "+" step then adds 5, giving 45.
            var x = type(w, s, "X", "400");
            assertTrue(w.client.drawScreen().allText().contains("Enter -360 to 360. Esc restores the last valid value."));
            w.client.keyPress(GLFW.GLFW_KEY_ESCAPE, 0);
            assertEquals("40", x.getValue());
            assertFalse(w.client.drawScreen().allText().contains("Enter -360 to 360. Esc restores the last valid value."));
            click(w, s, "+");
            assertEquals(45, rotation(s, Bone.RIGHT_ARM).x());

            // R starts a keyboard rotation and X limits it to the X axis. Moving the cursor from
            // 40 units right of the arm to 40 units below it sweeps a quarter turn, so 45 + 90 =
            // 135 within 0.5. Escape cancels and restores 45.
            w.client.mouseHandler.move((arm[0] + 40) * s.studioScale(), arm[1] * s.studioScale());
            w.client.keyPress(GLFW.GLFW_KEY_R, 0);
            w.client.keyPress(GLFW.GLFW_KEY_X, 0);
            w.client.mouseHandler.move(arm[0] * s.studioScale(), (arm[1] + 40) * s.studioScale());
            assertEquals(135, rotation(s, Bone.RIGHT_ARM).x(), 0.5);
            w.client.keyPress(GLFW.GLFW_KEY_ESCAPE, 0);
            assertEquals(45, rotation(s, Bone.RIGHT_ARM).x());
            // A click elsewhere commits a keyboard transform, so later moves leave the next bone alone.
            w.client.keyPress(GLFW.GLFW_KEY_R, 0);
            w.client.keyPress(GLFW.GLFW_KEY_X, 0);
            click(w, s, "Head");
            w.client.mouseHandler.move(arm[0] * s.studioScale(), (arm[1] + 40) * s.studioScale());
            // The head stays at zero after the move, which shows that the Head click ended the
            // transform before the cursor moved.
            assertEquals(Vector3.ZERO, rotation(s, Bone.HEAD));

            click(w, s, "Hug");
            // The Hug preset replaces the whole draft rig with the legacy HUG pose converted by
            // fromLegacy.
            assertEquals(RigPose.fromLegacy(PlushPose.HUG), s.draftRig());
            click(w, s, "Head");
            type(w, s, "Head size", "1.5");
            // Head size sets all three scale axes, so 1.5 becomes (1.5, 1.5, 1.5).
            assertEquals(new Vector3(1.5F, 1.5F, 1.5F), s.draftRig().head().scale());
            click(w, s, "Scale");
            type(w, s, "X", "2");
            w.client.keyPress(GLFW.GLFW_KEY_ENTER, 0);
            // Entering 2 in the X scale field updates the Head size field to "2", so the per-axis
            // field and the uniform field stay in step.
            assertEquals("2", ((EditBox) find(s, "Head size")).getValue());
            click(w, s, "Reset selected bone");
            // Reset gives the head of RigPose.SEATED, not the head of the Hug preset applied
            // above.
            assertEquals(RigPose.SEATED.head(), s.draftRig().head());

            // Seen from the side, a clockwise drag turns the body clockwise: the head follows the cursor.
            click(w, s, "Side");
            click(w, s, "Body");
            w.client.drawScreen();
            // Both points are taken before the drag. Rotating from 40 units above the body to 40
            // units right of it must carry the head's screen X more than 10 units to the right.
            double[] body = s.boneScreenPoint(Bone.BODY), head = s.boneScreenPoint(Bone.HEAD);
            w.client.mouseHandler.move(body[0] * s.studioScale(), (body[1] - 40) * s.studioScale());
            w.client.keyPress(GLFW.GLFW_KEY_R, 0);
            w.client.keyPress(GLFW.GLFW_KEY_X, 0);
            w.client.mouseHandler.move((body[0] + 40) * s.studioScale(), body[1] * s.studioScale());
            w.client.drawScreen();
            assertTrue(s.boneScreenPoint(Bone.HEAD)[0] > head[0] + 10);
        }
    }

    @Test
    void animateWorkspace() throws Exception {
        try (var w = new TestWorld()) {
            var s = open(w);
            click(w, s, "Animate");
            click(w, s, "+ Key [I]");
            type(w, s, "Time (seconds)", "1");
            w.client.keyPress(GLFW.GLFW_KEY_ENTER, 0);
            w.client.keyPress(GLFW.GLFW_KEY_I, 0);
            assertEquals(List.of(0, 20), s.draftAnimation().keys().stream().map(AnimationClip.Keyframe::tick).toList());
            // The button is labelled with the current easing, and a click changes the key's easing
            // to SMOOTH.
            click(w, s, "Linear");
            assertEquals(AnimationClip.Easing.SMOOTH, s.studio().key().easing());
            click(w, s, "Play");
            // Playback follows wall-clock time: after a real 100 ms wait and a redraw, studio time
            // must be past tick 20.
            Thread.sleep(100);
            w.client.drawScreen();
            assertTrue(s.studio().time > 20);
            // A resize while playing keeps the button's Pause label.
            s.init(s.width, s.height);
            click(w, s, "Pause");

            click(w, s, "Clip settings");
            // 0.5 seconds is 10 ticks, which is shorter than the key at tick 20, so Done is
            // refused. 3.5 seconds is 70 ticks and is accepted.
            type(w, s, "Duration (seconds)", "0.5");
            click(w, s, "Done");
            assertTrue(w.client.drawScreen().allText().contains("Length must include every keyframe."));
            type(w, s, "Duration (seconds)", "3.5");
            type(w, s, "Playback speed", "0.125");
            click(w, s, "Done");
            assertEquals(70, s.draftAnimation().duration());
            // Done on untouched settings keeps a speed that the field shows rounded.
            click(w, s, "Clip settings");
            click(w, s, "Done");
            assertEquals(0.125F, s.draftAnimation().speed());

            click(w, s, "Clip settings");
            // The Wave clip button replaces the draft clip with the registry's wave animation.
            click(w, s, "Wave clip");
            assertEquals(PlushRegistry.waveAnimation(), s.draftAnimation());
            // The label shows the current state; clicking it turns the clip off but keeps its
            // keys.
            click(w, s, "Animation: On");
            var clip = s.draftAnimation();
            assertFalse(clip.enabled());
            assertEquals(PlushRegistry.waveAnimation().keys(), clip.keys());

            // At the key limit, I and a double click on the timeline report it instead of throwing.
            var keys = new ArrayList<AnimationClip.Keyframe>();
            // Fills the clip to MAX_KEYS keys. The bone cycles through the first seven Bone values
            // and the tick rises once every seven keys; for example, n = 9 gives bone index 2 at
            // tick 1. Each pair is distinct, and Bone needs at least seven values.
            for (int n = 0; n < AnimationClip.MAX_KEYS; n++)
                keys.add(new AnimationClip.Keyframe(Bone.values()[n % 7], Channel.ROTATION, n / 7, Vector3.ZERO,
                        AnimationClip.Easing.LINEAR));
            // Sets the full clip directly through the studio, without the UI, so that the next key
            // attempts hit the limit.
            s.studio().clip(new AnimationClip("Full", true, true, 60, 1, keys));
            type(w, s, "Time (seconds)", "2.5");
            w.client.keyPress(GLFW.GLFW_KEY_ENTER, 0);
            w.client.keyPress(GLFW.GLFW_KEY_I, 0);
            var timeline = find(s, "Animation keyframe timeline");
            // This press, 20 units in from the timeline's right end and 25 below its top, is the
            // timeline double click.
            w.client.mouseHandler.move((timeline.getRight() - 20) * s.studioScale(), (timeline.getY() + 25) * s.studioScale());
            w.client.mouseHandler.press(0, 0, true);
            w.client.mouseHandler.release(0, 0);
            // The key count is unchanged, so neither attempt added a key, and the message is shown
            // instead.
            assertEquals(keys.size(), s.draftAnimation().keys().size());
            assertTrue(w.client.drawScreen().allText().contains("Invalid animation settings."));
            // Puts back the disabled wave clip, and saving must store exactly that clip on the
            // plush.
            s.studio().clip(clip);
            click(w, s, "Save changes");
            assertEquals(clip, w.plush().skin().animation());
        }
    }

    @Test
    void viewAndHistory() throws Exception {
        try (var w = new TestWorld()) {
            var s = open(w);
            click(w, s, "Pose");
            var start = view(w);
            // A right-button drag that starts at the ground point and moves by (30, 20) must orbit
            // the camera.
            double[] ground = s.groundScreenPoint();
            w.client.mouseHandler.move(ground[0] * s.studioScale(), ground[1] * s.studioScale());
            w.client.mouseHandler.press(1, 0, false);
            w.client.mouseHandler.move((ground[0] + 30) * s.studioScale(), (ground[1] + 20) * s.studioScale());
            w.client.mouseHandler.release(1, 0);
            var orbited = view(w);
            assertNotEquals(start.camera(), orbited.camera());
            // Scrolling by 2 must enlarge the preview scale by more than a factor of 1.2.
            w.client.mouseHandler.scroll(0, 2);
            var zoomed = view(w);
            assertTrue(zoomed.scale() > orbited.scale() * 1.2F);
            String[] sides = { "Front", "Side", "Top" };
            // The expected images of +Z under each view's camera: Front gives +Z, Side gives +X
            // and Top gives -Y, each within 1e-3.
            Vector3f[] looks = { new Vector3f(0, 0, 1), new Vector3f(1, 0, 0), new Vector3f(0, -1, 0) };
            for (int i = 0; i < 3; i++) {
                click(w, s, sides[i]);
                assertTrue(view(w).camera().transformDirection(new Vector3f(0, 0, 1)).distance(looks[i]) < 1e-3F, sides[i]);
            }
            // Frame must bring the scale back below the zoomed scale.
            click(w, s, "Frame [F]");
            assertTrue(view(w).scale() < zoomed.scale());

            // No bone is clicked here, yet "+" moves the head's X by 5, so the head is the
            // selected bone when Pose opens.
            click(w, s, "+");
            assertEquals(5, rotation(s, Bone.HEAD).x());
            // Ctrl+Z undoes the step back to 0, and Ctrl+Shift+Z redoes it to 5.
            w.client.keyPress(GLFW.GLFW_KEY_Z, GLFW.GLFW_MOD_CONTROL);
            assertEquals(0, rotation(s, Bone.HEAD).x());
            w.client.keyPress(GLFW.GLFW_KEY_Z, GLFW.GLFW_MOD_CONTROL | GLFW.GLFW_MOD_SHIFT);
            assertEquals(5, rotation(s, Bone.HEAD).x());
            // A typed value clears the redo branch, and the Redo button follows.
            w.client.keyPress(GLFW.GLFW_KEY_Z, GLFW.GLFW_MOD_CONTROL);
            type(w, s, "X", "10");
            w.client.keyPress(GLFW.GLFW_KEY_ENTER, 0);
            assertFalse(find(s, "Redo").active);
        }
    }
}
