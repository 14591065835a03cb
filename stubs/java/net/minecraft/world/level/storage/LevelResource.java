// Stand-in for the game's net.minecraft.world.level.storage.LevelResource, written from what this mod calls.
package net.minecraft.world.level.storage;

/** A path inside the world's folder. */
public record LevelResource(String id) {
    public static final LevelResource ROOT = new LevelResource(".");
}
