// Stand-in for Minecraft's TagKey: a named tag of a registry; holds the values code binds to it (bind/contains/values) and answers membership from them.
package net.minecraft.tags;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** registry = f_203867_, location = f_203868_ */
public record TagKey<T>(ResourceKey<? extends Registry<T>> f_203867_, ResourceLocation f_203868_) {
    private static final Map<TagKey<?>, Set<Object>> BOUND = new ConcurrentHashMap<>();

    /** create(ResourceKey, ResourceLocation) */
    public static <T> TagKey<T> m_203882_(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        return new TagKey<>(registry, location);
    }

    /** Binds values to this tag (what a loaded tag file or the code puts in it). */
    @SafeVarargs
    public final TagKey<T> bind(T... values) {
        Set<Object> set = BOUND.computeIfAbsent(this, k -> Collections.synchronizedSet(new LinkedHashSet<>()));
        Collections.addAll(set, values);
        return this;
    }

    /** Whether the value is bound to this tag. */
    public boolean contains(Object value) {
        Set<Object> set = BOUND.get(this);
        return set != null && set.contains(value);
    }

    /** The values bound to this tag, in binding order. */
    @SuppressWarnings("unchecked")
    public Set<T> values() {
        Set<Object> set = BOUND.get(this);
        if (set == null) {
            return Set.of();
        }
        synchronized (set) {
            return (Set<T>) Collections.unmodifiableSet(new LinkedHashSet<>(set));
        }
    }

    /** The tags of a registry that have values bound. */
    @SuppressWarnings("unchecked")
    public static <T> Stream<TagKey<T>> bound(ResourceKey<? extends Registry<T>> registry) {
        return BOUND.keySet().stream().filter(k -> k.f_203867_ == registry).map(k -> (TagKey<T>) k);
    }

    @Override
    public String toString() {
        return "TagKey[" + f_203867_.m_135782_() + " / " + f_203868_ + "]";
    }
}
