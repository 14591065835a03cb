package dev.teltanix.plushies;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.loader.Launcher;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;

/** The game's part in tests: a started server, its client, and one player two blocks from a plush. */
public final class TestWorld implements AutoCloseable {
    public final Path folder;
    public final MinecraftServer server;
    public final Minecraft client;
    public ServerPlayer player;
    public final BlockPos pos = new BlockPos(0, 0, 2);

    public TestWorld(ItemStack plush) throws Exception {
        Launcher.load();
        folder = Files.createTempDirectory("plush-test");
        server = new MinecraftServer(folder.resolve("world"));
        server.start();
        client = new Minecraft(folder.resolve("game").toFile(), 854, 480);
        join("Alex");
        ClientPlayNetworking.RECEIVED.clear();
        ClientPlayNetworking.SENT.clear();
        if (!plush.isEmpty()) player.place(plush, pos);
    }

    public TestWorld() throws Exception {
        this(new ItemStack(PlushRegistry.PLUSH_ITEM));
    }

    /** A player of that name joins (a new connection) and the client plays it from now on. */
    public ServerPlayer join(String name) {
        player = server.getPlayerList().placeNewPlayer(name);
        var self = player.connectClient();
        client.level = self.level();
        client.player = self;
        client.setConnection(new ClientPacketListener(player));
        return player;
    }

    public PlushBlockEntity plush() {
        return (PlushBlockEntity) server.overworld().getBlockEntity(pos);
    }

    /** Sneak + right-click on the plush with the main hand. */
    public InteractionResult sneakUse() {
        player.shiftKeyDown = true;
        try {
            return player.useBlock(pos, InteractionHand.MAIN_HAND);
        } finally {
            player.shiftKeyDown = false;
        }
    }

    /** Ticks the server and the client until the condition holds, for at most five seconds. */
    public void tickUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.nanoTime() + 5_000_000_000L;
        while (!condition.getAsBoolean()) {
            assertTrue(System.nanoTime() < end, "timed out");
            server.tick();
            client.tick();
            Thread.sleep(5);
        }
    }

    /** The last payload of that type that reached the client, or null. */
    public <T extends CustomPacketPayload> T last(CustomPacketPayload.Type<T> type) {
        T found = null;
        for (var payload : ClientPlayNetworking.RECEIVED)
            if (payload.type().equals(type)) found = (T) payload;
        return found;
    }

    /** The payloads of that type the client sent, in order. */
    public <T extends CustomPacketPayload> List<T> sent(CustomPacketPayload.Type<T> type) {
        return ClientPlayNetworking.SENT.stream().filter(p -> p.type().equals(type)).map(p -> (T) p).toList();
    }

    @Override
    public void close() {
        client.gui.setScreen(null);
        server.stop();
    }
}
