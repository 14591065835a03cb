/*
 * Describes what a plush looks like: its skin source (a URL and hash, or a built-in index), a slim
 * flag, a legacy pose, a rig pose and an animation clip. The shorter constructors fill in defaults
 * and pass down to the full one; along the way the rig is derived from the pose and no animation
 * is set. The compact constructor normalizes every instance, whether built in code or decoded,
 * since both codecs call it. The disk codec accepts missing fields, while the stream codec writes
 * every field in a fixed order.
 */
package dev.teltanix.plushies;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.teltanix.plushies.skin.BuiltinSkins;
import dev.teltanix.plushies.skin.SkinImage;
import dev.teltanix.plushies.studio.AnimationClip;
import dev.teltanix.plushies.studio.RigPose;

import java.util.Optional;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public record PlushSkin(
    String url,
    String hash,
    boolean slim,
    PlushPose pose,
    int builtinSkin,
    RigPose rig,
    AnimationClip animation) {
  /**
   * Seated pose with no URL, no hash and no built-in skin.
   */
  public static final PlushSkin EMPTY = new PlushSkin("", "", false);

  public PlushSkin(String url, String hash, boolean slim) {
    this(url, hash, slim, PlushPose.SEATED);
  }

  public PlushSkin(String url, String hash, boolean slim, PlushPose pose) {
    this(url, hash, slim, pose, -1);
  }

  public PlushSkin(String url, String hash, boolean slim, PlushPose pose, int builtinSkin) {
    this(url, hash, slim, pose, builtinSkin, RigPose.fromLegacy(pose), AnimationClip.NONE);
  }

  public PlushSkin withStudio(RigPose rig, AnimationClip animation) {
    // Rebuilds the legacy pose from the new rig instead of keeping the old one.
    return new PlushSkin(url, hash, slim, rig.legacy(), builtinSkin, rig, animation);
  }

  public PlushSkin {
    // -1 means no built-in skin; any other index goes through BuiltinSkins.check.
    if (builtinSkin != -1) BuiltinSkins.check(builtinSkin);
    // A non-empty hash that fails SkinImage.validHash is cleared rather than rejected.
    if (!hash.isEmpty() && !SkinImage.validHash(hash)) hash = "";
    if (builtinSkin != -1) hash = ""; // built-in skins carry no texture hash
  }

  public static final Codec<PlushSkin> CODEC =
      RecordCodecBuilder.create(
          instance ->
              instance
                  .group(
                      Codec.string(0, 2048).optionalFieldOf("url", "").forGetter(PlushSkin::url),
                      Codec.string(0, 64).optionalFieldOf("hash", "").forGetter(PlushSkin::hash),
                      Codec.BOOL.optionalFieldOf("slim", false).forGetter(PlushSkin::slim),
                      PlushPose.CODEC.optionalFieldOf("pose", PlushPose.SEATED).forGetter(PlushSkin::pose),
                      Codec.intRange(-1, 17).optionalFieldOf("builtin_skin", -1).forGetter(PlushSkin::builtinSkin),
                      RigPose.CODEC.optionalFieldOf("rig").forGetter(skin -> Optional.of(skin.rig())),
                      AnimationClip.CODEC.optionalFieldOf("animation", AnimationClip.NONE).forGetter(PlushSkin::animation))
                  .apply(
                      instance,
                      (url, hash, slim, pose, builtin, rig, animation) ->
                          new PlushSkin(
                              url,
                              hash,
                              slim,
                              pose,
                              builtin,
                              rig.orElseGet(() -> RigPose.fromLegacy(pose)),
                              animation)));

  public static final StreamCodec<RegistryFriendlyByteBuf, PlushSkin> STREAM_CODEC =
      new StreamCodec<>() {
        @Override
        public PlushSkin decode(RegistryFriendlyByteBuf buffer) {
          // Reads fields in the same order encode writes them, with the same string limits that
          // the disk codec enforces.
          return new PlushSkin(
              buffer.readUtf(2048),
              buffer.readUtf(64),
              buffer.readBoolean(),
              PlushPose.STREAM_CODEC.decode(buffer),
              buffer.readByte(),
              RigPose.STREAM_CODEC.decode(buffer),
              AnimationClip.STREAM_CODEC.decode(buffer));
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buffer, PlushSkin skin) {
          buffer.writeUtf(skin.url, 2048);
          buffer.writeUtf(skin.hash, 64);
          buffer.writeBoolean(skin.slim);
          PlushPose.STREAM_CODEC.encode(buffer, skin.pose);
          // Written as a signed byte, which readByte restores, so -1 survives the round trip.
          buffer.writeByte(skin.builtinSkin);
          RigPose.STREAM_CODEC.encode(buffer, skin.rig);
          AnimationClip.STREAM_CODEC.encode(buffer, skin.animation);
        }
      };
}
