// Stand-in for the game's net.minecraft.resources.Identifier, written from what this mod calls.
package net.minecraft.resources;

public record Identifier(String getNamespace, String getPath) {
    public Identifier {
        if (!getNamespace.matches("[a-z0-9_.-]+") || !getPath.matches("[a-z0-9_./-]+"))
            throw new IllegalArgumentException("Invalid identifier: " + getNamespace + ":" + getPath);
    }

    public static Identifier fromNamespaceAndPath(String namespace, String path) {
        return new Identifier(namespace, path);
    }

    public static Identifier withDefaultNamespace(String path) {
        return new Identifier("minecraft", path);
    }

    /** "namespace:path", or "path" in the default namespace. */
    public static Identifier parse(String text) {
        // A leading colon throws here; the game reads ":path" in the default namespace.
        int colon = text.indexOf(':');
        return colon < 0 ? withDefaultNamespace(text) : new Identifier(text.substring(0, colon), text.substring(colon + 1));
    }

    @Override
    public String toString() {
        return getNamespace + ":" + getPath;
    }
}
