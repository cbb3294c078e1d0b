// Stand-in for Minecraft's MappedRegistry: entries kept in insertion order with ids, keys and an optional default.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final ResourceLocation defaultId;
    private final Map<ResourceLocation, T> byLocation = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new IdentityHashMap<>();
    private final List<T> byId = new ArrayList<>();
    private final Map<T, Integer> toId = new IdentityHashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this(key, null);
    }

    public MappedRegistry(ResourceKey<? extends Registry<T>> key, ResourceLocation defaultId) {
        this.key = key;
        this.defaultId = defaultId;
    }

    public synchronized T register(ResourceKey<T> entryKey, T value) {
        ResourceLocation id = entryKey.m_135782_();
        // Only the id is checked for duplicates; Minecraft also rejects a null key or value, a
        // value already registered, and any registration once the registry is frozen.
        if (byLocation.containsKey(id)) throw new IllegalStateException("Duplicate registration " + id + " in " + key.m_135782_());
        byLocation.put(id, value);
        byValue.put(value, id);
        toId.put(value, byId.size());
        byId.add(value);
        return value;
    }

    private T orDefault(T value) {
        return value != null || defaultId == null ? value : byLocation.get(defaultId);
    }

    @Override
    public ResourceKey<? extends Registry<T>> m_123023_() {
        return key;
    }

    @Override
    public T m_7745_(ResourceLocation id) {
        return orDefault(id == null ? null : byLocation.get(id));
    }

    @Override
    @SuppressWarnings("unchecked")
    public T m_6246_(ResourceKey<T> entryKey) {
        return entryKey == null ? null : m_7745_(entryKey.m_135782_());
    }

    @Override
    public ResourceLocation m_7981_(T value) {
        ResourceLocation id = byValue.get(value);
        return id != null ? id : defaultId;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Optional<ResourceKey<T>> m_7854_(T value) {
        ResourceLocation id = byValue.get(value);
        return id == null ? Optional.empty() : Optional.of(ResourceKey.m_135785_((ResourceKey<? extends Registry<T>>) key, id));
    }

    @Override
    public int m_7447_(T value) {
        Integer id = toId.get(value);
        return id == null ? -1 : id;
    }

    @Override
    public T m_7942_(int id) {
        return orDefault(id >= 0 && id < byId.size() ? byId.get(id) : null);
    }

    @Override
    public Optional<T> m_6612_(ResourceLocation id) {
        return Optional.ofNullable(byLocation.get(id));
    }

    @Override
    public boolean m_7804_(ResourceLocation id) {
        return byLocation.containsKey(id);
    }

    @Override
    public Set<ResourceLocation> m_6566_() {
        return Collections.unmodifiableSet(byLocation.keySet());
    }

    public Set<Map.Entry<ResourceLocation, T>> entries() {
        return Collections.unmodifiableSet(byLocation.entrySet());
    }

    @Override
    public Iterator<T> iterator() {
        return Collections.unmodifiableList(new ArrayList<>(byId)).iterator();
    }
}
