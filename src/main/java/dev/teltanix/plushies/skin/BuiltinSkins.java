package dev.teltanix.plushies.skin;

/** The game's 18 default player skins: indices 0-8 use slim arms and 9-17 wide arms. */
public final class BuiltinSkins {
	private static final String[] NAMES = {"alex", "ari", "efe", "kai", "makena", "noor", "steve", "sunny", "zuri"};

	private BuiltinSkins() {
	}

	public static void check(int index) {
		if (index < 0 || index >= 2 * NAMES.length) throw new IllegalArgumentException("Unknown built-in skin.");
	}

	/** The texture path in the game's own namespace. */
	public static String texture(int index) {
		check(index);
		return "textures/entity/player/" + (slim(index) ? "slim/" : "wide/") + NAMES[index % NAMES.length] + ".png";
	}

	static boolean slim(int index) {
		return index < NAMES.length;
	}
}
