// Stand-in for the game's net.minecraft.server.level.ChunkTrackingView, written from what this mod calls.
package net.minecraft.server.level;

/** The chunks a player's client is sent: those within viewDistance chunks of its centre chunk. */
public record ChunkTrackingView(int centerX, int centerZ, int viewDistance) {
    public boolean contains(int chunkX, int chunkZ) {
        return Math.abs(chunkX - centerX) <= viewDistance && Math.abs(chunkZ - centerZ) <= viewDistance;
    }
}
