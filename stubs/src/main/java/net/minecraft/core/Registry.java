// Stand-in for Minecraft's Registry: a keyed, id-numbered set of game objects (implemented by MappedRegistry).
package net.minecraft.core;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public interface Registry<T> extends Iterable<T> {
    /** key() */
    ResourceKey<? extends Registry<T>> m_123023_();

    /** get(ResourceLocation) */
    T m_7745_(ResourceLocation id);

    /** get(ResourceKey) */
    T m_6246_(ResourceKey<T> key);

    /** getKey(T) */
    ResourceLocation m_7981_(T value);

    default ResourceLocation getKey(T value) {
        return m_7981_(value);
    }

    /** getResourceKey(T) */
    Optional<ResourceKey<T>> m_7854_(T value);

    /** getId(T) */
    int m_7447_(T value);

    /** byId(int) */
    T m_7942_(int id);

    /** getOptional(ResourceLocation) */
    Optional<T> m_6612_(ResourceLocation id);

    /** containsKey(ResourceLocation) */
    boolean m_7804_(ResourceLocation id);

    /** keySet() */
    Set<ResourceLocation> m_6566_();

    /** asLookup() */
    default HolderLookup.RegistryLookup<T> m_255331_() {
        Registry<T> self = this;
        return new HolderLookup.RegistryLookup<>() {

            @Override
            public Optional<Holder.Reference<T>> m_254902_(ResourceKey<T> key) {
                // A new holder is made on every lookup, whereas Minecraft hands back the
                // registry's own stored reference each time.
                return self.m_6612_(key.m_135782_()).map(v -> new Holder.Reference<>(key, v));
            }
        };
    }

    /** getTagNames() */
    default Stream<TagKey<T>> m_203613_() {
        return TagKey.bound(m_123023_());
    }

    /** getTag(TagKey): the values bound to the tag, as holders; empty when the tag has none */
    default Optional<HolderSet.Named<T>> m_203431_(TagKey<T> tag) {
        List<Holder<T>> holders = new ArrayList<>();
        for (T value : tag.values()) holders.add(new Holder.Reference<>(m_7854_(value).orElse(null), value));
        // Minecraft returns a present, empty set for a tag that exists but holds no entries.
        return holders.isEmpty() ? Optional.empty() : Optional.of(new HolderSet.Named<>(tag, holders));
    }

    /** register(Registry, ResourceLocation, T) */
    static <V, T extends V> T m_122965_(Registry<V> registry, ResourceLocation id, T value) {
        ((MappedRegistry<V>) registry).register(ResourceKey.m_135785_(registry.m_123023_(), id), value);
        return value;
    }

    /** register(Registry, String, T) */
    static <V, T extends V> T m_122961_(Registry<V> registry, String id, T value) {
        return m_122965_(registry, new ResourceLocation(id), value);
    }
}
