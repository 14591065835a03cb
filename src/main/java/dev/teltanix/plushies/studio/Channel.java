/*
 * Names the transform channels and gives each its allowed range per bone: scale 0.1 to 4, rotation
 * −360 to 360, and position ±8 for ROOT or ±32 otherwise; validate enforces these bounds.
 */
package dev.teltanix.plushies.studio;

/** The three animatable values supported by a keyframe. */
public enum Channel {
    POSITION("Position", 'G'),
    ROTATION("Rotation", 'R'),
    SCALE("Scale", 'S');

    public final String label;
    public final char shortcut;

    Channel(String label, char shortcut) {
        this.label = label;
        this.shortcut = shortcut;
    }

    public float min(Bone bone) {
        return this == SCALE ? .1f : this == ROTATION ? -360f : bone == Bone.ROOT ? -8f : -32f;
    }

    public float max(Bone bone) {
        return this == SCALE ? 4f : this == ROTATION ? 360f : bone == Bone.ROOT ? 8f : 32f;
    }

    public void validate(Bone bone, Vector3 value) {
        value.requireRange(min(bone), max(bone));
    }
}
