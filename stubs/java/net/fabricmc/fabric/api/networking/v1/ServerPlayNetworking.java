// Stand-in for Fabric API's net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking, written from what this mod calls.
package net.fabricmc.fabric.api.networking.v1;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Server side of the in-process loopback: a payload sent to a player is encoded and decoded with
 * its clientbound codec and handed to the client whose connection holds that player.
 */
public final class ServerPlayNetworking {
    private static final Map<CustomPacketPayload.Type<?>, PlayPayloadHandler<?>> RECEIVERS = new LinkedHashMap<>();

    public static <T extends CustomPacketPayload> void registerGlobalReceiver(CustomPacketPayload.Type<T> type,
            PlayPayloadHandler<T> handler) {
        RECEIVERS.put(type, handler);
    }

    public static Set<CustomPacketPayload.Type<?>> getGlobalReceivers() {
        return RECEIVERS.keySet();
    }

    public static boolean canSend(ServerPlayer player, CustomPacketPayload.Type<?> type) {
        return PayloadTypeRegistry.clientboundPlay().codecs().containsKey(type);
    }

    public static void send(ServerPlayer player, CustomPacketPayload payload) {
        CustomPacketPayload copy = PayloadTypeRegistry.clientboundPlay().transfer(payload);
        Minecraft client = Minecraft.getInstance();
        ClientPacketListener connection = client == null ? null : client.getConnection();
        if (connection != null && connection.serverPlayer() == player) ClientPlayNetworking.receive(client, copy);
    }

    /** Host: runs the server's receiver for a payload that arrived from the player's client. */
    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> void receive(ServerPlayer player, T payload) {
        var handler = (PlayPayloadHandler<T>) RECEIVERS.get(payload.type());
        if (handler != null) handler.receive(payload, new Context(player, player.level().getServer()));
    }

    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    public record Context(ServerPlayer player, MinecraftServer server) {
    }
}
