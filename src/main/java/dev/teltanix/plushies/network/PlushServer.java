/*
 * Runs the server side of the plush editor, with one instance per running server held in a static
 * map and reached from the lifecycle, block-use and packet handlers that register() installs.
 * Sneak-using a plush with the main hand opens an editor session keyed by player and tagged with a
 * random token, and later preview, save, paint and cancel packets only act when they carry that
 * token. Downloads, PNG storage and texture reads run on two small bounded pools. Their results
 * return to the server thread through finish(), which also rechecks the session before anything is
 * applied or sent. Per-player maps hold the session, the import cooldown and the texture-read
 * budget, and a disconnect or server stop clears them.
 */
package dev.teltanix.plushies.network;

import dev.teltanix.plushies.TeltanixPlushies;
import dev.teltanix.plushies.PlushBlockEntity;
import dev.teltanix.plushies.PlushSkin;
import dev.teltanix.plushies.skin.SkinDownloader;
import dev.teltanix.plushies.skin.SkinImage;
import dev.teltanix.plushies.skin.SkinSource;
import dev.teltanix.plushies.skin.SkinStore;
import dev.teltanix.plushies.studio.HeldItemTransfer;

import java.io.IOException;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.LevelResource;

public final class PlushServer implements AutoCloseable {
	/**
	 * Keyed by object identity, so each started server maps to its own service until it stops.
	 */
	private static final Map<MinecraftServer, PlushServer> SERVERS = new IdentityHashMap<>();
	private final MinecraftServer server;
	private final SkinStore store;
	/**
	 * Both pools have fixed worker counts and bounded queues with AbortPolicy, so once the queue
	 * is full execute throws RejectedExecutionException; every caller catches it and clears its
	 * busy flag.
	 */
	private final SkinDownloader downloader = new SkinDownloader();
	private final ThreadPoolExecutor imports = pool("plush-import", 2, 16);
	private final ThreadPoolExecutor reads = pool("plush-read", 2, 128);
	/**
	 * One session per player; opening the editor again replaces it unless the current one is busy.
	 */
	private final Map<UUID, EditorSession> editors = new HashMap<>();
	private final Map<UUID, Long> lastEdits = new HashMap<>();
	private final Map<UUID, ReadBudget> readBudgets = new HashMap<>();
	/**
	 * Volatile because worker threads read it in finish() while close() sets it on another thread.
	 */
	private volatile boolean closed;

	/**
	 * Core and maximum sizes are equal, so the pool never grows past its workers and the zero
	 * keep-alive never applies; threads are daemons named name-0, name-1 and so on.
	 */
	private static ThreadPoolExecutor pool(String name, int workers, int queue) {
		return new ThreadPoolExecutor(workers, workers, 0L, TimeUnit.SECONDS,
				new ArrayBlockingQueue<>(queue), Thread.ofPlatform().daemon()
				.name(name + "-", 0L).factory(), new ThreadPoolExecutor.AbortPolicy());
	}

	public static void register() {
		PlushPackets.register();
		// A store that cannot be created is rethrown unchecked, so no half-built service is put in
		// the map.
		ServerLifecycleEvents.SERVER_STARTING.register(mc -> {
			try { SERVERS.put(mc, new PlushServer(mc)); }
			catch (IOException e) { throw new IllegalStateException("Cannot create the plush texture store", e); }
		});
		ServerLifecycleEvents.SERVER_STOPPING.register(mc -> {
			var service = SERVERS.remove(mc);
			if (service != null) service.close();
		});
		// Cleanup is queued on the server thread with mc.execute, where the per-player maps are
		// changed everywhere else.
		ServerPlayConnectionEvents.DISCONNECT.register((handler, mc) -> mc.execute(() -> {
			var service = SERVERS.get(mc);
			if (service != null) {
				UUID id = handler.player.getUUID();
				service.editors.remove(id);
				service.lastEdits.remove(id);
				service.readBudgets.remove(id);
			}
		}));
		// On the client the player is not a ServerPlayer, so the use is simply reported as
		// SUCCESS; on the server it is FAIL when no service exists or the player may not edit this
		// plush.
		UseBlockCallback.EVENT.register((player, level, hand, hit) -> {
			if (hand != InteractionHand.MAIN_HAND || !player.isShiftKeyDown() || player.isSpectator()) return InteractionResult.PASS;
			if (!(level.getBlockEntity(hit.getBlockPos()) instanceof PlushBlockEntity plush)) return InteractionResult.PASS;
			if (player instanceof ServerPlayer serverPlayer) {
				var service = SERVERS.get(serverPlayer.level().getServer());
				if (service == null || !canEdit(serverPlayer, plush)) return InteractionResult.FAIL;
				service.open(serverPlayer, plush);
			}
			return InteractionResult.SUCCESS;
		});
		ServerPlayNetworking.registerGlobalReceiver(PlushPackets.SaveSkin.TYPE, (packet, ctx) -> {
			var service = SERVERS.get(ctx.server());
			if (service != null) service.save(ctx.player(), packet);
		});
		ServerPlayNetworking.registerGlobalReceiver(PlushPackets.PreviewSkin.TYPE, (packet, ctx) -> {
			var service = SERVERS.get(ctx.server());
			if (service != null) service.preview(ctx.player(), packet);
		});
		ServerPlayNetworking.registerGlobalReceiver(PlushPackets.PaintSkin.TYPE, (packet, ctx) -> {
			var service = SERVERS.get(ctx.server());
			if (service != null) service.paint(ctx.player(), packet);
		});
		ServerPlayNetworking.registerGlobalReceiver(PlushPackets.CancelEditor.TYPE, (packet, ctx) -> {
			var service = SERVERS.get(ctx.server());
			if (service == null) return;
			var session = service.editors.get(ctx.player().getUUID());
			// The two-argument remove only drops the session if it is still the mapped one, so a
			// cancel for an older editor never closes a newer session.
			if (session != null && session.token.equals(packet.token()))
				service.editors.remove(ctx.player().getUUID(), session);
		});
		ServerPlayNetworking.registerGlobalReceiver(PlushPackets.RequestTexture.TYPE, (packet, ctx) -> {
			var service = SERVERS.get(ctx.server());
			if (service != null) service.sendTexture(ctx.player(), packet);
		});
	}

	public static boolean canEdit(ServerPlayer player, PlushBlockEntity plush) {
		BlockPos pos = plush.getBlockPos();
		// The entity lookup must return this exact plush, which rules out a plush that was broken
		// and replaced at the same position.
		return !player.isSpectator() && player.mayBuild()
				&& plush.getLevel() == player.level() && player.level().hasChunkAt(pos)
				&& player.level().getBlockEntity(pos) == plush
				&& player.isWithinBlockInteractionRange(pos, 0.0)
				&& player.mayInteract(player.level(), pos);
	}

	private PlushServer(MinecraftServer server) throws IOException {
		this.server = server;
		store = new SkinStore(server.getWorldPath(LevelResource.ROOT).resolve("teltanix_plushies/textures"));
	}

	/**
	 * A busy session is left in place so its pending worker result still finds it through valid().
	 * A new session gets a fresh token, which makes packets from any older editor window ignored.
	 */
	private void open(ServerPlayer player, PlushBlockEntity plush) {
		if (!ServerPlayNetworking.canSend(player, PlushPackets.OpenEditor.TYPE)) return;
		var current = editors.get(player.getUUID());
		if (current != null && current.busy) return;
		var session = new EditorSession(plush, player);
		editors.put(player.getUUID(), session);
		ServerPlayNetworking.send(player, new PlushPackets.OpenEditor(session.token, plush.getBlockPos(),
				plush.skin(), plush.leftItem(), plush.rightItem()));
	}

	/**
	 * Picks the cheapest source for the skin: an empty URL clears it, a URL matching the loaded
	 * preview reuses the downloaded image with no cooldown, and an unchanged URL keeps the current
	 * hash and flags. Only a new URL is downloaded on a worker and then stored before commit.
	 */
	private void save(ServerPlayer player, PlushPackets.SaveSkin packet) {
		var session = editors.get(player.getUUID());
		if (session == null || !session.token.equals(packet.token())) return;
		if (!valid(player, session)) {
			result(player, session, false, "Plush changed or editor expired. Move closer and reopen it.");
			return;
		}
		if (session.busy) return;
		String url = packet.url().strip();
		if (url.isEmpty()) {
			commit(player, session, packet, "", false, -1);
			return;
		}
		// For example, after previewing "Steve" the preview fields hold "Steve", so saving "Steve"
		// reuses that image, while saving "Alex" downloads again.
		boolean hasPreview = url.equals(session.previewSource) && session.preview != null;
		if (!hasPreview && url.equals(session.plush.skin().url())) {
			commit(player, session, packet, session.plush.skin().hash(), session.plush.skin().slim(), session.plush.skin().builtinSkin());
			return;
		}
		try { SkinSource.validate(url); }
		catch (IOException invalid) {
			result(player, session, false, invalid.getMessage());
			return;
		}
		if (!hasPreview && !startImport(player)) {
			result(player, session, false, "Wait a moment before loading another skin.");
			return;
		}
		// Captured on the server thread before the task starts, so the worker never reads the
		// session's preview field.
		var prepared = hasPreview ? session.preview : null;
		session.busy = true;
		try {
			imports.execute(() -> {
				try {
					var skin = prepared == null ? downloader.importSkin(url) : prepared;
					// Built-in skins (index 0 or above) are not written to the store and keep an
					// empty hash.
					String hash = skin.builtinSkin() < 0 ? store.put(skin.png()) : "";
					finish(() -> {
						session.busy = false;
						// Rechecked because the plush, the session or the player may have changed
						// while the download ran.
						if (!valid(player, session)) {
							result(player, session, false, "Plush changed while loading. Reopen its editor.");
							return;
						}
						commit(player, session, packet, hash, skin.slim(), skin.builtinSkin());
					});
				} catch (IOException | RuntimeException failure) {
					finish(() -> {
						session.busy = false;
						result(player, session, false, "Could not save skin. Check the username or PNG URL and try again.");
					});
				}
			});
		} catch (RejectedExecutionException busy) {
			session.busy = false;
			result(player, session, false, "The skin queue is full. Try again shortly.");
		}
	}

	/**
	 * Painted pixels are encoded and stored on a worker and then committed through a synthesized
	 * SaveSkin whose URL is "Painted skin". It keeps the plush's current slim flag and sets no
	 * built-in skin; commit() itself revalidates the session.
	 */
	private void paint(ServerPlayer player, PlushPackets.PaintSkin packet) {
		var edit = packet.edit();
		var session = editors.get(player.getUUID());
		if (session == null || !session.token.equals(edit.token()) || session.busy) return;
		if (!valid(player, session)) {
			result(player, session, false, "Plush changed or editor expired. Reopen its editor.");
			return;
		}
		if (!startImport(player)) {
			result(player, session, false, "Wait a moment before saving another skin.");
			return;
		}
		var saved = new PlushPackets.SaveSkin(edit.token(), "Painted skin", edit.arms(), edit.rig(),
				edit.animation(), edit.leftSlot(), edit.rightSlot());
		int[] pixels = packet.pixels();
		session.busy = true;
		try {
			imports.execute(() -> {
				try {
					String hash = store.put(SkinImage.painted(pixels));
					finish(() -> {
						session.busy = false;
						commit(player, session, saved, hash, session.plush.skin().slim(), -1);
					});
				} catch (IOException | RuntimeException failure) {
					finish(() -> {
						session.busy = false;
						result(player, session, false, "Could not save the painted skin. Try again.");
					});
				}
			});
		} catch (RejectedExecutionException busy) {
			session.busy = false;
			result(player, session, false, "The skin queue is full. Try again shortly.");
		}
	}

	/**
	 * Runs on the server thread as the single place where changes are applied: it checks the
	 * session again and checks that the chosen inventory slots still match the snapshot taken when
	 * the editor opened. Only then does it swap the held items and write the new skin and
	 * animation to the plush in one setStudio call.
	 */
	private void commit(ServerPlayer player, EditorSession session, PlushPackets.SaveSkin packet,
			String hash, boolean detectedSlim, int builtinSkin) {
		if (!valid(player, session)) {
			result(player, session, false, "Plush changed. Reopen its editor.");
			return;
		}
		if (!HeldItemTransfer.canTransfer(player.getInventory(), session.inventory,
				packet.leftSlot(), packet.rightSlot())) {
			result(player, session, false, "Selected inventory items changed. Reopen the editor and select them again.");
			return;
		}
		// The returned list holds the plush's new left item at index 0 and right item at index 1.
		var hands = HeldItemTransfer.transfer(player.getInventory(), session.inventory,
				session.plush.leftItem(), session.plush.rightItem(), packet.leftSlot(), packet.rightSlot());
		session.plush.setStudio(new PlushSkin(packet.url().strip(), hash, packet.arms().resolve(detectedSlim),
				packet.pose(), builtinSkin, packet.rig(), packet.animation()),
				hands.get(0), hands.get(1));
		// Pushes the inventory change from the item transfer to the player's client.
		player.inventoryMenu.broadcastChanges();
		result(player, session, true, "Plush, items and animation saved with the world.");
	}

	/**
	 * Allows one skin import per player every 2 seconds, shared by preview, save and paint; saving
	 * an already loaded preview skips it. The timestamp is recorded even if the task is later
	 * rejected.
	 */
	private boolean startImport(ServerPlayer player) {
		long now = System.nanoTime(), previous = lastEdits.getOrDefault(player.getUUID(), 0L);
		// For example, an import at time t blocks the next one until t plus 2 seconds; a refused
		// call leaves the stored time unchanged.
		if (now - previous < TimeUnit.SECONDS.toNanos(2L)) return false;
		lastEdits.put(player.getUUID(), now);
		return true;
	}

	/**
	 * Loads a skin for viewing without changing the plush. On success the image is remembered in
	 * the session so a later save of the same source can skip the download.
	 */
	private void preview(ServerPlayer player, PlushPackets.PreviewSkin packet) {
		var session = editors.get(player.getUUID());
		if (session == null || !session.token.equals(packet.token()) || session.busy) return;
		String source = packet.source().strip();
		if (!valid(player, session)) {
			previewResult(player, session, source, null, "Plush changed or editor expired. Move closer and reopen it.");
			return;
		}
		try { SkinSource.validate(source); }
		catch (IOException invalid) {
			previewResult(player, session, source, null, invalid.getMessage());
			return;
		}
		// An empty source clears the loaded preview, and the studio shows the default skin.
		if (source.isEmpty()) {
			session.preview = null;
			session.previewSource = "";
			ServerPlayNetworking.send(player, new PlushPackets.PreviewResult(
					session.token, source, true, "", false, -1, new byte[0], "Default skin loaded."));
			return;
		}
		if (!startImport(player)) {
			previewResult(player, session, source, null, "Wait a moment before loading another skin.");
			return;
		}
		session.busy = true;
		try {
			imports.execute(() -> {
				try {
					var skin = downloader.importSkin(source);
					finish(() -> {
						session.busy = false;
						if (!valid(player, session)) {
							previewResult(player, session, source, null, "Plush changed while loading. Reopen its editor.");
							return;
						}
						// The source and image are set together, which is what save() compares
						// against.
						session.previewSource = source;
						session.preview = skin;
						previewResult(player, session, source, skin, "Skin loaded. Pose it, then save your changes.");
					});
				} catch (IOException | RuntimeException failure) {
					finish(() -> {
						session.busy = false;
						previewResult(player, session, source, null, "Could not load skin. Check the Java username or direct PNG URL.");
					});
				}
			});
		} catch (RejectedExecutionException busy) {
			session.busy = false;
			previewResult(player, session, source, null, "The skin queue is full. Try again shortly.");
		}
	}

	/**
	 * Sends nothing if the player has reconnected or the session was replaced. On failure the
	 * payload is empty with built-in index -1, and the hash is computed only for downloaded,
	 * non-built-in skins.
	 */
	private void previewResult(ServerPlayer player, EditorSession session, String source,
			SkinDownloader.ImportedSkin skin, String message) {
		if (server.getPlayerList().getPlayer(player.getUUID()) != player
				|| editors.get(player.getUUID()) != session) return;
		ServerPlayNetworking.send(player, new PlushPackets.PreviewResult(
				session.token, source, skin != null,
				skin == null || skin.builtinSkin() >= 0 ? "" : SkinImage.hash(skin.png()),
				skin != null && skin.slim(), skin == null ? -1 : skin.builtinSkin(),
				skin == null ? new byte[0] : skin.png(), message));
	}

	/**
	 * The session must still be the player's current one and younger than 30 minutes, and the
	 * player must still be allowed to edit the plush. The plush's revision must equal the one seen
	 * at open, so a change made by anyone since then makes the session invalid.
	 */
	private boolean valid(ServerPlayer player, EditorSession session) {
		return server.getPlayerList().getPlayer(player.getUUID()) == player
				&& editors.get(player.getUUID()) == session
				&& System.nanoTime() < session.expires
				&& canEdit(player, session.plush) && session.plush.revision() == session.revision;
	}

	/**
	 * Only success removes the session, so after a failure the player can retry with the same
	 * token.
	 */
	private void result(ServerPlayer player, EditorSession session, boolean success, String message) {
		if (server.getPlayerList().getPlayer(player.getUUID()) != player) return;
		ServerPlayNetworking.send(player, new PlushPackets.EditResult(session.token, success, message));
		if (success) editors.remove(player.getUUID(), session);
	}

	/**
	 * Answers only for a well-formed hash that a plush in a loaded chunk, tracked by this player,
	 * currently uses; the shift by 4 turns a block coordinate into a chunk coordinate, e.g. x = 37
	 * gives chunk 2.
	 */
	private void sendTexture(ServerPlayer player, PlushPackets.RequestTexture packet) {
		if (!SkinImage.validHash(packet.hash()) || !player.level().hasChunkAt(packet.pos())
				|| !player.getChunkTrackingView().contains(packet.pos().getX() >> 4, packet.pos().getZ() >> 4)
				|| !(player.level().getBlockEntity(packet.pos()) instanceof PlushBlockEntity plush)
				|| !plush.skin().hash().equals(packet.hash())) return;
		var budget = readBudgets.computeIfAbsent(player.getUUID(), id -> new ReadBudget());
		long now = System.nanoTime();
		// The window restarts once more than one second has passed since it began, which resets
		// the count but not the pending reads.
		if (now - budget.window > TimeUnit.SECONDS.toNanos(1L)) {
			budget.window = now;
			budget.count = 0;
		}
		// At most 32 requests per window and 8 unfinished reads per player; further requests are
		// dropped without a reply.
		if (budget.count >= 32 || budget.pending >= 8) return;
		budget.count++;
		budget.pending++;
		try {
			reads.execute(() -> {
				byte[] data;
				try { data = store.read(packet.hash()); }
				catch (IOException missing) { data = new byte[0]; }
				byte[] response = data;
				finish(() -> {
					// Decremented before the checks below, so a dropped response still frees its
					// slot.
					budget.pending--;
					if (server.getPlayerList().getPlayer(player.getUUID()) != player
							|| player.level() != plush.getLevel() || plush.isRemoved()) return;
					// Checked again because the plush may have been given a new skin during the
					// read.
					if (plush.skin().hash().equals(packet.hash()))
						ServerPlayNetworking.send(player, new PlushPackets.TextureData(packet.hash(), response));
				});
			});
		} catch (RejectedExecutionException busy) { budget.pending--; }
	}

	private void finish(Runnable action) {
		// Checked both before queuing and when the action runs, so work already queued when
		// close() runs is skipped too.
		if (!closed) server.execute(() -> { if (!closed) action.run(); });
	}

	@Override public void close() {
		// Set first so any worker result arriving during shutdown is discarded by finish().
		closed = true;
		imports.shutdownNow();
		reads.shutdownNow();
		try { downloader.close(); }
		catch (IOException failure) { TeltanixPlushies.LOGGER.warn("Error closing plush image downloads"); }
		editors.clear();
		lastEdits.clear();
		readBudgets.clear();
	}

	/**
	 * Holds what was seen when the editor opened, namely the plush, its revision and an inventory
	 * snapshot, plus a 30-minute deadline. The busy flag lets only one worker job run per session,
	 * and the preview fields hold the last loaded skin.
	 */
	private static final class EditorSession {
		final UUID token = UUID.randomUUID();
		final PlushBlockEntity plush;
		final int revision;
		final List<ItemStack> inventory;
		final long expires = System.nanoTime() + TimeUnit.MINUTES.toNanos(30L);
		boolean busy;
		String previewSource;
		SkinDownloader.ImportedSkin preview;

		EditorSession(PlushBlockEntity plush, ServerPlayer player) {
			this.plush = plush;
			revision = plush.revision();
			inventory = HeldItemTransfer.snapshot(player.getInventory());
		}
	}

	// Per-player texture read limits: requests in the current one-second window and reads still in flight.
	private static final class ReadBudget {
		/**
		 * System.nanoTime() at the window start; zero until the first request.
		 */
		long window;
		int count;
		int pending;
	}
}
