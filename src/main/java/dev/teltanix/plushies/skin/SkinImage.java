package dev.teltanix.plushies.skin;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.Iterator;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.MemoryCacheImageInputStream;

/** Skin PNGs: their hash, painted skins, and downloaded images turned into 64x64 skins. */
public final class SkinImage {
	private static final Pattern HASH = Pattern.compile("[0-9a-f]{64}");
	/**
	 * A legacy 64x32 skin has no left arm or leg. Each face of the right limb is copied mirrored:
	 * {source x, target x, y, height} within the limb's 16x16 area; right and left sides swap.
	 */
	private static final int[][] LIMB_FACES = {{4, 4, 0, 4}, {8, 8, 0, 4}, {0, 8, 4, 12}, {4, 4, 4, 12},
			{8, 0, 4, 12}, {12, 12, 4, 12}};

	private SkinImage() {
	}

	/** SHA-256 of the bytes, as 64 lowercase hex characters. */
	public static String hash(byte[] png) {
		try {
			return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(png));
		} catch (NoSuchAlgorithmException missing) {
			throw new IllegalStateException(missing);
		}
	}

	public static boolean validHash(String hash) {
		return hash != null && HASH.matcher(hash).matches();
	}

	/** 4096 ARGB pixels, row by row, to the PNG of a 64x64 skin. */
	public static byte[] painted(int[] pixels) throws IOException {
		BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
		image.setRGB(0, 0, 64, 64, pixels, 0, 64);
		return png(image);
	}

	/** Decodes a 64x64 or legacy 64x32 skin image to a 64x64 ARGB image; other sizes are refused. */
	static BufferedImage read(byte[] data) throws IOException {
		try (ImageInputStream input = new MemoryCacheImageInputStream(new ByteArrayInputStream(data))) {
			Iterator<ImageReader> readers = ImageIO.getImageReaders(input);
			if (!readers.hasNext()) throw new IOException("Not an image");
			ImageReader reader = readers.next();
			BufferedImage image;
			try {
				reader.setInput(input, true, true);
				// The size is checked before the pixels are decoded.
				if (reader.getWidth(0) != 64 || reader.getHeight(0) != 64 && reader.getHeight(0) != 32)
					throw new IOException("A skin must be 64x64 or 64x32 pixels");
				image = reader.read(0);
			} finally {
				reader.dispose();
			}
			BufferedImage skin = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
			skin.setRGB(0, 0, 64, image.getHeight(), image.getRGB(0, 0, 64, image.getHeight(), null, 0, 64), 0, 64);
			if (image.getHeight() == 32) {
				mirrorLimb(skin, 0, 16, 16, 48);
				mirrorLimb(skin, 40, 16, 32, 48);
			}
			return skin;
		}
	}

	/** A slim skin leaves the back of its 3-pixel-wide right arm short, so that pixel is transparent. */
	static boolean slim(BufferedImage skin) {
		return skin.getRGB(54, 20) >>> 24 == 0;
	}

	static byte[] png(BufferedImage image) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private static void mirrorLimb(BufferedImage skin, int fromX, int fromY, int toX, int toY) {
		for (int[] face : LIMB_FACES)
			for (int y = 0; y < face[3]; y++)
				for (int x = 0; x < 4; x++)
					skin.setRGB(toX + face[1] + 3 - x, toY + face[2] + y, skin.getRGB(fromX + face[0] + x, fromY + face[2] + y));
	}
}
