/*
 * Holds one Transform per Bone and converts to and from the older PlushPose rotation-only format.
 * The stream codec reads fields positionally in constructor order and writes them by looping over
 * Bone.values(), so the two orders must stay aligned. with(bone, channel, value) checks the value
 * against the channel's range before replacing one transform; fromLegacy and AnimationClip.sample
 * build poses through it. In JSON, missing bones default to identity, except the legs, which
 * default to the seated leg rotation.
 */
package dev.teltanix.plushies.studio;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.teltanix.plushies.PlushPose;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

/** All independent bone transforms. */
public record RigPose(Transform root, Transform head, Transform body, Transform leftArm,
        Transform rightArm, Transform leftLeg, Transform rightLeg) {
    /**
     * Both legs are rotated −90 degrees about X. SEATED and the codec's leg defaults both use this
     * transform.
     */
    private static final Transform LEG = Transform.IDENTITY.with(Channel.ROTATION, new Vector3(-90f, 0f, 0f));
    public static final RigPose SEATED = new RigPose(Transform.IDENTITY, Transform.IDENTITY,
            Transform.IDENTITY, Transform.IDENTITY, Transform.IDENTITY, LEG, LEG);

    public static final Codec<RigPose> CODEC = StudioCodecs.checked(RecordCodecBuilder.create(i -> i.group(
            Transform.CODEC.optionalFieldOf("root", Transform.IDENTITY).forGetter(RigPose::root),
            Transform.CODEC.optionalFieldOf("head", Transform.IDENTITY).forGetter(RigPose::head),
            Transform.CODEC.optionalFieldOf("body", Transform.IDENTITY).forGetter(RigPose::body),
            Transform.CODEC.optionalFieldOf("left_arm", Transform.IDENTITY).forGetter(RigPose::leftArm),
            Transform.CODEC.optionalFieldOf("right_arm", Transform.IDENTITY).forGetter(RigPose::rightArm),
            Transform.CODEC.optionalFieldOf("left_leg", LEG).forGetter(RigPose::leftLeg),
            Transform.CODEC.optionalFieldOf("right_leg", LEG).forGetter(RigPose::rightLeg)).apply(i, RigPose::new)));

    public static final StreamCodec<RegistryFriendlyByteBuf, RigPose> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public RigPose decode(RegistryFriendlyByteBuf b) {
            return new RigPose(Transform.read(b), Transform.read(b), Transform.read(b), Transform.read(b),
                    Transform.read(b), Transform.read(b), Transform.read(b));
        }

        @Override
        public void encode(RegistryFriendlyByteBuf b, RigPose pose) {
            for (var bone : Bone.values())
                pose.bone(bone).write(b);
        }
    };

    public RigPose {
        // Only the root position is bounded here, to ±8, which is the same limit Channel gives
        // POSITION on ROOT.
        root.position().requireRange(-8f, 8f);
    }

    public Transform bone(Bone bone) {
        return switch (bone) {
            case ROOT -> root;
            case HEAD -> head;
            case BODY -> body;
            case LEFT_ARM -> leftArm;
            case RIGHT_ARM -> rightArm;
            case LEFT_LEG -> leftLeg;
            case RIGHT_LEG -> rightLeg;
        };
    }

    public RigPose with(Bone bone, Transform t) {
        // Rebuilds the record with one field swapped, so the root position check runs again.
        return new RigPose(bone == Bone.ROOT ? t : root, bone == Bone.HEAD ? t : head,
                bone == Bone.BODY ? t : body, bone == Bone.LEFT_ARM ? t : leftArm,
                bone == Bone.RIGHT_ARM ? t : rightArm, bone == Bone.LEFT_LEG ? t : leftLeg,
                bone == Bone.RIGHT_LEG ? t : rightLeg);
    }

    public RigPose with(Bone bone, Channel channel, Vector3 value) {
        channel.validate(bone, value);
        return with(bone, bone(bone).with(channel, value));
    }

    public static RigPose fromLegacy(PlushPose pose) {
        // Starting from SEATED means any bone with no matching part keeps its seated transform.
        // Each part's name must be a Bone constant name, or valueOf throws.
        var result = SEATED;
        for (var part : PlushPose.Part.values()) {
            var r = pose.rotation(part);
            result = result.with(Bone.valueOf(part.name()), Channel.ROTATION,
                    new Vector3(r.x(), r.y(), r.z()));
        }
        return result;
    }

    /**
     * Only rotations carry over; position and scale are dropped.
     */
    public PlushPose legacy() {
        var result = PlushPose.SEATED;
        for (var part : PlushPose.Part.values()) {
            var r = bone(Bone.valueOf(part.name())).rotation();
            result = result.with(part, new PlushPose.Rotation(
                    legacyAngle(r.x()), legacyAngle(r.y()), legacyAngle(r.z())));
        }
        return result;
    }

    private static int legacyAngle(float angle) {
        // Rounds, then clamps to ±180: 270.4 becomes 270 and then 180, while −90.6 becomes −91.
        return Math.max(-180, Math.min(180, Math.round(angle)));
    }
}
