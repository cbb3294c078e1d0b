package dev.renrorio.core.flywheel;

import dev.renrorio.core.engine.LightingEngine;
import dev.renrorio.core.engine.source.LightBehaviorAdapter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Thread-safe per-id registry of moving-contraption behaviors. One
 * {@link MovingContraptionLightBehavior} per contraption id; the first
 * behavior for an id is bridged onto the engine, later calls for the same
 * id reuse the existing behavior.
 */
public final class MovingContraptionRegistry {

    private final LightingEngine engine;
    private final Map<String, MovingContraptionLightBehavior> behaviors = new ConcurrentHashMap<>();

    public MovingContraptionRegistry(LightingEngine engine) {
        this.engine = engine;
    }

    /** Ensures a behavior exists for {@code contraptionId}. The first call
     *  constructs + bridges onto the engine via {@link LightBehaviorAdapter}. */
    public void register(String contraptionId) {
        // ConcurrentHashMap runs this function at most once per absent key, so the engine gets
        // exactly one adapter per id even under concurrent register calls.
        behaviors.computeIfAbsent(contraptionId, id -> {
            MovingContraptionLightBehavior b = new MovingContraptionLightBehavior(id);
            engine.addSource(new LightBehaviorAdapter(b));
            return b;
        });
    }

    /**
     * Sources for an id that is not registered are dropped silently, so register must come first.
     */
    public void addSource(String contraptionId,
                          double localX, double localY, double localZ,
                          int luminance, float r, float g, float b) {
        MovingContraptionLightBehavior behavior = behaviors.get(contraptionId);
        // Unknown or already unregistered id: nothing happens.
        if (behavior == null) return;
        behavior.addSource(localX, localY, localZ, luminance, r, g, b);
    }

    /** Updates the contraption's world transform. No-op when the id has no
     *  registered behavior. */
    public void updateTransform(String contraptionId, WorldTransform t) {
        MovingContraptionLightBehavior behavior = behaviors.get(contraptionId);
        if (behavior == null) return;
        behavior.updateTransform(t);
    }

    /** Removes the behavior and marks it removed. Unknown ids are ignored. */
    public void unregister(String contraptionId) {
        // The engine is not called here; the removed flag on the behavior is the only signal it
        // gets.
        MovingContraptionLightBehavior behavior = behaviors.remove(contraptionId);
        if (behavior != null) behavior.markRemoved();
    }

    /** Marks every contraption light behavior removed and drops them all. */
    public void clear() {
        // Each behavior is taken out of the map by its own id and then flagged, so none leaves
        // the registry still reporting itself live.
        for (String id : behaviors.keySet()) {
            MovingContraptionLightBehavior b = behaviors.remove(id);
            if (b != null) b.markRemoved();
        }
    }

    public int size() { return behaviors.size(); }
}
