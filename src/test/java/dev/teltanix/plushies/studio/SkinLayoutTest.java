/*
 * Checks SkinLayout's face table for classic and slim arms, and which side a pixel belongs to.
 */
package dev.teltanix.plushies.studio;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class SkinLayoutTest {
    @Test
    void armLayoutsDifferByWidth() {
        var classic = SkinLayout.faces(false).stream().filter(f -> f.bone() == Bone.RIGHT_ARM && !f.outer()).toList();
        var slim = SkinLayout.faces(true).stream().filter(f -> f.bone() == Bone.RIGHT_ARM && !f.outer()).toList();
        assertEquals(List.of(44, 48, 40, 44, 48, 52), classic.stream().map(SkinLayout.Face::x).toList());
        // A 3-wide slim arm shifts the faces after the first left by 1, then 2 (48→47, 52→51).
        assertEquals(List.of(44, 47, 40, 44, 47, 51), slim.stream().map(SkinLayout.Face::x).toList());
        assertEquals(3, slim.get(3).width());
        assertEquals("Front", SkinLayout.face(45, 21, false, true).side());
        assertEquals("Front", SkinLayout.face(47, 21, false, false).side());
        // At x 47 the classic 4-wide front (44–47) still covers the pixel, while the slim front
        // ends at 46, so the fourth argument turns 47 into the left side.
        assertEquals("Left", SkinLayout.face(47, 21, false, true).side());
    }
}
