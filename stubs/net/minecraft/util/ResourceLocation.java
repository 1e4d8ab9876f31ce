// Stand-in for Minecraft 1.16.5's ResourceLocation (no registry serves Minecraft): a namespaced id.
package net.minecraft.util;

public class ResourceLocation {

    private final String namespace;
    private final String path;

    public ResourceLocation(String namespace, String path) {
        if (!isValid(namespace, path)) {
            // Throws IllegalArgumentException here, where the real class throws
            // ResourceLocationException.
            throw new IllegalArgumentException("Non [a-z0-9/._-] character in location: " + namespace + ":" + path);
        }
        this.namespace = namespace;
        this.path = path;
    }

    /** tryCreate: "path" alone means the minecraft namespace; a malformed id gives null. */
    public static ResourceLocation func_208304_a(String id) {
        int colon = id.indexOf(':');
        // A leading colon leaves an empty namespace and so gives null, where the real class uses
        // minecraft.
        String namespace = colon < 0 ? "minecraft" : id.substring(0, colon);
        String path = id.substring(colon + 1);
        return isValid(namespace, path) ? new ResourceLocation(namespace, path) : null;
    }

    private static boolean isValid(String namespace, String path) {
        return namespace.matches("[a-z0-9_.-]+") && path.matches("[a-z0-9/._-]+");
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ResourceLocation
                && namespace.equals(((ResourceLocation) other).namespace)
                && path.equals(((ResourceLocation) other).path);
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
