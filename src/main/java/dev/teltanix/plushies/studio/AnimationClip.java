/*
 * Stores a named keyframe animation with its playback settings and applies it to a RigPose. The
 * constructor checks the settings and rejects keys past the duration or sharing a bone, channel
 * and tick. It then sorts the keys and splits them into one tick-ordered track per bone-channel
 * pair, which sample walks. Edits never mutate: settings, put, remove and move each build a fresh
 * clip through the same constructor, so every check runs again, and both codecs also finish in
 * that constructor.
 */
package dev.teltanix.plushies.studio;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

/** Immutable, validated keyframe animation data. */
public final class AnimationClip {
    /**
     * Upper bounds for the keys in a clip and for key ticks and clip duration, checked by the codecs
     * and again by the constructors.
     */
    public static final int MAX_KEYS = 256;
    public static final int MAX_TICKS = 1200;
    /**
     * Enabled but has no keys, so sampleWorld returns the base pose unchanged.
     */
    public static final AnimationClip NONE = new AnimationClip("Custom", true, true, 60, 1f, List.of());

    public enum Easing {
        LINEAR, SMOOTH, STEP;

        /**
         * STEP stays 0 until t reaches 1. SMOOTH follows 3t²−2t³, so 0.25 gives 0.15625 and 0.5
         * gives 0.5. LINEAR returns t unchanged.
         */
        public float apply(float t) {
            return this == STEP ? t >= 1f ? 1f : 0f : this == SMOOTH ? t * t * (3f - 2f * t) : t;
        }
    }

    /**
     * Bone, channel and tick locate a key, and easing shapes the blend from this key toward the
     * next key on its track.
     */
    public record Keyframe(Bone bone, Channel channel, int tick, Vector3 value, Easing easing) {
        public static final Codec<Keyframe> CODEC = StudioCodecs.checked(RecordCodecBuilder.create(i -> i.group(
                Codec.STRING.xmap(Bone::valueOf, Enum::name).fieldOf("bone").forGetter(Keyframe::bone),
                Codec.STRING.xmap(Channel::valueOf, Enum::name).fieldOf("channel").forGetter(Keyframe::channel),
                Codec.intRange(0, MAX_TICKS).fieldOf("tick").forGetter(Keyframe::tick),
                Vector3.CODEC.fieldOf("value").forGetter(Keyframe::value),
                Codec.STRING.xmap(Easing::valueOf, Enum::name).optionalFieldOf("easing", Easing.LINEAR)
                        .forGetter(Keyframe::easing)).apply(i, Keyframe::new)));

        public Keyframe {
            // Every instance, including those built by both decoders, passes through here, so a
            // value outside the channel's per-bone range or a tick outside 0 to MAX_TICKS cannot
            // be built.
            channel.validate(bone, value);
            if (tick < 0 || tick > MAX_TICKS)
                throw new IllegalArgumentException("Invalid key time.");
        }

        /**
         * Value and easing are ignored, so put and remove act on whatever key sits in the same
         * bone, channel and tick slot.
         */
        public boolean samePlace(Keyframe other) {
            return bone == other.bone && channel == other.channel && tick == other.tick;
        }
    }

    /**
     * Absent fields take the listed defaults, so an empty object decodes to a disabled, looping,
     * 60-tick clip named Custom with no keys.
     */
    public static final Codec<AnimationClip> CODEC = StudioCodecs.checked(RecordCodecBuilder.create(i -> i.group(
            Codec.string(1, 48).optionalFieldOf("name", "Custom").forGetter(AnimationClip::name),
            Codec.BOOL.optionalFieldOf("enabled", false).forGetter(AnimationClip::enabled),
            Codec.BOOL.optionalFieldOf("loop", true).forGetter(AnimationClip::loop),
            Codec.intRange(1, MAX_TICKS).optionalFieldOf("duration", 60).forGetter(AnimationClip::duration),
            Codec.floatRange(.1f, 4f).optionalFieldOf("speed", 1f).forGetter(AnimationClip::speed),
            Keyframe.CODEC.listOf(0, MAX_KEYS).optionalFieldOf("keys", List.of()).forGetter(AnimationClip::keys))
            .apply(i, AnimationClip::new)));

    /**
     * Fields travel in a fixed order with no tags, so encode and decode must change together.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, AnimationClip> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public AnimationClip decode(RegistryFriendlyByteBuf b) {
            String name = b.readUtf(48);
            boolean enabled = b.readBoolean(), loop = b.readBoolean();
            int duration = b.readVarInt();
            float speed = b.readFloat();
            int count = b.readVarInt();
            // The count is checked before the list is sized, so a corrupt count cannot request a
            // negative or oversized capacity.
            if (count < 0 || count > MAX_KEYS)
                throw new IllegalArgumentException("Too many animation keys.");
            List<Keyframe> keys = new ArrayList<>(count);
            for (int n = 0; n < count; n++)
                keys.add(new Keyframe(b.readEnum(Bone.class), b.readEnum(Channel.class), b.readVarInt(),
                        Vector3.read(b), b.readEnum(Easing.class)));
            return new AnimationClip(name, enabled, loop, duration, speed, keys);
        }

        @Override
        public void encode(RegistryFriendlyByteBuf b, AnimationClip clip) {
            b.writeUtf(clip.name, 48);
            b.writeBoolean(clip.enabled);
            b.writeBoolean(clip.loop);
            b.writeVarInt(clip.duration);
            b.writeFloat(clip.speed);
            b.writeVarInt(clip.keys.size());
            for (var k : clip.keys) {
                b.writeEnum(k.bone);
                b.writeEnum(k.channel);
                b.writeVarInt(k.tick);
                k.value.write(b);
                b.writeEnum(k.easing);
            }
        }
    };

    private final String name;
    private final boolean enabled, loop;
    private final int duration;
    private final float speed;
    private final List<Keyframe> keys;
    /**
     * One array per bone-channel pair, flattened by index. Seven bones times three channels gives
     * 21 slots, each empty or holding that pair's keys in tick order.
     */
    private final Keyframe[][] tracks = new Keyframe[Bone.values().length * Channel.values().length][];

    public AnimationClip(String name, boolean enabled, boolean loop, int duration, float speed, List<Keyframe> keys) {
        if (name.isBlank() || name.length() > 48 || duration < 1 || duration > MAX_TICKS
                || !Float.isFinite(speed) || speed < .1f || speed > 4f || keys.size() > MAX_KEYS)
            throw new IllegalArgumentException("Invalid animation settings.");
        this.name = name;
        this.enabled = enabled;
        this.loop = loop;
        this.duration = duration;
        this.speed = speed;
        var unique = new HashSet<String>();
        for (var k : keys)
            if (k.tick > duration || !unique.add(k.bone + "/" + k.channel + "/" + k.tick))
                throw new IllegalArgumentException("Animation keys must have unique track times within the duration.");
        // Sorting by tick, then bone, then channel leaves each filtered track below in tick order.
        // Stream.toList returns an unmodifiable list, and keys() hands out that list directly.
        this.keys = keys.stream()
                .sorted(Comparator.comparingInt(Keyframe::tick).thenComparing(Keyframe::bone)
                        .thenComparing(Keyframe::channel))
                .toList();
        for (var bone : Bone.values())
            for (var channel : Channel.values())
                tracks[index(bone, channel)] = this.keys.stream()
                        .filter(k -> k.bone == bone && k.channel == channel).toArray(Keyframe[]::new);
    }

    private static int index(Bone bone, Channel channel) {
        // Row-major layout: HEAD (ordinal 1) with ROTATION (ordinal 1) lands at 1 × 3 + 1 = 4.
        return bone.ordinal() * Channel.values().length + channel.ordinal();
    }

    public String name() {
        return name;
    }

    public boolean enabled() {
        return enabled;
    }

    public boolean loop() {
        return loop;
    }

    public int duration() {
        return duration;
    }

    public float speed() {
        return speed;
    }

    public List<Keyframe> keys() {
        return keys;
    }

    /**
     * The keys are kept, so shortening the duration below any key's tick throws.
     */
    public AnimationClip settings(String name, boolean enabled, boolean loop, int duration, float speed) {
        return new AnimationClip(name, enabled, loop, duration, speed, keys);
    }

    public AnimationClip put(Keyframe key) {
        // Any key in the same slot is dropped before adding, so put replaces it instead of failing
        // the duplicate check; a tick past the duration still throws.
        var next = new ArrayList<>(keys);
        next.removeIf(k -> k.samePlace(key));
        next.add(key);
        return new AnimationClip(name, enabled, loop, duration, speed, next);
    }

    public AnimationClip remove(Keyframe key) {
        return new AnimationClip(name, enabled, loop, duration, speed,
                keys.stream().filter(k -> !k.samePlace(key)).toList());
    }

    public AnimationClip move(Keyframe key, int tick) {
        // The old key is removed first. If a key already sits at the target tick, put replaces it.
        return remove(key)
                .put(new Keyframe(key.bone, key.channel, tick, key.value, key.easing));
    }

    public RigPose sampleWorld(RigPose base, double elapsedTicks) {
        if (!enabled || keys.isEmpty())
            return base;
        // Elapsed time is scaled by speed, and negatives are clamped to 0. With duration 60 and
        // speed 2, 35 elapsed ticks give 70, which wraps to 10 when looping and holds at 60
        // otherwise.
        double tick = Math.max(0d, elapsedTicks * speed);
        return sample(base, (float) (loop ? tick % duration : Math.min(duration, tick)));
    }

    /** Samples a real-valued playback time in ticks. */
    public RigPose sample(RigPose base, float tick) {
        if (!Float.isFinite(tick))
            throw new IllegalArgumentException("Invalid playback time.");
        var result = base;
        for (var bone : Bone.values())
            for (var channel : Channel.values()) {
                var track = tracks[index(bone, channel)];
                if (track.length == 0)
                    continue;
                // Before the first key the track holds its first value. Each pass either stops
                // inside a span or moves on to b, so after the last key the last value holds.
                var value = track[0].value;
                for (int n = 1; n < track.length; n++) {
                    var a = track[n - 1];
                    var b = track[n];
                    if (tick < a.tick)
                        break;
                    if (tick <= b.tick) {
                        // Ticks in a track are distinct and ascending, so the span is never zero.
                        // With keys at 10 and 20, tick 15 gives a fraction of 0.5, which a's
                        // easing then shapes.
                        float fraction = (tick - a.tick) / (b.tick - a.tick);
                        value = a.value.lerp(b.value, a.easing.apply(fraction));
                        break;
                    }
                    value = b.value;
                }
                result = result.with(bone, channel, value);
            }
        return result;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof AnimationClip c && enabled == c.enabled && loop == c.loop
                && duration == c.duration && speed == c.speed && name.equals(c.name) && keys.equals(c.keys);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, enabled, loop, duration, speed, keys);
    }
}
