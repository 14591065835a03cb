/*
 * Holds a bone's position, rotation and scale, and checks every construction against ranges of
 * ±32, ±360 and 0.1 to 4. Single channels can be read or replaced. It is serialized either through
 * a codec, where missing fields take identity values, or as nine raw floats in position, rotation,
 * scale order.
 */
package dev.teltanix.plushies.studio;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.network.RegistryFriendlyByteBuf;

public record Transform(
        Vector3 position,
        Vector3 rotation,
        Vector3 scale
) {
    public static final Transform IDENTITY = new Transform(Vector3.ZERO, Vector3.ZERO, Vector3.ONE);

    /**
     * An empty object decodes to IDENTITY, since each field falls back to its identity value.
     */
    public static final Codec<Transform> CODEC = StudioCodecs.checked(RecordCodecBuilder.create(i -> i.group(
            Vector3.CODEC.optionalFieldOf("position", Vector3.ZERO).forGetter(Transform::position),
            Vector3.CODEC.optionalFieldOf("rotation", Vector3.ZERO).forGetter(Transform::rotation),
            Vector3.CODEC.optionalFieldOf("scale", Vector3.ONE).forGetter(Transform::scale)
    ).apply(i, Transform::new)));

    /**
     * Runs for the codec, read and with alike, so a scale of 0.05 throws IllegalArgumentException
     * from any of them.
     */
    public Transform {
        position.requireRange(-32.0F, 32.0F);
        rotation.requireRange(-360.0F, 360.0F);
        scale.requireRange(0.1F, 4.0F);
    }

    public Vector3 value(Channel channel) {
        return switch (channel) {
            case POSITION -> position;
            case ROTATION -> rotation;
            case SCALE -> scale;
        };
    }

    public Transform with(Channel channel, Vector3 value) {
        // The result passes through the range checks again.
        return new Transform(
                channel == Channel.POSITION ? value : position,
                channel == Channel.ROTATION ? value : rotation,
                channel == Channel.SCALE ? value : scale
        );
    }

    public void write(RegistryFriendlyByteBuf buf) {
        position.write(buf);
        rotation.write(buf);
        scale.write(buf);
    }

    public static Transform read(RegistryFriendlyByteBuf buf) {
        // Arguments evaluate left to right, matching the order write uses.
        return new Transform(Vector3.read(buf), Vector3.read(buf), Vector3.read(buf));
    }
}
