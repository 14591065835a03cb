/*
 * An immutable three-float vector for positions, rotations and scales. Every instance must have
 * finite parts, and callers narrow the range with requireRange. It can read or replace an axis by
 * index, interpolate linearly, and serialize through a codec bounded to ±360 per part or as three
 * raw floats.
 */
package dev.teltanix.plushies.studio;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.network.RegistryFriendlyByteBuf;

public record Vector3(
        float x,
        float y,
        float z
) {
    public static final Vector3 ZERO = new Vector3(0.0F, 0.0F, 0.0F);
    public static final Vector3 ONE = new Vector3(1.0F, 1.0F, 1.0F);

    /**
     * ±360 covers the widest range Transform allows; its narrower per-channel limits are checked
     * when it is built.
     */
    private static final Codec<Float> NUMBER = Codec.floatRange(-360.0F, 360.0F);

    public static final Codec<Vector3> CODEC = StudioCodecs.checked(RecordCodecBuilder.create(i -> i.group(
            NUMBER.fieldOf("x").forGetter(Vector3::x),
            NUMBER.fieldOf("y").forGetter(Vector3::y),
            NUMBER.fieldOf("z").forGetter(Vector3::z)
    ).apply(i, Vector3::new)));

    public Vector3 {
        // Rejects NaN and infinities, including those read raw from a buffer.
        if (!Float.isFinite(x) || !Float.isFinite(y) || !Float.isFinite(z)) {
            throw new IllegalArgumentException("Coordinates must be finite.");
        }
    }

    public float axis(int index) {
        // Any index other than 0 or 1 yields z, so index 5 reads z.
        return index == 0 ? x : index == 1 ? y : z;
    }

    public Vector3 with(int index, float value) {
        // An index outside 0 to 2 replaces nothing and returns an equal vector.
        return new Vector3(index == 0 ? value : x, index == 1 ? value : y, index == 2 ? value : z);
    }

    public Vector3 lerp(Vector3 next, float t) {
        // t is not clamped: x going from 2 to 6 gives 4 at t=0.5 and 10 at t=2.
        return new Vector3(x + (next.x - x) * t, y + (next.y - y) * t, z + (next.z - z) * t);
    }

    public void requireRange(float min, float max) {
        // Bounds are inclusive, so a value equal to min or max passes.
        if (x < min || x > max || y < min || y > max || z < min || z > max) {
            throw new IllegalArgumentException("Coordinates must be between " + min + " and " + max + ".");
        }
    }

    public void write(RegistryFriendlyByteBuf buf) {
        buf.writeFloat(x);
        buf.writeFloat(y);
        buf.writeFloat(z);
    }

    public static Vector3 read(RegistryFriendlyByteBuf buf) {
        return new Vector3(buf.readFloat(), buf.readFloat(), buf.readFloat());
    }
}
