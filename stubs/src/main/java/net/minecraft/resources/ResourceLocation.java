// Stand-in for Minecraft's ResourceLocation: only what this project calls; a namespace:path id.
package net.minecraft.resources;

public class ResourceLocation implements Comparable<ResourceLocation> {
    private final String namespace;
    private final String path;

    public ResourceLocation(String namespace, String path) {
        // Minecraft throws ResourceLocationException here; this stub throws
        // IllegalArgumentException.
        if (!validNamespace(namespace) || !validPath(path))
            throw new IllegalArgumentException("Non [a-z0-9_.-] character in resource location: " + namespace + ":" + path);
        this.namespace = namespace;
        this.path = path;
    }

    public ResourceLocation(String id) { this(split(id)[0], split(id)[1]); }

    private static String[] split(String id) {
        int i = id.indexOf(':');
        return i >= 0 ? new String[]{i == 0 ? "minecraft" : id.substring(0, i), id.substring(i + 1)}
                : new String[]{"minecraft", id};
    }

    public static ResourceLocation tryParse(String id) {
        try { return id == null ? null : new ResourceLocation(id); } catch (IllegalArgumentException e) { return null; }
    }

    public static ResourceLocation of(String id, char sep) {
        int i = id.indexOf(sep);
        // Unlike Minecraft, a leading separator here leaves the namespace empty rather than
        // minecraft. An id without the separator is split on ':' rather than kept whole as the
        // path.
        return i >= 0 ? new ResourceLocation(id.substring(0, i), id.substring(i + 1)) : new ResourceLocation(id);
    }

    private static boolean validNamespace(String s) {
        for (char c : s.toCharArray())
            if (!(c == '_' || c == '-' || c == '.' || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9'))) return false;
        return true;
    }

    private static boolean validPath(String s) {
        for (char c : s.toCharArray())
            if (!(c == '_' || c == '-' || c == '.' || c == '/' || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9'))) return false;
        return true;
    }

    public String getNamespace() { return namespace; }
    public String getPath() { return path; }
    public String toLanguageKey() { return namespace + "." + path; }

    @Override public String toString() { return namespace + ":" + path; }
    @Override public boolean equals(Object o) {
        return o instanceof ResourceLocation r && r.namespace.equals(namespace) && r.path.equals(path);
    }
    @Override public int hashCode() { return 31 * namespace.hashCode() + path.hashCode(); }
    @Override public int compareTo(ResourceLocation o) {
        int c = path.compareTo(o.path);
        return c != 0 ? c : namespace.compareTo(o.namespace);
    }
}
