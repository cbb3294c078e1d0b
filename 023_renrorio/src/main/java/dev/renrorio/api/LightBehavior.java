package dev.renrorio.api;

/**
 * Registrable light emitter. Emits entries via {@link LightEntrySink}.
 */
public interface LightBehavior {

    /**
     * May push any number of entries into the sink, including none.
     */
    void emit(LightEntrySink sink);

    /** Returns true once the behaviour should no longer be used. */
    default boolean isRemoved() {
        return false;
    }
}
