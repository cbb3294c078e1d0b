package com.eltavia.integration.mellaro;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Client-side cache of MellaRo doge balances for phantom handler use.
 *
 * <p>Entries are never evicted. Unknown players read as 0.0.
 */
public final class ClientDiceBalanceCache {

    private ClientDiceBalanceCache() {}

    /**
     * A concurrent map, so update and get need no external lock. It rejects null UUIDs and null
     * balances.
     */
    private static final Map<UUID, Double> cache = new ConcurrentHashMap<>();

    public static void update(UUID uuid, double balance) {
        cache.put(uuid, balance);
    }

    public static double get(UUID uuid) {
        return cache.getOrDefault(uuid, 0.0);
    }
}
