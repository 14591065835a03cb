/*
 * Checks RigPose's conversion to and from the legacy PlushPose, and the limits that with applies
 * per bone and channel.
 */
package dev.teltanix.plushies.studio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import dev.teltanix.plushies.PlushPose;

import org.junit.jupiter.api.Test;

class RigPoseTest {
    @Test
    void legacyRoundsAndClampsAndFromLegacyKeepsSeatedRest() {
        var rig = RigPose.SEATED.with(Bone.HEAD, Channel.ROTATION, new Vector3(270.4f, -90.6f, 0.4f));
        // 270.4 is clamped to 180, −90.6 rounds to −91 and 0.4 rounds to 0.
        assertEquals(new PlushPose.Rotation(180, -91, 0), rig.legacy().head());
        var back = RigPose.fromLegacy(PlushPose.WAVE);
        // fromLegacy takes the arm rotation from WAVE and leaves scale at ONE.
        assertEquals(new Vector3(-155, 0, -20), back.rightArm().rotation());
        assertEquals(Vector3.ONE, back.rightArm().scale());
        assertEquals(PlushPose.WAVE, back.legacy());
    }

    @Test
    void rangesDependOnBoneAndChannel() {
        var root = RigPose.SEATED.root().with(Channel.POSITION, new Vector3(9, 0, 0));
        // Root position x 9 is refused both by the whole-bone with and by the per-channel with.
        assertThrows(IllegalArgumentException.class, () -> RigPose.SEATED.with(Bone.ROOT, root));
        assertThrows(IllegalArgumentException.class,
                () -> RigPose.SEATED.with(Bone.ROOT, Channel.POSITION, new Vector3(9, 0, 0)));
        // The head accepts a position x of 20, so position limits differ by bone.
        assertEquals(20f, RigPose.SEATED.with(Bone.HEAD, Channel.POSITION, new Vector3(20, 0, 0)).head().position().x());
        // A head scale of 5 is out of range.
        assertThrows(IllegalArgumentException.class,
                () -> RigPose.SEATED.with(Bone.HEAD, Channel.SCALE, new Vector3(5, 1, 1)));
    }
}
