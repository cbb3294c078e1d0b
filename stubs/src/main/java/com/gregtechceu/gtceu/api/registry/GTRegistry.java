// Stand-in for GTCEu's GTRegistry: one of GTCEu's own registries, entries by key in insertion order.
package com.gregtechceu.gtceu.api.registry;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Holds entries in insertion order; registering a key twice throws, and every method is
 * synchronized.
 */
public class GTRegistry<K, V> {
    private final Map<K, V> entries = new LinkedHashMap<>();

    public synchronized void register(K key, V value) {
        if (entries.containsKey(key)) throw new IllegalStateException("Duplicate registration " + key);
        entries.put(key, value);
    }

    public synchronized V get(K key) {
        return entries.get(key);
    }

    public synchronized K getKey(V value) {
        for (Map.Entry<K, V> e : entries.entrySet()) if (e.getValue() == value) return e.getKey();
        return null;
    }

    public synchronized Set<V> values() {
        return Collections.unmodifiableSet(new LinkedHashSet<>(entries.values()));
    }
}
