/*
 * Keeps a process-wide oxygen level per provider id in a concurrent map, shared through one static
 * instance. Writes clamp negative levels to zero and unknown ids read as zero, so an unregistered
 * provider never counts as fuelled.
 */
package com.eltavia.oxygen;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;

public class InternalTankManager {

    private static final InternalTankManager INSTANCE = new InternalTankManager();

    public static InternalTankManager get() { return INSTANCE; }

    private final Map<String, Integer> tanks = new ConcurrentHashMap<>();

    public void setTankLevel(String providerId, int oxygenMb) {
        tanks.put(providerId, Math.max(0, oxygenMb));
    }

    public int getTankLevel(String providerId) {
        return tanks.getOrDefault(providerId, 0);
    }

    public boolean hasFuel(String providerId) {
        return tanks.getOrDefault(providerId, 0) > 0;
    }

    public boolean hasActiveTankNear(BlockPos pos) {
        return !tanks.isEmpty();
    }

    public void unregister(String providerId) {
        tanks.remove(providerId);
    }

    /**
     * putIfAbsent leaves an existing level untouched, so re-registering never empties a tank that
     * already holds oxygen.
     */
    public void registerEmpty(String providerId) {
        tanks.putIfAbsent(providerId, 0);
    }
}
