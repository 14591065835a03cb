/*
 * Stores a placed plush's skin and its two held items, and keeps them in step across saved data,
 * client updates and the item the block drops or is placed from. setStudio is the one mutator. It
 * copies the hands, restarts the animation clock and marks the block entity dirty. On the server
 * it also sends an update that clients read through getUpdatePacket and getUpdateTag. Moving data
 * from block to item and back uses the implicit component hooks, which carry skin and hands as
 * item components.
 */
package dev.teltanix.plushies;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponentGetter;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public final class PlushBlockEntity extends BlockEntity {
  private PlushSkin skin = PlushSkin.EMPTY;
  /**
   * Incremented on every setStudio call and held only in memory; saveAdditional does not write it.
   */
  private int revision;
  /**
   * Slot 0 is the left hand and slot 1 the right; the list always has two entries, with
   * ItemStack.EMPTY for an empty hand.
   */
  private final NonNullList<ItemStack> hands = NonNullList.withSize(2, ItemStack.EMPTY);
  /**
   * Game time at which the current setup was applied, or 0 when it was applied without a level.
   */
  private long animationStartTick;

  public PlushBlockEntity(BlockPos position, BlockState state) {
    super(PlushRegistry.PLUSH_ENTITY, position, state);
  }

  public PlushSkin skin() {
    return skin;
  }

  public int revision() {
    return revision;
  }

  public ItemStack leftItem() {
    // Returns a copy so callers cannot change the stored stack without going through setStudio.
    return hands.get(0).copy();
  }

  public ItemStack rightItem() {
    return hands.get(1).copy();
  }

  public ItemContainerContents contents() {
    return ItemContainerContents.fromItems(hands);
  }

  public long animationStartTick() {
    return animationStartTick;
  }

  public void setSkin(PlushSkin skin) {
    // Keeps the current hands; they are copied here and copied again inside setStudio.
    setStudio(skin, leftItem(), rightItem());
  }

  public void setStudio(PlushSkin skin, ItemStack leftHand, ItemStack rightHand) {
    this.skin = skin;
    hands.set(0, leftHand.copy());
    hands.set(1, rightHand.copy());
    // Restarts the animation from now, so a new setup does not begin partway through.
    animationStartTick = level == null ? 0L : level.getGameTime();
    revision++;
    setChanged();
    if (level != null && !level.isClientSide()) {
      // Flag 2 sends the change to clients, which then receive the data built by getUpdatePacket.
      level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 2);
    }
  }

  @Override
  protected void saveAdditional(ValueOutput output) {
    super.saveAdditional(output);
    output.store("skin", PlushSkin.CODEC, skin);
    output.store("hands", ItemContainerContents.CODEC, contents());
    output.putLong("animation_start", animationStartTick);
  }

  @Override
  protected void loadAdditional(ValueInput input) {
    super.loadAdditional(input);
    // Missing keys fall back to the empty skin, empty hands and a start tick of 0, so partial data
    // still loads.
    skin = input.read("skin", PlushSkin.CODEC).orElse(PlushSkin.EMPTY);
    input
        .read("hands", ItemContainerContents.CODEC)
        .orElse(ItemContainerContents.EMPTY)
        .copyInto(hands);
    animationStartTick = input.getLongOr("animation_start", 0L);
  }

  @Override
  public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
    // Clients receive the same fields that are saved: skin, hands and animation start.
    return saveWithoutMetadata(registries);
  }

  @Override
  public ClientboundBlockEntityDataPacket getUpdatePacket() {
    return ClientboundBlockEntityDataPacket.create(this);
  }

  @Override
  protected void collectImplicitComponents(DataComponentMap.Builder components) {
    super.collectImplicitComponents(components);
    // Lets the dropped item carry the skin and hands, so placing it again restores them.
    components.set(PlushRegistry.SKIN, skin);
    components.set(DataComponents.CONTAINER, contents());
  }

  @Override
  protected void applyImplicitComponents(DataComponentGetter components) {
    super.applyImplicitComponents(components);
    skin = components.getOrDefault(PlushRegistry.SKIN, PlushSkin.EMPTY);
    components.getOrDefault(DataComponents.CONTAINER, ItemContainerContents.EMPTY).copyInto(hands);
    // The item does not carry the start tick, so the animation restarts at placement.
    animationStartTick = level == null ? 0L : level.getGameTime();
  }

  @Override
  public void removeComponentsFromTag(ValueOutput output) {
    super.removeComponentsFromTag(output);
    // The skin and hands already travel as item components (see collectImplicitComponents), so
    // they are removed from the item's stored tag to avoid a second copy. The animation start is
    // dropped too, since placing restarts it.
    output.discard("skin");
    output.discard("hands");
    output.discard("animation_start");
  }
}
