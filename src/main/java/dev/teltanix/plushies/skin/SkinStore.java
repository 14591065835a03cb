package dev.teltanix.plushies.skin;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

/** Skin PNGs in one folder, each stored under its hash. */
public final class SkinStore {
	private final Path folder;

	public SkinStore(Path folder) throws IOException {
		this.folder = Files.createDirectories(folder);
	}

	/** Stores the bytes, unless that hash is already stored, and returns their hash. */
	public String put(byte[] png) throws IOException {
		String hash = SkinImage.hash(png);
		Path file = folder.resolve(hash + ".png");
		if (!Files.exists(file)) {
			// Written aside and moved in whole, so a concurrent read never sees part of a file.
			Path part = Files.createTempFile(folder, hash, ".part");
			try {
				Files.write(part, png);
				Files.move(part, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
			} finally {
				Files.deleteIfExists(part);
			}
		}
		return hash;
	}

	public byte[] read(String hash) throws IOException {
		if (!SkinImage.validHash(hash)) throw new IOException("Invalid skin hash");
		return Files.readAllBytes(folder.resolve(hash + ".png"));
	}
}
