// Stand-in for the game's net.minecraft.server.network.ServerGamePacketListenerImpl, written from what this mod calls.
package net.minecraft.server.network;

import net.minecraft.server.level.ServerPlayer;

/** A player's connection on the server. */
public final class ServerGamePacketListenerImpl {
    public final ServerPlayer player;

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }
}
