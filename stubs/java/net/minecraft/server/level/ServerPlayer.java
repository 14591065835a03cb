// Stand-in for the game's net.minecraft.server.level.ServerPlayer, written from what this mod calls.
package net.minecraft.server.level;

import java.util.UUID;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** A player on the server, in the server's level. */
public class ServerPlayer extends Player {
    private static final int VIEW_DISTANCE = 10;
    public final ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl(this);
    private Player client;

    public ServerPlayer(Level level, UUID uuid) {
        super(level, uuid);
    }

    public ChunkTrackingView getChunkTrackingView() {
        return new ChunkTrackingView((int) Math.floor(position.x()) >> 4, (int) Math.floor(position.z()) >> 4, VIEW_DISTANCE);
    }

    /** The player's client-side self, or null before connectClient. */
    public Player client() {
        return client;
    }

    /**
     * Host: this player's client-side self, a Player with the same UUID in the level's linked client
     * level; its inventory follows inventoryMenu.broadcastChanges().
     */
    public Player connectClient() {
        if (client == null) {
            client = new Player(level().linkClient(), getUUID());
            inventoryMenu.broadcastChanges();
        }
        return client;
    }
}
