package dev.teltanix.plushies.skin;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.regex.Pattern;

/** What players may type as a skin source: nothing (default skin), a Java username or an https image URL. */
public final class SkinSource {
	static final Pattern USERNAME = Pattern.compile("[A-Za-z0-9_]{3,16}");

	private SkinSource() {
	}

	/** Throws with a message for the player when the source is none of the accepted forms. */
	public static void validate(String source) throws IOException {
		if (source.isEmpty() || USERNAME.matcher(source).matches()) return;
		if (!source.startsWith("https://"))
			throw new IOException(source.contains("://") ? "Image URLs must start with https://."
					: "Enter a Java username or an https:// image URL.");
		try {
			if (new URI(source).getHost() != null) return;
		} catch (URISyntaxException invalid) {
			// Reported below.
		}
		throw new IOException("That image URL is not valid.");
	}
}
