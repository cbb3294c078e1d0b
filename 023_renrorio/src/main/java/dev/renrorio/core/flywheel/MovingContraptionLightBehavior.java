package dev.renrorio.core.flywheel;

import dev.renrorio.api.Falloff;
import dev.renrorio.api.LightBehavior;
import dev.renrorio.api.LightEntry;
import dev.renrorio.api.LightEntrySink;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Light behavior for a single moving contraption.
 * Owns N local-space light sources. {@link #updateTransform} pushes the
 * current {@link WorldTransform}; {@link #emit} projects each local source
 * into world coordinates and reports them under a stable
 * per-(contraption, source) ID.
 *
 * <p>Lifecycle: registered by id via {@link MovingContraptionRegistry};
 * {@link #isRemoved()} returns true once the registry unregisters it.
 */
public final class MovingContraptionLightBehavior implements LightBehavior {

    /** Radius reported for every emitted source. */
    private static final double MAX_RADIUS = 7.75;

    /** Single local-space light source. */
    private record Source(double lx, double ly, double lz,
                          int luminance, float r, float g, float b) {}

    /**
     * Also the prefix of every emitted source ID, so two behaviors sharing an id would report
     * clashing IDs.
     */
    private final String contraptionId;
    /**
     * Only ever appended to, so a source's list index never changes and can serve as the stable
     * suffix of its emitted ID.
     */
    private final List<Source> sources = new ArrayList<>();
    /** Null until the first {@link #updateTransform} call; we emit nothing
     *  before that because there is no meaningful world position. */
    @Nullable private WorldTransform currentTransform = null;
    /**
     * Set once by markRemoved and never reset; a removed behavior stays removed.
     */
    private boolean removed = false;

    public MovingContraptionLightBehavior(String contraptionId) {
        this.contraptionId = contraptionId;
    }

    // ---- Build API ----------------------------------------------------------

    /** Adds a local-space emissive point. Coordinates are in the carrier's
     *  local frame; {@link WorldTransform#applyForward} transforms them. */
    public void addSource(double localX, double localY, double localZ,
                          int luminance, float r, float g, float b) {
        sources.add(new Source(localX, localY, localZ, luminance, r, g, b));
    }

    /** Pushes the latest world transform. */
    public void updateTransform(WorldTransform t) {
        this.currentTransform = t;
    }

    /** Marks the contraption dormant; {@link #isRemoved()} flips true. */
    public void markRemoved() {
        this.removed = true;
    }

    public String contraptionId() { return contraptionId; }
    public int sourceCount() { return sources.size(); }

    // ---- LightBehavior contract --------------------------------------------

    @Override
    public void emit(LightEntrySink sink) {
        // Before the first transform there is no world position, so nothing is emitted.
        if (currentTransform == null) return;
        for (int i = 0; i < sources.size(); i++) {
            Source s = sources.get(i);
            // Local coordinates are kept as given and reprojected on every emit, so a new
            // transform moves every source at once.
            WorldTransform.Vec3 world = currentTransform.applyForward(s.lx, s.ly, s.lz);
            // Index-based ID: source 2 of contraption "cart" is always "cart:2", across ticks and
            // transforms.
            String sourceId = contraptionId + ":" + i;
            sink.accept(new LightEntry(
                sourceId,
                world.x(), world.y(), world.z(),
                s.luminance, MAX_RADIUS, Falloff.LINEAR,
                s.r, s.g, s.b));
        }
    }

    @Override
    public boolean isRemoved() { return removed; }
}
