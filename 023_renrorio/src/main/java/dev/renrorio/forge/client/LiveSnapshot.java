package dev.renrorio.forge.client;

import dev.renrorio.core.engine.spatial.SpatialIndex;

/**
 * Process-global "live" snapshot slot, set by {@link ClientTickHandler} whenever it
 * rebuilds or clears the engine's snapshot.
 */
public final class LiveSnapshot {

    /**
     * Volatile reference to the most recently published snapshot; {@link SpatialIndex#EMPTY}
     * until the first publish.
     */
    public static volatile SpatialIndex CURRENT = SpatialIndex.EMPTY;

    /**
     * The class only holds the static field; it is never instantiated.
     */
    private LiveSnapshot() {
        // No instances.
    }
}
