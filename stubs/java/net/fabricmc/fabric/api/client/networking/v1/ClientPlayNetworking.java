// Stand-in for Fabric API's net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking, written from what this mod calls.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Client side of the in-process loopback: a payload is encoded and decoded with its serverbound
 * codec and handed to the server player that the client's connection holds.
 */
public final class ClientPlayNetworking {
    private static final Map<CustomPacketPayload.Type<?>, PlayPayloadHandler<?>> RECEIVERS = new LinkedHashMap<>();
    /** Host: every payload that reached the client, in order, as a network log. */
    public static final List<CustomPacketPayload> RECEIVED = new CopyOnWriteArrayList<>();
    /** Host: every payload the client sent, in order. */
    public static final List<CustomPacketPayload> SENT = new CopyOnWriteArrayList<>();

    public static <T extends CustomPacketPayload> void registerGlobalReceiver(CustomPacketPayload.Type<T> type,
            PlayPayloadHandler<T> handler) {
        RECEIVERS.put(type, handler);
    }

    public static Set<CustomPacketPayload.Type<?>> getGlobalReceivers() {
        return RECEIVERS.keySet();
    }

    /** True while connected, for a type registered to travel to the server. */
    public static boolean canSend(CustomPacketPayload.Type<?> type) {
        return Minecraft.getInstance().getConnection() != null
                && PayloadTypeRegistry.serverboundPlay().codecs().containsKey(type);
    }

    public static void send(CustomPacketPayload payload) {
        ClientPacketListener connection = Minecraft.getInstance().getConnection();
        if (connection == null) throw new IllegalStateException("Cannot send packets when not in game");
        SENT.add(payload);
        ServerPlayNetworking.receive(connection.serverPlayer(), PayloadTypeRegistry.serverboundPlay().transfer(payload));
    }

    /** Host: runs the client's receiver for a payload that arrived from the server. */
    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> void receive(Minecraft client, T payload) {
        RECEIVED.add(payload);
        var handler = (PlayPayloadHandler<T>) RECEIVERS.get(payload.type());
        if (handler != null) handler.receive(payload, new Context(client));
    }

    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    public record Context(Minecraft client) {
    }
}
