package dev.renrorio.core.engine;

import dev.renrorio.core.engine.spatial.SpatialEntry;

import java.util.stream.Stream;

/**
 * A dynamic light source owned by the {@link LightingEngine}. On each rebuild
 * the engine asks the source to emit its spatial-index entries.
 */
public interface LightSource {

    /**
     * Registers this source's current spatial index entries into {@code out}.
     */
    void emit(SpatialEntrySink out);

    /**
     * Returns {@code true} when the rebuild driver should prune this source
     * from the engine's live set instead of re-emitting it. Defaults to
     * {@code false} so persistent sources stay registered until callers
     * explicitly remove them.
     */
    default boolean isRemoved() {
        return false;
    }

    @FunctionalInterface
    interface SpatialEntrySink {
        void accept(SpatialEntry entry);

        /**
         * The terminal forEach consumes the stream, so a stream passed here cannot be iterated
         * again. Entries are forwarded in encounter order.
         */
        default void acceptAll(Stream<SpatialEntry> entries) {
            entries.forEach(this::accept);
        }
    }
}
