/*
 * Checks AnimationClip's validation, world-time sampling, easing, key editing and equality. Each
 * case builds small clips of head-rotation keys and reads back the head's Z rotation sampled from
 * the seated rig.
 */
package dev.teltanix.plushies.studio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class AnimationClipTest {
    /**
     * The value turns only about Z, so headZ reads back the interpolated number directly.
     */
    private static AnimationClip.Keyframe key(int tick, float z, AnimationClip.Easing easing) {
        return new AnimationClip.Keyframe(Bone.HEAD, Channel.ROTATION, tick, new Vector3(0, 0, z), easing);
    }

    /**
     * Samples at a world time in ticks, starting from the seated rig.
     */
    private static float headZ(AnimationClip clip, double ticks) {
        return clip.sampleWorld(RigPose.SEATED, ticks).head().rotation().z();
    }

    @Test
    void refusesInvalidSettingsAndKeys() {
        var linear = AnimationClip.Easing.LINEAR;
        // Two keys for the same bone and channel at the same tick (10) are refused.
        assertThrows(IllegalArgumentException.class, () -> new AnimationClip("Clip", true, true, 60, 1f,
                List.of(key(10, 0, linear), key(10, 5, linear))));
        // A key at tick 30 lies past a clip length of 20.
        assertThrows(IllegalArgumentException.class, () -> new AnimationClip("Clip", true, true, 20, 1f,
                List.of(key(30, 0, linear))));
        assertThrows(IllegalArgumentException.class, () -> new AnimationClip("Clip", true, true, 60, 4.5f, List.of()));
        var many = new ArrayList<AnimationClip.Keyframe>();
        // Ticks 0 through MAX_KEYS make MAX_KEYS + 1 distinct keys, one more than the constant
        // allows.
        for (int tick = 0; tick <= AnimationClip.MAX_KEYS; tick++)
            many.add(key(tick, 0, linear));
        assertThrows(IllegalArgumentException.class, () -> new AnimationClip("Clip", true, true, 1200, 1f, many));
        var clip = new AnimationClip("Clip", true, true, 60, 1f, List.of(key(40, 0, linear)));
        // settings also refuses a new length (30) that would leave an existing key (tick 40)
        // outside the clip.
        assertThrows(IllegalArgumentException.class, () -> clip.settings("Clip", true, true, 30, 1f));
    }

    @Test
    void sampleWorldLoopsHoldsAndClamps() {
        var keys = List.of(key(0, 0, AnimationClip.Easing.LINEAR), key(60, 60, AnimationClip.Easing.LINEAR));
        var looping = new AnimationClip("Clip", true, true, 60, 1f, keys);
        // Looping with length 60, time 130 wraps to 10, and the linear ramp from 0 at tick 0 to 60
        // at tick 60 gives 10.
        assertEquals(10f, headZ(looping, 130), 1e-4);
        // A negative time reads as the first key's 0, not as a wrapped 45.
        assertEquals(0f, headZ(looping, -15), 1e-4);
        var once = new AnimationClip("Clip", true, false, 60, 1f, keys);
        // Without looping, a time past the end holds the last key's 60.
        assertEquals(60f, headZ(once, 130), 1e-4);
        var disabled = once.settings("Clip", false, false, 60, 1f);
        // With the second flag off, sampling hands back the base pose unchanged.
        assertEquals(RigPose.SEATED, disabled.sampleWorld(RigPose.SEATED, 30));
    }

    @Test
    void easingShapesTheSegment() {
        var step = new AnimationClip("Clip", true, false, 40, 1f,
                List.of(key(0, 0, AnimationClip.Easing.STEP), key(40, 40, AnimationClip.Easing.LINEAR)));
        // STEP holds the old value through tick 39 and jumps only at the next key.
        assertEquals(0f, headZ(step, 39), 1e-4);
        assertEquals(40f, headZ(step, 40), 1e-4);
        var smooth = new AnimationClip("Clip", true, false, 40, 1f,
                List.of(key(0, 0, AnimationClip.Easing.SMOOTH), key(40, 40, AnimationClip.Easing.LINEAR)));
        // At tick 10 of 40, t = 0.25 and SMOOTH gives 3t² − 2t³ = 0.15625, so the head is at 6.25.
        assertEquals(40f * 0.15625f, headZ(smooth, 10), 1e-4);
    }

    @Test
    void putMoveAndRemoveKeepOneKeyPerPlace() {
        var clip = new AnimationClip("Clip", true, true, 60, 1f, List.of(key(10, 1, AnimationClip.Easing.LINEAR)));
        // Putting a key at an occupied bone, channel and tick replaces the old key, easing
        // included.
        var replaced = clip.put(key(10, 7, AnimationClip.Easing.STEP));
        assertEquals(List.of(key(10, 7, AnimationClip.Easing.STEP)), replaced.keys());
        // Moving the tick-10 key onto tick 20 overwrites the key already there, so only the moved
        // value 7 with STEP is left.
        var moved = replaced.put(key(20, 2, AnimationClip.Easing.LINEAR)).move(replaced.keys().get(0), 20);
        assertEquals(List.of(key(20, 7, AnimationClip.Easing.STEP)), moved.keys());
        // Tick 61 lies past the length of 60.
        assertThrows(IllegalArgumentException.class, () -> moved.move(moved.keys().get(0), 61));
        // remove matches on place only: value 0 and LINEAR still remove the key holding 7 with
        // STEP.
        assertEquals(List.of(), moved.remove(key(20, 0, AnimationClip.Easing.LINEAR)).keys());
    }

    @Test
    void equalityIgnoresKeyOrder() {
        var a = key(5, 1, AnimationClip.Easing.LINEAR);
        // Same tick but a different bone and channel, so both keys stay.
        var b = new AnimationClip.Keyframe(Bone.BODY, Channel.SCALE, 5, Vector3.ONE, AnimationClip.Easing.LINEAR);
        var first = new AnimationClip("Clip", true, true, 60, 1f, List.of(a, b));
        var second = new AnimationClip("Clip", true, true, 60, 1f, List.of(b, a));
        // The same keys in a different order give equal clips with equal hash codes.
        assertEquals(first, second);
        assertEquals(first.hashCode(), second.hashCode());
    }
}
