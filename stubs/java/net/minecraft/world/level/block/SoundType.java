// Stand-in for the game's net.minecraft.world.level.block.SoundType, written from what this mod calls.
package net.minecraft.world.level.block;

/** The stand-in plays no sounds; a sound type is only a named choice. */
public final class SoundType {
    public static final SoundType WOOL = new SoundType();
}
