/*
 * Turns a skin source into the PNG bytes and arm model of a skin. A source that does not match the
 * username pattern is fetched as an image and rebuilt as a 64x64 skin by SkinImage. A username
 * takes two JSON lookups, first name to id and then id to profile. The profile's textures property
 * gives the skin URL and model, and a profile without a skin maps to a built-in skin index
 * instead. Every request goes through get, which bounds size and time and reports failures as
 * IOException on the one shared client that close shuts down.
 */
package dev.teltanix.plushies.skin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Closeable;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Downloads skins for a validated {@link SkinSource}: a username through the game's public
 * profile service, or an image URL directly.
 */
public final class SkinDownloader implements Closeable {
	/**
	 * Base address that replaces both profile hosts, e.g. a stand-in on 127.0.0.1. It then serves
	 * /users/profiles/minecraft/NAME and /session/minecraft/profile/ID.
	 */
	public static final String SERVICE_PROPERTY = "teltanix_plushies.profile_service";
	/**
	 * A body larger than 256 KiB makes the limiting handler fail the request with an IOException.
	 */
	private static final int LIMIT = 256 * 1024;
	/**
	 * Redirect.NORMAL follows redirects except from https to http, and the 5-second connect
	 * timeout is separate from the per-request limits in get.
	 */
	private final HttpClient client = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(5))
			.followRedirects(HttpClient.Redirect.NORMAL).build();

	/** png is empty for a built-in skin (builtinSkin 0..17); otherwise builtinSkin is -1. */
	public record ImportedSkin(byte[] png, boolean slim, int builtinSkin) {
	}

	/**
	 * Anything other than a username is passed to URI.create as a URL, so an empty source would be
	 * sent as one; callers validate the source and deal with the empty one first.
	 */
	public ImportedSkin importSkin(String source) throws IOException {
		if (!SkinSource.USERNAME.matcher(source).matches()) {
			var image = SkinImage.read(get(URI.create(source)));
			return new ImportedSkin(SkinImage.png(image), SkinImage.slim(image), -1);
		}
		// The property is read on each call, and when it is set it becomes the base address for
		// both lookups.
		String service = System.getProperty(SERVICE_PROPERTY);
		String id = json(URI.create((service != null ? service : "https://api.mojang.com")
				+ "/users/profiles/minecraft/" + source)).get("id").getAsString();
		// The id is 32 hex digits with no dashes: the first 16 become the UUID's high bits and the
		// next 16 its low bits.
		UUID uuid = new UUID(Long.parseUnsignedLong(id, 0, 16, 16), Long.parseUnsignedLong(id, 16, 32, 16));
		JsonObject profile = json(URI.create((service != null ? service : "https://sessionserver.mojang.com")
				+ "/session/minecraft/profile/" + uuid.toString().replace("-", "")));
		JsonObject skin = null;
		// If several properties are named textures, the last one wins.
		for (JsonElement property : profile.getAsJsonArray("properties")) {
			if (!property.getAsJsonObject().get("name").getAsString().equals("textures")) continue;
			// The value is Base64 JSON whose textures.SKIN object holds the URL and optional
			// metadata; a missing SKIN leaves skin null.
			byte[] textures = Base64.getDecoder().decode(property.getAsJsonObject().get("value").getAsString());
			skin = JsonParser.parseString(new String(textures, StandardCharsets.UTF_8)).getAsJsonObject()
					.getAsJsonObject("textures").getAsJsonObject("SKIN");
		}
		if (skin == null) {
			// No skin of its own: a built-in skin chosen by the UUID.
			int builtin = Math.floorMod(uuid.hashCode(), 18);
			return new ImportedSkin(new byte[0], BuiltinSkins.slim(builtin), builtin);
		}
		JsonObject metadata = skin.getAsJsonObject("metadata");
		// The arms are slim only when metadata.model is "slim"; missing metadata means wide.
		boolean slim = metadata != null && metadata.has("model") && metadata.get("model").getAsString().equals("slim");
		return new ImportedSkin(SkinImage.png(SkinImage.read(get(URI.create(skin.get("url").getAsString())))), slim, -1);
	}

	private JsonObject json(URI uri) throws IOException {
		return JsonParser.parseString(new String(get(uri), StandardCharsets.UTF_8)).getAsJsonObject();
	}

	/** One GET of at most 256 KiB that must finish, body included, within 15 seconds. */
	private byte[] get(URI uri) throws IOException {
		// The request timeout of 10 seconds covers only the wait for headers, so the body is also
		// bounded by the 15-second wait below.
		var response = client.sendAsync(HttpRequest.newBuilder(uri).timeout(Duration.ofSeconds(10)).build(),
				HttpResponse.BodyHandlers.limiting(HttpResponse.BodyHandlers.ofByteArray(), LIMIT));
		try {
			var result = response.get(15, TimeUnit.SECONDS);
			// Any status other than 200 fails, and the message names only the host.
			if (result.statusCode() != 200) throw new IOException("HTTP " + result.statusCode() + " from " + uri.getHost());
			return result.body();
		} catch (ExecutionException failed) {
			// Causes that are already IOExceptions, such as the size limit or a request timeout,
			// are rethrown unchanged.
			throw failed.getCause() instanceof IOException io ? io : new IOException(failed.getCause());
		} catch (TimeoutException slow) {
			throw new IOException("Skin download timed out");
		} catch (InterruptedException interrupted) {
			// Restores the interrupt flag before failing, so the caller's thread still sees the
			// interrupt.
			Thread.currentThread().interrupt();
			throw new InterruptedIOException("Skin download interrupted");
		} finally {
			// On a timeout or interrupt, this stops the pending exchange instead of leaving it
			// running.
			response.cancel(true);
		}
	}

	@Override
	public void close() throws IOException {
		// shutdownNow aborts any requests still in flight; the downloader cannot be used after
		// this.
		client.shutdownNow();
	}
}
