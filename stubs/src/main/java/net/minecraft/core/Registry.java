// Stand-in for Minecraft's Registry: a keyed, id-numbered set of game objects (implemented by MappedRegistry).
package net.minecraft.core;

import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public interface Registry<T> extends Iterable<T> {
    /** key() */
    ResourceKey<? extends Registry<T>> m_123023_();

    /** get(ResourceLocation) */
    T m_7745_(ResourceLocation id);

    /** get(ResourceKey) */
    T m_6246_(ResourceKey<T> key);

    /** getKey(T) */
    ResourceLocation m_7981_(T value);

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
