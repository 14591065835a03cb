// Stand-in for the game's net.minecraft.client.multiplayer.ClientPacketListener, written from what this mod calls.
package net.minecraft.client.multiplayer;

import net.minecraft.server.level.ServerPlayer;

/** The client's connection: in this loopback host it holds the server-side player it talks to. */
public record ClientPacketListener(ServerPlayer serverPlayer) {
}
