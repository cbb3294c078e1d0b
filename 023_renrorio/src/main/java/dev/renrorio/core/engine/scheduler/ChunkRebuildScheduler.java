package dev.renrorio.core.engine.scheduler;

import dev.renrorio.core.engine.spatial.SpatialIndex;

import it.unimi.dsi.fastutil.longs.LongIterator;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

/**
 * Decide quais seções precisam de rebuild a partir dos snapshots anterior e atual.
 */
public interface ChunkRebuildScheduler {

    /**
     * @param prev snapshot anterior (nunca {@code null})
     * @param next snapshot atual (nunca {@code null})
     * @param camSectionX seção X do ponto de vista do viewer
     * @param camSectionY seção Y do ponto de vista do viewer
     * @param camSectionZ seção Z do ponto de vista do viewer
     * @return conjunto de seções dirty. O chamador pode mutá-lo.
     */
    LongSet diff(SpatialIndex prev, SpatialIndex next,
                 int camSectionX, int camSectionY, int camSectionZ);

    /**
     * Implementação conservadora: marca cada seção tocada por qualquer um dos dois snapshots.
     */
    final class Simple implements ChunkRebuildScheduler {
        /**
         * The camera coordinates are ignored, so every viewer gets the same result.
         */
        @Override
        public LongSet diff(SpatialIndex prev, SpatialIndex next,
                            int camSectionX, int camSectionY, int camSectionZ) {
            LongSet out = new LongOpenHashSet();
            // Collecting both snapshots marks sections a light has left as well as sections it now
            // reaches; the set keeps one copy of a section both report.
            prev.collectAffectedSections(out);
            next.collectAffectedSections(out);
            return out;
        }
    }

    /**
     * Variante de raio: ignora seções além de uma distância (em seções, métrica de
     * Chebyshev) a partir da câmera.
     */
    final class Culling implements ChunkRebuildScheduler {
        private final int maxSectionRadius;

        public Culling(int maxSectionRadius) {
            this.maxSectionRadius = maxSectionRadius;
        }

        @Override
        public LongSet diff(SpatialIndex prev, SpatialIndex next,
                            int camSectionX, int camSectionY, int camSectionZ) {
            // The full union is built before filtering, so a section reported by either snapshot
            // is kept whenever it lies within range.
            LongSet all = new LongOpenHashSet();
            prev.collectAffectedSections(all);
            next.collectAffectedSections(all);
            LongSet out = new LongOpenHashSet();
            LongIterator it = all.longIterator();
            while (it.hasNext()) {
                long k = it.nextLong();
                int dx = Math.abs(Sections.unpackX(k) - camSectionX);
                int dy = Math.abs(Sections.unpackY(k) - camSectionY);
                int dz = Math.abs(Sections.unpackZ(k) - camSectionZ);
                // The bound is inclusive. Radius 0 keeps only the camera's section, radius 2 keeps
                // a 5x5x5 cube, and a negative radius keeps nothing.
                if (Math.max(dx, Math.max(dy, dz)) <= maxSectionRadius) {
                    out.add(k);
                }
            }
            return out;
        }
    }
}
