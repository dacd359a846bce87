// Stand-in for Minecraft's ResourceLocation: namespace:path ids with the game's character rules.
package net.minecraft.resources;

public final class ResourceLocation {
    private final String namespace;
    private final String path;

    private ResourceLocation(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    public static ResourceLocation fromNamespaceAndPath(String namespace, String path) {
        ResourceLocation id = tryBuild(namespace, path);
        if (id == null) {
            // Minecraft throws its own ResourceLocationException here and in parse; this stub
            // throws IllegalArgumentException, so a catch written for the game's exception type
            // would not match.
            throw new IllegalArgumentException("Non [a-z0-9_.-] character in resource location: " + namespace + ":" + path);
        }
        return id;
    }

    public static ResourceLocation parse(String text) {
        ResourceLocation id = tryParse(text);
        if (id == null) {
            throw new IllegalArgumentException("Invalid resource location: " + text);
        }
        return id;
    }

    /** An id without a namespace, or with an empty one, is in the minecraft namespace; null when a character is not allowed. */
    public static ResourceLocation tryParse(String text) {
        int colon = text.indexOf(':');
        if (colon < 0) {
            return tryBuild("minecraft", text);
        }
        return tryBuild(colon == 0 ? "minecraft" : text.substring(0, colon), text.substring(colon + 1));
    }

    public static boolean isAllowedInResourceLocation(char c) {
        return c == ':' || isAllowed(c, true);
    }

    private static ResourceLocation tryBuild(String namespace, String path) {
        boolean valid = namespace.chars().allMatch(c -> isAllowed((char) c, false))
                && path.chars().allMatch(c -> isAllowed((char) c, true));
        return valid ? new ResourceLocation(namespace, path) : null;
    }

    private static boolean isAllowed(char c, boolean inPath) {
        return c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || c == '_' || c == '.' || c == '-' || inPath && c == '/';
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ResourceLocation id && namespace.equals(id.namespace) && path.equals(id.path);
    }

    @Override
    public int hashCode() {
        return 31 * namespace.hashCode() + path.hashCode();
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
