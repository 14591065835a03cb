// Stand-in for the game's net.minecraft.core.HolderLookup, written from what this mod calls.
package net.minecraft.core;

public interface HolderLookup {
    /** The registries a save or sync may look into; the stand-in needs none of them. */
    interface Provider {
    }
}
