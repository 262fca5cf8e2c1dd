// Stand-in for Minecraft's Identifier: a namespace and a path, "namespace:path".
package net.minecraft.util;

import java.util.Objects;

/**
 * Accepts any namespace and path unchecked, unlike the game's Identifier, which rejects invalid
 * characters.
 */
public final class Identifier {
    private final String namespace;
    private final String path;

    public Identifier(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    public String getNamespace() { return namespace; }
    public String getPath() { return path; }

    @Override
    public boolean equals(Object o) {
        return o instanceof Identifier other && namespace.equals(other.namespace) && path.equals(other.path);
    }

    @Override
    public int hashCode() { return Objects.hash(namespace, path); }

    @Override
    public String toString() { return namespace + ":" + path; }
}
