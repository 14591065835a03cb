// Stand-in for the game's net.minecraft.world.level.material.PushReaction, written from what this mod calls.
package net.minecraft.world.level.material;

public enum PushReaction {
    DESTROY
}
