/*
 * Wraps a LightBehavior as a LightSource. emit converts each LightEntry the behavior produces into
 * a PointLightEntry, clamping luminance to at most 15 and radius to [0, 64], and drops entries
 * whose luminance is not positive or whose radius is NaN. Removal status is read straight from the
 * behavior.
 */
package dev.renrorio.core.engine.source;

import dev.renrorio.api.LightBehavior;
import dev.renrorio.api.LightEntry;
import dev.renrorio.core.engine.LightSource;

/**
 * Bridges the connector-owned {@link LightBehavior} surface to the runtime-owned
 * {@link LightSource} contract.
 */
public final class LightBehaviorAdapter implements LightSource {
    private static final double MAX_BEHAVIOR_RADIUS = 64.0d;

    private final LightBehavior behavior;

    public LightBehaviorAdapter(LightBehavior behavior) {
        this.behavior = behavior;
    }

    public LightBehavior delegate() {
        return behavior;
    }

    @Override
    public void emit(SpatialEntrySink sink) {
        behavior.emit(entry -> {
            PointLightEntry converted = toPointLightEntry(entry);
            if (converted != null) {
                sink.accept(converted);
            }
        });
    }

    @Override
    public boolean isRemoved() {
        return behavior.isRemoved();
    }

    private static PointLightEntry toPointLightEntry(LightEntry e) {
        double lum = Math.min(15.0, e.luminance());
        // Written as a negated comparison so that a NaN luminance is dropped along with zero and
        // negative values.
        if (!(lum > 0.0)) {
            return null;
        }
        // Negative radii become 0. A NaN radius survives both clamps, so such an entry is
        // dropped.
        double radius = Math.min(Math.max(0.0, e.radius()), MAX_BEHAVIOR_RADIUS);
        if (Double.isNaN(radius)) {
            return null;
        }

        return new PointLightEntry(
                stableSourceId(e.sourceId()),
                e.x(), e.y(), e.z(),
                lum,
                radius,
                e.falloff(),
                e.r(), e.g(), e.b());
    }

    private static long stableSourceId(String s) {
        // XOR-then-multiply hash over each UTF-16 char, so equal id strings always give the same
        // long; distinct strings can still collide.
        long h = 1469598103934665603L;
        for (int i = 0; i < s.length(); i++) {
            h ^= s.charAt(i);
            h *= 0x100000001b3L;
        }
        return h;
    }
}
