/*
 * Ordinals fix AnimationClip's track index and RigPose's stream write order, and RigPose maps
 * legacy parts to bones by constant name.
 */
package dev.teltanix.plushies.studio;

/** Independently posable plush parts. */
public enum Bone {
    ROOT("root", "Whole plush"), HEAD("head", "Head"), BODY("body", "Body"),
    LEFT_ARM("left_arm", "Left arm"), RIGHT_ARM("right_arm", "Right arm"),
    LEFT_LEG("left_leg", "Left leg"), RIGHT_LEG("right_leg", "Right leg");

    public final String key, label;

    Bone(String key, String label) {
        this.key = key;
        this.label = label;
    }
}
