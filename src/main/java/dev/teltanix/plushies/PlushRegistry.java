/*
 * Registers the plush's data component, block, block item, block entity type and creative tab when
 * the class is first initialized. Static fields initialize in textual order, so PLUSH exists
 * before the item and block entity type that refer to it. Calling initialize() from mod startup
 * loads the class, which runs every registration, and then adds the plain plush to the vanilla
 * functional blocks tab. The mod's own tab holds the plain item, named pose presets and one preset
 * that carries an animation clip.
 */
package dev.teltanix.plushies;

import dev.teltanix.plushies.studio.AnimationClip;
import dev.teltanix.plushies.studio.Bone;
import dev.teltanix.plushies.studio.Channel;
import dev.teltanix.plushies.studio.RigPose;
import dev.teltanix.plushies.studio.Vector3;

import java.util.List;

import net.fabricmc.fabric.api.creativetab.v1.CreativeModeTabEvents;
import net.fabricmc.fabric.api.creativetab.v1.FabricCreativeModeTab;
import net.fabricmc.fabric.api.object.builder.v1.block.entity.FabricBlockEntityTypeBuilder;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;

public final class PlushRegistry {
  /**
   * Persistent lets the skin save with item stacks; network synchronization sends it to clients
   * through its stream codec.
   */
  public static final DataComponentType<PlushSkin> SKIN =
      Registry.register(
          BuiltInRegistries.DATA_COMPONENT_TYPE,
          TeltanixPlushies.id("skin"),
          DataComponentType.<PlushSkin>builder()
              .persistent(PlushSkin.CODEC)
              .networkSynchronized(PlushSkin.STREAM_CODEC)
              .build());

  /**
   * The plush does not hide neighbouring block faces, and a piston breaks it instead of pushing
   * it.
   */
  public static final PlushBlock PLUSH =
      Registry.register(
          BuiltInRegistries.BLOCK,
          TeltanixPlushies.id("plush"),
          new PlushBlock(
              BlockBehaviour.Properties.of()
                  .setId(ResourceKey.create(Registries.BLOCK, TeltanixPlushies.id("plush")))
                  .mapColor(MapColor.COLOR_PURPLE)
                  .strength(0.5F)
                  .sound(SoundType.WOOL)
                  .noOcclusion()
                  .pushReaction(PushReaction.DESTROY)));

  public static final Item PLUSH_ITEM =
      Registry.register(
          BuiltInRegistries.ITEM,
          TeltanixPlushies.id("plush"),
          new BlockItem(
              PLUSH,
              new Item.Properties()
                  .setId(ResourceKey.create(Registries.ITEM, TeltanixPlushies.id("plush")))
                  .useBlockDescriptionPrefix()));

  public static final BlockEntityType<PlushBlockEntity> PLUSH_ENTITY =
      Registry.register(
          BuiltInRegistries.BLOCK_ENTITY_TYPE,
          TeltanixPlushies.id("plush"),
          FabricBlockEntityTypeBuilder.create(PlushBlockEntity::new, PLUSH).build());

  public static final CreativeModeTab CREATIVE_TAB =
      Registry.register(
          BuiltInRegistries.CREATIVE_MODE_TAB,
          TeltanixPlushies.id("plushies"),
          FabricCreativeModeTab.builder()
              .title(Component.literal("Plush Studio"))
              .icon(() -> new ItemStack(PLUSH_ITEM))
              .displayItems(
                  (parameters, output) -> {
                    output.accept(PLUSH_ITEM);
                    output.accept(preset("Standing plush", PlushPose.STANDING));
                    output.accept(preset("Waving plush", PlushPose.WAVE));
                    output.accept(preset("Hugging plush", PlushPose.HUG));
                    // Starts from the waving preset, then swaps in a rig converted from the WAVE
                    // pose and the wave clip; get(SKIN) is non-null because preset always sets it.
                    ItemStack animated = preset("Animated wave plush", PlushPose.WAVE);
                    animated.set(
                        SKIN,
                        animated
                            .get(SKIN)
                            .withStudio(RigPose.fromLegacy(PlushPose.WAVE), waveAnimation()));
                    output.accept(animated);
                  })
              .build());

  /**
   * Animates only the right arm's rotation: x stays at -150 while z goes 15, -25, 15 at keys 0, 20
   * and 40, so the clip ends where it starts.
   */
  public static AnimationClip waveAnimation() {
    return new AnimationClip(
        "Wave",
        true,
        true,
        40,
        1,
        List.of(
            new AnimationClip.Keyframe(
                Bone.RIGHT_ARM,
                Channel.ROTATION,
                0,
                new Vector3(-150, 0, 15),
                AnimationClip.Easing.SMOOTH),
            new AnimationClip.Keyframe(
                Bone.RIGHT_ARM,
                Channel.ROTATION,
                20,
                new Vector3(-150, 0, -25),
                AnimationClip.Easing.SMOOTH),
            new AnimationClip.Keyframe(
                Bone.RIGHT_ARM,
                Channel.ROTATION,
                40,
                new Vector3(-150, 0, 15),
                AnimationClip.Easing.SMOOTH)));
  }

  /**
   * Presets use no URL or hash, are not slim and use no built-in skin, so only the pose and the
   * display name differ.
   */
  private static ItemStack preset(String name, PlushPose pose) {
    ItemStack stack = new ItemStack(PLUSH_ITEM);
    stack.set(SKIN, new PlushSkin("", "", false, pose));
    stack.set(DataComponents.CUSTOM_NAME, Component.literal(name));
    return stack;
  }

  /**
   * Holds only static registrations, so it is never instantiated.
   */
  private PlushRegistry() {}

  public static void initialize() {
    // Adds the plain plush to the functional blocks tab as well as to the mod's own tab.
    CreativeModeTabEvents.modifyOutputEvent(CreativeModeTabs.FUNCTIONAL_BLOCKS)
        .register(entries -> entries.accept(PLUSH_ITEM));
  }
}
