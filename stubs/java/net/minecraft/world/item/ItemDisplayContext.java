// Stand-in for the game's net.minecraft.world.item.ItemDisplayContext, written from what this mod calls.
package net.minecraft.world.item;

public enum ItemDisplayContext {
    THIRD_PERSON_LEFT_HAND, THIRD_PERSON_RIGHT_HAND
}
