// Stand-in for Minecraft's ResourceLocation: a checked namespace:path id ("minecraft" when no namespace is given).
package net.minecraft.resources;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

public class ResourceLocation implements Comparable<ResourceLocation> {
    /** CODEC: the id as a string */
    public static final Codec<ResourceLocation> f_135803_ = new Codec<>() {
        @Override
        public <T> DataResult<T> encode(ResourceLocation input, DynamicOps<T> ops, T prefix) {
            // Only the id string comes back and prefix is ignored. The game builds this codec on
            // Codec.STRING, which merges the string into prefix. Results therefore differ only for
            // a non-empty prefix.
            return DataResult.success(ops.createString(input.toString()));
        }

        @Override
        public <T> DataResult<Pair<ResourceLocation, T>> decode(DynamicOps<T> ops, T input) {
            return ops.getStringValue(input).flatMap(s -> {
                ResourceLocation id = m_135820_(s);
                // The remainder returned is the whole input. The game's string codec returns
                // ops.empty() as the remainder.
                return id == null ? DataResult.error(() -> "Not a valid resource location: " + s) : DataResult.success(Pair.of(id, input));
            });
        }
    };

    private final String namespace;
    private final String path;

    public ResourceLocation(String id) {
        this(id.indexOf(':') > 0 ? id.substring(0, id.indexOf(':')) : "minecraft", id.substring(id.indexOf(':') + 1));
    }

    public ResourceLocation(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
        if (!valid(namespace, "[a-z0-9_.-]") || !valid(path, "[a-z0-9/_.-]"))
            throw new IllegalArgumentException("Non [a-z0-9/._-] character in location: " + namespace + ":" + path);
    }

    private static boolean valid(String s, String chars) {
        return s.matches(chars + "*");
    }

    public static ResourceLocation fromNamespaceAndPath(String namespace, String path) {
        return new ResourceLocation(namespace, path);
    }

    /** tryParse: null when the text is no valid id */
    public static ResourceLocation m_135820_(String id) {
        try {
            return new ResourceLocation(id);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** getPath */
    public String m_135815_() {
        return path;
    }

    public String getPath() {
        return m_135815_();
    }

    /** getNamespace */
    public String m_135827_() {
        return namespace;
    }

    public String getNamespace() {
        return m_135827_();
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ResourceLocation r && namespace.equals(r.namespace) && path.equals(r.path);
    }

    @Override
    public int hashCode() {
        return 31 * namespace.hashCode() + path.hashCode();
    }

    @Override
    public int compareTo(ResourceLocation o) {
        int c = path.compareTo(o.path);
        return c != 0 ? c : namespace.compareTo(o.namespace);
    }
}
