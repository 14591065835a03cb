// Stand-in for the game's net.minecraft.world.InteractionHand, written from what this mod calls.
package net.minecraft.world;

public enum InteractionHand {
    MAIN_HAND
}
