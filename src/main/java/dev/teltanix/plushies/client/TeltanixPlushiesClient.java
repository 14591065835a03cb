/*
 * Wires up the client side: registers the plush block renderer and the preview element, ticks the
 * skin cache, and routes server packets to the cache or the editor screen.
 */
package dev.teltanix.plushies.client;

import dev.teltanix.plushies.PlushRegistry;
import dev.teltanix.plushies.network.PlushPackets;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.SpecialGuiElementRegistry;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;

public final class TeltanixPlushiesClient implements ClientModInitializer {
	/**
	 * Holds the connection the skin cache was filled under; a change means a new session.
	 */
	private ClientPacketListener activeConnection;

	@Override
	public void onInitializeClient() {
		BlockEntityRenderers.register(PlushRegistry.PLUSH_ENTITY, PlushRenderer::new);
		SpecialGuiElementRegistry.register(context -> new PlushPreviewRenderer());
		ClientTickEvents.START_CLIENT_TICK.register(client -> {
			// Clearing before tick releases textures from a previous world or server before any
			// new requests, and keeps the cache empty while no level is loaded.
			if (client.level == null || activeConnection != client.getConnection()) {
				SkinTextures.clear();
				activeConnection = client.getConnection();
			}
			SkinTextures.tick();
		});
		ClientPlayNetworking.registerGlobalReceiver(PlushPackets.OpenEditor.TYPE, (packet, context) ->
				context.client().gui.setScreen(new PlushEditorScreen(packet)));
		ClientPlayNetworking.registerGlobalReceiver(PlushPackets.TextureData.TYPE, (packet, context) -> SkinTextures.accept(packet));
		ClientPlayNetworking.registerGlobalReceiver(PlushPackets.EditResult.TYPE, (packet, context) -> {
			// Edit and preview results are dropped if the editor is no longer the open screen.
			if (context.client().gui.screen() instanceof PlushEditorScreen editor) editor.accept(packet);
		});
		ClientPlayNetworking.registerGlobalReceiver(PlushPackets.PreviewResult.TYPE, (packet, context) -> {
			if (context.client().gui.screen() instanceof PlushEditorScreen editor) editor.accept(packet);
		});
	}
}
