/*
 * Keeps up to 256 skin textures, keyed by hash, in an access-ordered map. get returns the cached
 * texture or the default, and sends at most four requests per tick, marking each entry as
 * requested with a 100-tick retry. accept only decodes data for a requested, still empty entry and
 * registers it as a dynamic texture. tick must run once per client tick to advance the clock and
 * reset the send budget, and clear releases every registered texture.
 */
package dev.teltanix.plushies.client;

import com.mojang.blaze3d.platform.NativeImage;

import dev.teltanix.plushies.TeltanixPlushies;
import dev.teltanix.plushies.network.PlushPackets;
import dev.teltanix.plushies.skin.SkinImage;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;

/**
 * A bounded client cache of skin textures requested from the server by hash: requests are rate-limited
 * per tick, failures cool down before retrying, and textures arriving for hashes that were not
 * requested are ignored.
 */
public final class SkinTextures {
	public static final Identifier DEFAULT = TeltanixPlushies.id("textures/entity/default.png");
	private static final int CAPACITY = 256;
	private static final Map<String, Entry> ENTRIES = new LinkedHashMap<>(16, 0.75f, true);
	private static long tick;
	private static int sentThisTick;

	private SkinTextures() {
	}

	public static void tick() {
		tick++;
		sentThisTick = 0;
	}

	public static Identifier get(String hash, BlockPos pos) {
		if (Minecraft.getInstance().level == null || !SkinImage.validHash(hash)) return DEFAULT;
		Entry entry = ENTRIES.get(hash);
		if (entry == null) {
			// When the map is full and no entry can be evicted, the hash is not cached and the
			// default is returned.
			if (ENTRIES.size() >= CAPACITY && !evict()) return DEFAULT;
			entry = new Entry();
			ENTRIES.put(hash, entry);
		}
		// Marking the entry as touched this tick shields it from eviction for the next two ticks.
		entry.touched = tick;
		if (entry.texture != null) return entry.texture;
		if (tick >= entry.retry && sentThisTick < 4 && ClientPlayNetworking.canSend(PlushPackets.RequestTexture.TYPE)) {
			// If no reply comes, the next request waits 100 ticks, so a send at tick 10 allows
			// another at tick 110.
			entry.retry = tick + 100;
			entry.requested = true;
			sentThisTick++;
			ClientPlayNetworking.send(new PlushPackets.RequestTexture(pos, hash));
		}
		return DEFAULT;
	}

	public static boolean isReady(String hash) {
		Entry entry = ENTRIES.get(hash);
		return entry != null && entry.texture != null;
	}

	/** Loads a skin from bytes already on the client, such as a preview, into the cache. */
	public static boolean acceptPreview(String hash, byte[] png) {
		if (Minecraft.getInstance().level == null || !SkinImage.validHash(hash)) return false;
		Entry entry = ENTRIES.get(hash);
		if (entry == null) {
			if (ENTRIES.size() >= CAPACITY && !evict()) return false;
			entry = new Entry();
			ENTRIES.put(hash, entry);
		}
		entry.touched = tick;
		if (entry.texture != null) return true;
		// Setting requested lets accept pass its guard for bytes that never came from the server.
		entry.requested = true;
		accept(new PlushPackets.TextureData(hash, png));
		return entry.texture != null;
	}

	public static void accept(PlushPackets.TextureData packet) {
		if (Minecraft.getInstance().level == null) return;
		Entry entry = ENTRIES.get(packet.hash());
		if (entry == null || !entry.requested || entry.texture != null) return;
		entry.requested = false;
		// Any reply, valid or not, clears requested and pushes the next request 1200 ticks out.
		entry.retry = tick + 1200;
		byte[] png = packet.png();
		// Rejects sizes outside 33 to 32768 bytes, a content hash that differs from the claimed
		// one, first eight bytes unequal to the fixed long, and big-endian ints at offsets 16 and
		// 20 other than 64.
		if (png.length < 33 || png.length > 32768 || !SkinImage.hash(png).equals(packet.hash())
				|| ByteBuffer.wrap(png, 0, 8).getLong() != -8552249625308161526L
				|| ByteBuffer.wrap(png, 16, 4).getInt() != 64 || ByteBuffer.wrap(png, 20, 4).getInt() != 64) {
			return;
		}
		try {
			NativeImage image = NativeImage.read(new ByteArrayInputStream(png));
			Identifier id = TeltanixPlushies.id("skin/" + packet.hash());
			DynamicTexture texture;
			try {
				texture = new DynamicTexture(() -> "Plush skin " + packet.hash(), image);
			} catch (RuntimeException failure) {
				image.close();
				throw failure;
			}
			Minecraft.getInstance().getTextureManager().register(id, texture);
			entry.texture = id;
		} catch (IOException | RuntimeException invalid) {
			// The resident hash keeps using the default skin until the slow retry asks again.
			TeltanixPlushies.LOGGER.warn("Could not decode a plush skin received from the server");
		}
	}

	private static boolean evict() {
		Iterator<Entry> entries = ENTRIES.values().iterator();
		while (entries.hasNext()) {
			Entry entry = entries.next();
			// Iteration runs from least to most recently accessed and skips entries touched within
			// the last two ticks; the first remaining entry is released and removed.
			if (tick - entry.touched <= 2) continue;
			if (entry.texture != null) Minecraft.getInstance().getTextureManager().release(entry.texture);
			entries.remove();
			return true;
		}
		return false;
	}

	public static void clear() {
		for (Entry entry : ENTRIES.values()) {
			if (entry.texture != null) Minecraft.getInstance().getTextureManager().release(entry.texture);
		}
		ENTRIES.clear();
		// Resetting the clock is consistent because every entry holding old tick values is already
		// gone.
		tick = 0;
		sentThisTick = 0;
	}

	private static final class Entry {
		Identifier texture;
		long retry;
		long touched;
		boolean requested;
	}
}
