// Stand-in for Fabric Loader: reads fabric.mod.json from the class path, creates the mod's "main"
// and "client" entry points and initializes them. main() also plays the game's part in a short run.
package net.fabricmc.loader;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

public final class Launcher {
    private static boolean loaded;

    /** Loads every mod on the class path once: all "main" entry points, then all "client" ones. */
    public static synchronized void load() throws Exception {
        if (loaded) return;
        loaded = true;
        // Reads every fabric.mod.json on the class path, while Fabric Loader also scans its mods
        // folder and checks dependencies before loading anything.
        var mods = Collections.list(Launcher.class.getClassLoader().getResources("fabric.mod.json"));
        for (String side : new String[] {"main", "client"})
            for (URL mod : mods) {
                JsonObject json;
                try (var reader = new InputStreamReader(mod.openStream(), StandardCharsets.UTF_8)) {
                    json = JsonParser.parseReader(reader).getAsJsonObject();
                }
                // A file without an entrypoints object fails here, while Fabric Loader treats that
                // object as optional; server entry points are never run.
                var entries = json.getAsJsonObject("entrypoints").getAsJsonArray(side);
                for (var entry : entries == null ? new com.google.gson.JsonArray() : entries) {
                    // Only plain class names work: Fabric's object form with an adapter makes
                    // getAsString throw, and a Class::member reference fails in Class.forName.
                    Object instance = Class.forName(entry.getAsString()).getDeclaredConstructor().newInstance();
                    // A class implementing both interfaces gets both calls from whichever list
                    // names it, while Fabric calls only the method for that list's side.
                    if (instance instanceof ModInitializer main) main.onInitialize();
                    if (instance instanceof ClientModInitializer client) client.onInitializeClient();
                }
            }
    }

    public static void main(String[] args) throws Exception {
        load();
        print("Blocks", BuiltInRegistries.BLOCK);
        print("Items", BuiltInRegistries.ITEM);
        print("Block entity types", BuiltInRegistries.BLOCK_ENTITY_TYPE);
        print("Data component types", BuiltInRegistries.DATA_COMPONENT_TYPE);
        for (var id : BuiltInRegistries.CREATIVE_MODE_TAB.keySet()) {
            var tab = BuiltInRegistries.CREATIVE_MODE_TAB.getValue(id);
            System.out.println("Creative tab " + id + " \"" + tab.getDisplayName().getString() + "\":");
            for (ItemStack stack : tab.getDisplayItems())
                System.out.println("  " + stack.getHoverName().getString());
        }
        System.out.println("Clientbound payloads: " + PayloadTypeRegistry.clientboundPlay().codecs().keySet());
        System.out.println("Serverbound payloads: " + PayloadTypeRegistry.serverboundPlay().codecs().keySet());
        System.out.println("Server receivers: " + ServerPlayNetworking.getGlobalReceivers());
        System.out.println("Client receivers: " + ClientPlayNetworking.getGlobalReceivers());
        for (var id : BuiltInRegistries.BLOCK_ENTITY_TYPE.keySet())
            System.out.println("Block entity renderer for " + id + ": "
                    + BlockEntityRenderers.renderer(BuiltInRegistries.BLOCK_ENTITY_TYPE.getValue(id)).getClass().getSimpleName());

        // The game's part: a server and a client, one player placing a "Waving plush" and
        // sneak-using it.
        var server = new MinecraftServer(Files.createTempDirectory("plush-world"));
        server.start();
        var client = new Minecraft(Files.createTempDirectory("plush-game").toFile(), 854, 480);
        ServerPlayer player = server.getPlayerList().placeNewPlayer("Alex");
        var self = player.connectClient();
        client.level = self.level();
        client.player = self;
        client.setConnection(new ClientPacketListener(player));
        ItemStack waving = BuiltInRegistries.CREATIVE_MODE_TAB.getValue(dev.teltanix.plushies.TeltanixPlushies.id("plushies"))
                .getDisplayItems().stream().filter(s -> s.getHoverName().getString().equals("Waving plush")).findFirst().orElseThrow();
        var pos = new BlockPos(0, 0, 2);
        player.place(waving.copy(), pos);
        var state = server.overworld().getBlockState(pos);
        var plush = (dev.teltanix.plushies.PlushBlockEntity) server.overworld().getBlockEntity(pos);
        System.out.println("Placed " + BuiltInRegistries.BLOCK.getKey(state.getBlock()) + " facing "
                + state.getValue(dev.teltanix.plushies.PlushBlock.FACING) + " with pose " + plush.skin().pose());
        player.shiftKeyDown = true;
        var result = player.useBlock(pos, InteractionHand.MAIN_HAND);
        server.tick();
        System.out.println("Sneak-use: " + result + "; studio open on the client: "
                + (client.gui.screen() == null ? "none" : client.gui.screen().getClass().getSimpleName()));
        client.gui.setScreen(null);
        server.stop();
    }

    private static void print(String title, Registry<?> registry) {
        System.out.println(title + ": " + registry.keySet().stream().filter(id -> id.getNamespace().equals("teltanix_plushies")).toList());
    }
}
