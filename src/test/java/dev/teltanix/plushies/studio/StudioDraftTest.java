/*
 * Checks StudioDraft's undo transactions and how it keys the pose shown on screen.
 */
package dev.teltanix.plushies.studio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class StudioDraftTest {
    private static Vector3 rotation(float x) {
        return new Vector3(x, 0, 0);
    }

    @Test
    void transactionIsOneStepAndCancelRestoresIt() {
        var draft = new StudioDraft(RigPose.SEATED, AnimationClip.NONE);
        draft.begin();
        draft.value(rotation(10));
        draft.value(rotation(20));
        // Both value calls between begin and end form one step: a single undo returns to SEATED
        // with nothing left to undo.
        draft.end();
        assertEquals(20f, draft.document().rig().head().rotation().x());
        draft.undo();
        assertEquals(RigPose.SEATED, draft.document().rig());
        assertFalse(draft.canUndo());
        draft.redo();
        draft.begin();
        draft.value(rotation(30));
        // cancel drops the in-transaction 30 and keeps 20.
        draft.cancel();
        assertEquals(20f, draft.document().rig().head().rotation().x());
        draft.undo();
        // A value set outside a transaction after an undo clears redo and adds an undo step.
        draft.value(rotation(5));
        assertFalse(draft.canRedo());
        assertTrue(draft.canUndo());
    }

    @Test
    void addKeyKeysWhatIsOnScreenAtTheRoundedTick() {
        var draft = new StudioDraft(RigPose.SEATED.with(Bone.HEAD, Channel.ROTATION, rotation(12)), AnimationClip.NONE);
        draft.time = 10.4f;
        // Time 10.4 rounds to tick 10, and keying turns animate on.
        draft.addKey();
        assertTrue(draft.animate);
        var key = draft.key();
        assertEquals(10, key.tick());
        assertEquals(rotation(12), key.value());
        draft.time = 30f;
        // With animate on, setting a value at time 30 wrote a key at tick 30.
        draft.value(rotation(40));
        draft.time = 20f;
        draft.addKey();
        assertEquals(List.of(10, 20, 30), draft.document().clip().keys().stream().map(AnimationClip.Keyframe::tick).toList());
        // Tick 20 is halfway between 12 at tick 10 and 40 at tick 30, so the new key holds 26.
        assertEquals(26f, draft.key().value().x(), 1e-4);
    }
}
