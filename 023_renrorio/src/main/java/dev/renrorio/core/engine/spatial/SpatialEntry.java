package dev.renrorio.core.engine.spatial;

import dev.renrorio.api.LightContribution;

import it.unimi.dsi.fastutil.longs.LongSet;

/**
 * Anything in the world that emits light. Each entry knows the
 * cell it lives in, can answer "how bright / how tinted am I at this
 * position?", and can describe the per-section light it contributes.
 */
public interface SpatialEntry {

    @FunctionalInterface
    interface PositionConsumer {
        void accept(int x, int y, int z, double luminance, float red, float green, float blue);
    }

    @FunctionalInterface
    interface SectionVisitor {
        void visit(long sectionKey, long sensitivityFingerprint);
    }

    @FunctionalInterface
    interface EntryConsumer {
        void accept(SpatialEntry entry);
    }

    @FunctionalInterface
    interface CoveredCellConsumer {
        void accept(long cellKey);
    }

    default long sourceId() {
        return cellKey() ^ 0x6A09E667F3BCC908L;
    }

    long cellKey();

    LightContribution contributionAt(int worldX, int worldY, int worldZ);

    default double luminanceAt(int worldX, int worldY, int worldZ) {
        return contributionAt(worldX, worldY, worldZ).luminance();
    }

    /**
     * This radius must bound where luminance is non-zero, because cells beyond it are never keyed
     * and queries there never see this entry.
     */
    default double affectingRadius() {
        return Double.POSITIVE_INFINITY;
    }

    /**
     * Queries stop once a candidate's maxLuminance is at or below the running best, so this must
     * never be below any luminance that contributionAt returns.
     */
    default double maxLuminance() {
        return 15.0;
    }

    /**
     * Visit every grid cell this entry can have a non-zero luminance
     * in, given its {@link #affectingRadius()}. This lets
     * {@link SpatialIndex} key the entry once per covered cell.
     *
     * <p>Returns false when the entry doesn't enumerate its covered
     * cells cheaply (infinite radius or a radius spanning more than
     * seven cells). Callers treat the entry as global in that case.
     * The default implementation handles a cubic footprint; entries
     * with other footprints may override.</p>
     */
    default boolean forEachCoveredCell(CoveredCellConsumer consumer) {
        double r = affectingRadius();
        if (!Double.isFinite(r) || r < 0.0) return false;
        // Reach in cells is 1 + floor((r - 0.5) / 8). Radii 0 to 0.49 give 0 (own cell only), 0.5
        // to 8.49 give 1 and 8.5 to 16.49 give 2. From 56.5 the count is 8, so the entry is
        // treated as global.
        double cells = 1.0 + Math.floor((r - 0.5) / 8.0);
        if (cells > 7.0) return false;
        int radius = Math.max(0, (int) cells);
        long key = cellKey();
        int cx = CellKey.unpackX(key);
        int cy = CellKey.unpackY(key);
        int cz = CellKey.unpackZ(key);
        // A neighbor outside the key budget would alias an in-range
        // cell under pack's bit-masking, so the cube can't be
        // represented.
        if (!CellKey.isPackable(cx - radius, cy - radius, cz - radius)
            || !CellKey.isPackable(cx + radius, cy + radius, cz + radius)) {
            return false;
        }
        // Emits (2 * radius + 1)^3 keys, at most 3,375 at radius 7.
        for (int dy = -radius; dy <= radius; dy++) {
            for (int dz = -radius; dz <= radius; dz++) {
                for (int dx = -radius; dx <= radius; dx++) {
                    consumer.accept(CellKey.pack(cx + dx, cy + dy, cz + dz));
                }
            }
        }
        return true;
    }

    /**
     * Per-chunk-section light this entry contributes. Implementers
     * visit every covered section.
     */
    void distribute(SectionVisitor visitor);

    /**
     * Cheap dependency summary. By default entries derive this from
     * {@link #distribute}; entries can override with a cheaper form.
     */
    default void contributeAffectedSections(LongSet out) {
        distribute((sectionKey, fingerprint) -> out.add(sectionKey));
    }

    /**
     * Visit every position with non-zero luminance from this entry inside
     * an inclusive world-space block box.
     */
    default void forEachAffectingPosition(
        int minX, int maxX, int minY, int maxY, int minZ, int maxZ,
        PositionConsumer consumer
    ) {
        for (int y = minY; y <= maxY; y++) {
            for (int z = minZ; z <= maxZ; z++) {
                for (int x = minX; x <= maxX; x++) {
                    LightContribution c = contributionAt(x, y, z);
                    if (c.luminance() > 0.0) {
                        consumer.accept(x, y, z, c.luminance(),
                            c.red(), c.green(), c.blue());
                    }
                }
            }
        }
    }

    default boolean supportsSnapshotReuse() {
        return false;
    }

    default long fingerprint() {
        // Multiplying by an odd constant is a bijection on 64-bit values, so distinct cell keys
        // give distinct default fingerprints. Entries sharing a cell still tie.
        return cellKey() * 0x9E3779B97F4A7C15L;
    }
}
