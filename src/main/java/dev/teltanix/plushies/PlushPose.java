/*
 * Holds an immutable six-limb pose for a plush, with each limb's rotation stored as whole-degree
 * angles on three axes. Presets start from SEATED and replace single limbs with with(Part,
 * Rotation), which returns a new pose. Rotations are range-checked on construction, so every
 * decoded pose stays within -180 to 180. The disk codec fills absent limbs with seated defaults,
 * while the stream codec writes all six limbs as shorts in Part order.
 */
package dev.teltanix.plushies;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public record PlushPose(
    Rotation head,
    Rotation body,
    Rotation leftArm,
    Rotation rightArm,
    Rotation leftLeg,
    Rotation rightLeg) {
  public static final Rotation ZERO = new Rotation(0, 0, 0);
  /**
   * -90 degrees on x gives the legs their seated angle.
   */
  public static final Rotation SEATED_LEG = new Rotation(-90, 0, 0);
  public static final PlushPose SEATED =
      new PlushPose(ZERO, ZERO, ZERO, ZERO, SEATED_LEG, SEATED_LEG);
  public static final PlushPose STANDING = new PlushPose(ZERO, ZERO, ZERO, ZERO, ZERO, ZERO);
  /**
   * Raises the right arm to -155 degrees with a slight roll, and turns and tilts the head.
   */
  public static final PlushPose WAVE =
      SEATED
          .with(Part.RIGHT_ARM, new Rotation(-155, 0, -20))
          .with(Part.HEAD, new Rotation(0, -12, 8));
  /**
   * Both arms go forward to -85 and turn inward by 30 degrees in opposite directions on y.
   */
  public static final PlushPose HUG =
      SEATED
          .with(Part.LEFT_ARM, new Rotation(-85, -30, 0))
          .with(Part.RIGHT_ARM, new Rotation(-85, 30, 0));

  /** Named limbs of a pose, each with its serialized key. */
  public enum Part {
    HEAD("head"),
    BODY("body"),
    LEFT_ARM("left_arm"),
    RIGHT_ARM("right_arm"),
    LEFT_LEG("left_leg"),
    RIGHT_LEG("right_leg");

    public final String key;

    Part(String key) {
      this.key = key;
    }
  }

  /** Joint angles in whole degrees, each between -180 and 180. */
  public record Rotation(int x, int y, int z) {
    /**
     * Decoding rejects out-of-range angles with a codec error before the constructor's exception
     * can be reached.
     */
    private static final Codec<Integer> ANGLE = Codec.intRange(-180, 180);
    public static final Codec<Rotation> CODEC =
        RecordCodecBuilder.create(
            instance ->
                instance
                    .group(
                        ANGLE.fieldOf("x").forGetter(Rotation::x),
                        ANGLE.fieldOf("y").forGetter(Rotation::y),
                        ANGLE.fieldOf("z").forGetter(Rotation::z))
                    .apply(instance, Rotation::new));

    public Rotation {
      // Values such as 181 or -200 throw, so every Rotation that exists is within bounds.
      if (x < -180 || x > 180 || y < -180 || y > 180 || z < -180 || z > 180) {
        throw new IllegalArgumentException("Joint angles must be between -180 and 180 degrees.");
      }
    }

    public int angle(int axis) {
      // Axis 0 is x, 1 is y and any other value is z, so axis 5 returns z.
      return axis == 0 ? x : axis == 1 ? y : z;
    }

    public Rotation with(int axis, int value) {
      // An axis outside 0 to 2 changes nothing and yields an equal copy; for example, (10, 20,
      // 30).with(1, 0) gives (10, 0, 30).
      return new Rotation(axis == 0 ? value : x, axis == 1 ? value : y, axis == 2 ? value : z);
    }
  }

  public Rotation rotation(Part part) {
    return switch (part) {
      case HEAD -> head;
      case BODY -> body;
      case LEFT_ARM -> leftArm;
      case RIGHT_ARM -> rightArm;
      case LEFT_LEG -> leftLeg;
      case RIGHT_LEG -> rightLeg;
    };
  }

  public PlushPose with(Part part, Rotation rotation) {
    // Only the matching limb is replaced; the other five keep their rotations.
    return new PlushPose(
        part == Part.HEAD ? rotation : head,
        part == Part.BODY ? rotation : body,
        part == Part.LEFT_ARM ? rotation : leftArm,
        part == Part.RIGHT_ARM ? rotation : rightArm,
        part == Part.LEFT_LEG ? rotation : leftLeg,
        part == Part.RIGHT_LEG ? rotation : rightLeg);
  }

  public static final Codec<PlushPose> CODEC =
      RecordCodecBuilder.create(
          instance ->
              instance
                  .group(
                      Rotation.CODEC.optionalFieldOf("head", ZERO).forGetter(PlushPose::head),
                      Rotation.CODEC.optionalFieldOf("body", ZERO).forGetter(PlushPose::body),
                      Rotation.CODEC.optionalFieldOf("left_arm", ZERO).forGetter(PlushPose::leftArm),
                      Rotation.CODEC.optionalFieldOf("right_arm", ZERO).forGetter(PlushPose::rightArm),
                      Rotation.CODEC.optionalFieldOf("left_leg", SEATED_LEG).forGetter(PlushPose::leftLeg),
                      Rotation.CODEC.optionalFieldOf("right_leg", SEATED_LEG).forGetter(PlushPose::rightLeg))
                  .apply(instance, PlushPose::new));

  public static final StreamCodec<RegistryFriendlyByteBuf, PlushPose> STREAM_CODEC =
      new StreamCodec<>() {
        @Override
        public PlushPose decode(RegistryFriendlyByteBuf buffer) {
          return new PlushPose(
              read(buffer), read(buffer), read(buffer),
              read(buffer), read(buffer), read(buffer));
        }

        private Rotation read(RegistryFriendlyByteBuf buffer) {
          // An out-of-range short makes the Rotation constructor throw while decoding.
          return new Rotation(buffer.readShort(), buffer.readShort(), buffer.readShort());
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buffer, PlushPose pose) {
          // Part order matches the record component order that decode reads back, so reordering
          // the enum would mix up limbs on the wire; six limbs of three shorts make 36 bytes.
          for (Part part : Part.values()) {
            Rotation r = pose.rotation(part);
            buffer.writeShort(r.x);
            buffer.writeShort(r.y);
            buffer.writeShort(r.z);
          }
        }
      };
}
