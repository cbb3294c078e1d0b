/*
 * Immutable point light that validates its position and reach at construction, then precomputes
 * its cell key, section box, squared radii, cutoff radius and fingerprint. Spatial queries are
 * answered from these cached values. luminanceAt evaluates the falloff at a block centre inside
 * maxRadius. forEachCoveredCell, forEachAffectingPosition and distribute enumerate cells, blocks
 * and sections inside the smaller cutoff sphere. Cell enumeration returns false instead of
 * throwing when its reach is too large. equals, hashCode and the fingerprint all derive from the
 * same value fields, but sourceId enters only equals and hashCode.
 */
package dev.renrorio.core.engine.source;

import dev.renrorio.api.Falloff;
import dev.renrorio.api.LightContribution;
import dev.renrorio.core.engine.scheduler.Sections;
import dev.renrorio.core.engine.spatial.CellKey;
import dev.renrorio.core.engine.spatial.SpatialEntry;

/**
 * Entrada imutável de uma fonte de luz pontual.
 *
 * <p>{@code maxRadius} é o raio além do qual a luminância é zero. {@code cutoffRadius}
 * é o raio, limitado a {@code maxRadius}, a partir do qual o falloff deixa de
 * contribuir; a colocação em células e seções e a enumeração de posições usam
 * {@code cutoffRadius}.</p>
 *
 * <p>Equality é baseada em todo componente data-record — dois emits do mesmo
 * estado fonte são equivalentes (suportando a reutilização de cache de snapshot).</p>
 */
public final class PointLightEntry implements SpatialEntry {
    /**
     * Caps on the padded box. forEachCoveredCell returns false above the cell cap, and the
     * constructor throws above the section cap, which it checks against the sections distribute
     * will scan.
     */
    private static final long MAX_INDEXED_CELL_REFERENCES = 32_768L;
    private static final long MAX_DISTRIBUTED_SECTION_REFERENCES = 32_768L;

    private final long   sourceId;
    private final double x, y, z;
    private final double luminance;
    private final double maxRadius;     // farthest spread; zero luminance sits here
    private final Falloff falloff;
    private final float  red, green, blue;
    /** Célula do bloco que contém a fonte, pré-computada na construção. */
    private final long   cellKey;
    private final double maxRadiusSq;
    /**
     * Infinity when maxRadius is 0. luminanceAt then never calls the falloff, because every distSq
     * is at least 0, which equals maxRadiusSq.
     */
    private final double invMaxRadius;
    private final long fingerprint;
    /** Raio a partir do qual a luz deixa de contribuir —
     *  {@code falloff.cutoffRadius(luminance, maxRadius, inv)}, ou {@code maxRadius}
     *  quando esse valor sai de {@code [0, maxRadius]}. */
    private final double cutoffRadius;
    private final double cutoffRadiusSq;
    /**
     * Section bounds of the full maxRadius box, not the cutoff box; distribute scans one section
     * beyond them on each side.
     */
    private final int minSectionX, maxSectionX;
    private final int minSectionY, maxSectionY;
    private final int minSectionZ, maxSectionZ;

    /** Construtor de valor única / back-compat. {@code sourceId} é sintetizado a partir
     *  da posição quantizada. Prefira o construtor explícito quando um slot id limpo
     *  está disponível. */
    public PointLightEntry(double x, double y, double z,
                           double luminance, double maxRadius, Falloff falloff,
                           float red, float green, float blue) {
        this(syntheticSourceId(x, y, z),
             x, y, z, luminance, maxRadius, falloff,
             red, green, blue);
    }

    /**
     * Rounding to hundredths gives nearby positions the same id: x=1.004 and x=1.001 both give
     * qx=100.
     */
    private static long syntheticSourceId(double x, double y, double z) {
        // Quantiza em centésimos de bloco + rotate-xor.
        long qx = Math.round(x * 100);
        long qy = Math.round(y * 100);
        long qz = Math.round(z * 100);
        return Long.rotateLeft(qx, 21) ^ Long.rotateLeft(qy, 42) ^ qz;
    }

    public PointLightEntry(long sourceId,
                           double x, double y, double z,
                           double luminance, double maxRadius, Falloff falloff,
                           float red, float green, float blue) {
        // All validation runs before any field is assigned, so a rejected light throws
        // IllegalArgumentException without building a partial object.
        if (!Double.isFinite(x) || !Double.isFinite(y) || !Double.isFinite(z)) {
            throw new IllegalArgumentException("Point-light position must be finite");
        }
        if (!Double.isFinite(maxRadius) || maxRadius < 0.0) {
            throw new IllegalArgumentException("Point-light radius must be finite and non-negative");
        }
        // Block box of the full maxRadius sphere; for example x=10.5 with radius 3 spans blocks 7
        // to 13.
        double minBlockX = Math.floor(x - maxRadius);
        double maxBlockX = Math.floor(x + maxRadius);
        double minBlockY = Math.floor(y - maxRadius);
        double maxBlockY = Math.floor(y + maxRadius);
        double minBlockZ = Math.floor(z - maxRadius);
        double maxBlockZ = Math.floor(z + maxRadius);
        // Checked before the (int) casts below, which would otherwise saturate at the int limits.
        if (!isBlockCoordinateRange(minBlockX, maxBlockX)
                || !isBlockCoordinateRange(minBlockY, maxBlockY)
                || !isBlockCoordinateRange(minBlockZ, maxBlockZ)) {
            throw new IllegalArgumentException("Point-light reach exceeds integer block coordinates");
        }
        // The cell box is padded by one cell on each side, as in forEachCoveredCell, and both
        // corners must fit CellKey's packing.
        int minCellX = CellKey.blockToCell((int) minBlockX) - 1;
        int maxCellX = CellKey.blockToCell((int) maxBlockX) + 1;
        int minCellY = CellKey.blockToCell((int) minBlockY) - 1;
        int maxCellY = CellKey.blockToCell((int) maxBlockY) + 1;
        int minCellZ = CellKey.blockToCell((int) minBlockZ) - 1;
        int maxCellZ = CellKey.blockToCell((int) maxBlockZ) + 1;
        if (!CellKey.isPackable(minCellX, minCellY, minCellZ)
                || !CellKey.isPackable(maxCellX, maxCellY, maxCellZ)) {
            throw new IllegalArgumentException("Point-light reach exceeds packed cell coordinates");
        }
        this.sourceId  = sourceId;
        this.x = x;
        this.y = y;
        this.z = z;
        this.luminance = luminance;
        this.maxRadius = maxRadius;
        this.falloff   = falloff;
        this.red = red;
        this.green = green;
        this.blue = blue;
        this.minSectionX = Sections.blockToSection((int) minBlockX);
        this.maxSectionX = Sections.blockToSection((int) maxBlockX);
        this.minSectionY = Sections.blockToSection((int) minBlockY);
        this.maxSectionY = Sections.blockToSection((int) maxBlockY);
        this.minSectionZ = Sections.blockToSection((int) minBlockZ);
        this.maxSectionZ = Sections.blockToSection((int) maxBlockZ);
        // The +3 counts the inclusive range plus the extra section distribute visits on each side;
        // sections 0..1 give 4 per axis and 64 in total. The per-axis checks come first, so the
        // product of three values each at most 32768 cannot overflow a long.
        long sectionCountX = (long) maxSectionX - minSectionX + 3L;
        long sectionCountY = (long) maxSectionY - minSectionY + 3L;
        long sectionCountZ = (long) maxSectionZ - minSectionZ + 3L;
        if (sectionCountX > MAX_DISTRIBUTED_SECTION_REFERENCES
                || sectionCountY > MAX_DISTRIBUTED_SECTION_REFERENCES
                || sectionCountZ > MAX_DISTRIBUTED_SECTION_REFERENCES
                || sectionCountX * sectionCountY * sectionCountZ > MAX_DISTRIBUTED_SECTION_REFERENCES) {
            throw new IllegalArgumentException("Point-light radius affects too many chunk sections");
        }
        this.cellKey = CellKey.fromBlockPos(
                (int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
        this.maxRadiusSq = maxRadius * maxRadius;
        this.invMaxRadius = 1.0 / maxRadius;
        // The falloff chooses where its contribution ends. A negative, NaN or
        // larger-than-maxRadius result falls back to maxRadius, keeping cutoffRadius within [0,
        // maxRadius].
        double cutoff = falloff.cutoffRadius(luminance, maxRadius, invMaxRadius);
        this.cutoffRadius = (cutoff >= 0.0 && cutoff <= maxRadius) ? cutoff : maxRadius;
        this.cutoffRadiusSq = cutoffRadius * cutoffRadius;
        // Must run last because it reads the fields assigned above.
        this.fingerprint = computeFingerprint();
    }

    public double x() { return x; }
    public double y() { return y; }
    public double z() { return z; }
    public double luminance() { return luminance; }
    /** Raio máximo em blocos; a partir desta distância a luminância é zero. */
    public double maxRadius() { return maxRadius; }
    public Falloff falloff() { return falloff; }
    public float red()   { return red; }
    public float green() { return green; }
    public float blue()  { return blue; }

    @Override public long sourceId() { return sourceId; }

    @Override public long cellKey() { return cellKey; }

    @Override public double affectingRadius() { return cutoffRadius; }

    @Override public double maxLuminance() { return luminance; }

    @Override
    public LightContribution contributionAt(int worldX, int worldY, int worldZ) {
        double light = luminanceAt(worldX, worldY, worldZ);
        // Any non-positive level returns the shared ZERO instead of allocating a contribution.
        if (light <= 0.0) return LightContribution.ZERO;
        return new LightContribution(light, red, green, blue);
    }

    @Override
    public double luminanceAt(int worldX, int worldY, int worldZ) {
        // Distances are taken from the block centre, so block 10 with a source at x=10.5 gives
        // dx=0.
        double dx = worldX + 0.5 - x;
        double dy = worldY + 0.5 - y;
        double dz = worldZ + 0.5 - z;
        double distSq = dx * dx + dy * dy + dz * dz;
        // The cut is at maxRadius, not cutoffRadius. This can report light at blocks that the
        // enumerations skip when the cutoff is smaller.
        if (distSq >= maxRadiusSq) return 0.0;
        return falloff.evaluateSq(distSq, luminance, maxRadiusSq, invMaxRadius);
    }

    @Override
    public boolean forEachCoveredCell(CoveredCellConsumer consumer) {
        if (!Double.isFinite(cutoffRadius) || cutoffRadius < 0.0) {
            return false;
        }
        // A zero cutoff reaches no block centre, because every gap is at least 0, so nothing is
        // emitted but the call still reports success.
        if (cutoffRadius == 0.0) {
            return true;
        }
        double blockXLo = Math.floor(x - cutoffRadius);
        double blockXHi = Math.floor(x + cutoffRadius);
        double blockYLo = Math.floor(y - cutoffRadius);
        double blockYHi = Math.floor(y + cutoffRadius);
        double blockZLo = Math.floor(z - cutoffRadius);
        double blockZHi = Math.floor(z + cutoffRadius);
        if (!isBlockCoordinateRange(blockXLo, blockXHi)
                || !isBlockCoordinateRange(blockYLo, blockYHi)
                || !isBlockCoordinateRange(blockZLo, blockZHi)) {
            return false;
        }

        // The extra cell on each side widens the range, and the per-axis gap tests below prune it
        // again.
        int cxLo = CellKey.blockToCell((int) blockXLo) - 1;
        int cxHi = CellKey.blockToCell((int) blockXHi) + 1;
        int cyLo = CellKey.blockToCell((int) blockYLo) - 1;
        int cyHi = CellKey.blockToCell((int) blockYHi) + 1;
        int czLo = CellKey.blockToCell((int) blockZLo) - 1;
        int czHi = CellKey.blockToCell((int) blockZHi) + 1;
        // Per-axis limits are checked before multiplying so the product cannot overflow.
        long cellsX = (long) cxHi - cxLo + 1L;
        long cellsY = (long) cyHi - cyLo + 1L;
        long cellsZ = (long) czHi - czLo + 1L;
        if (cellsX > MAX_INDEXED_CELL_REFERENCES
                || cellsY > MAX_INDEXED_CELL_REFERENCES
                || cellsZ > MAX_INDEXED_CELL_REFERENCES) {
            return false;
        }
        long cellCount = cellsX * cellsY * cellsZ;
        if (cellCount > MAX_INDEXED_CELL_REFERENCES) {
            return false;
        }

        // Loops run in Y, Z, X order, so a plane or row whose partial squared gap already reaches
        // the cutoff is skipped before its inner loops run.
        for (int cy = cyLo; cy <= cyHi; cy++) {
            double dy = axisGapToBlockCenters(y, cy);
            double dySq = dy * dy;
            if (dySq >= cutoffRadiusSq) continue;
            for (int cz = czLo; cz <= czHi; cz++) {
                double dz = axisGapToBlockCenters(z, cz);
                double dyzSq = dySq + dz * dz;
                if (dyzSq >= cutoffRadiusSq) continue;
                for (int cx = cxLo; cx <= cxHi; cx++) {
                    double dx = axisGapToBlockCenters(x, cx);
                    if (dyzSq + dx * dx >= cutoffRadiusSq) continue;
                    consumer.accept(CellKey.pack(cx, cy, cz));
                }
            }
        }
        return true;
    }

    /**
     * NaN fails isFinite, and the bounds keep the later (int) casts from saturating.
     */
    private static boolean isBlockCoordinateRange(double lo, double hi) {
        return Double.isFinite(lo)
                && Double.isFinite(hi)
                && lo >= Integer.MIN_VALUE
                && hi <= Integer.MAX_VALUE;
    }

    /**
     * Distance along one axis from the source to the nearest block centre of an 8-block span
     * starting at cell*8. Those centres run from cell*8+0.5 to cell*8+7.5, and a source inside
     * that span gives 0; for example cell 1 with a source at 5.0 gives 3.5.
     */
    private static double axisGapToBlockCenters(double source, int cell) {
        double lo = cell * 8.0 + 0.5;
        double hi = lo + 7.0;
        if (source < lo) return lo - source;
        if (source > hi) return source - hi;
        return 0.0;
    }

    /**
     * Enumera os blocos dentro da caixa dada e do raio de cutoff que recebem luz
     * positiva, entregando cada um com sua luminância e cor ao {@code consumer}.
     */
    @Override
    public void forEachAffectingPosition(
            int minX,
            int maxX,
            int minY,
            int maxY,
            int minZ,
            int maxZ,
            PositionConsumer consumer
    ) {
        // Clamped to the caller's box. Floor and ceil of the cutoff reach include every block
        // whose centre could lie inside it; x=10.5 with cutoff 2 spans 8..13, and block 13 (centre
        // 13.5, gap 3) is rejected by the test below.
        int xLo = Math.max(minX, (int) Math.floor(x - cutoffRadius));
        int xHi = Math.min(maxX, (int) Math.ceil (x + cutoffRadius));
        int yLo = Math.max(minY, (int) Math.floor(y - cutoffRadius));
        int yHi = Math.min(maxY, (int) Math.ceil (y + cutoffRadius));
        int zLo = Math.max(minZ, (int) Math.floor(z - cutoffRadius));
        int zHi = Math.min(maxZ, (int) Math.ceil (z + cutoffRadius));
        // An empty intersection with the caller's box returns without visiting anything.
        if (xLo > xHi || yLo > yHi || zLo > zHi) return;

        double cutSq     = cutoffRadiusSq;
        double maxSq     = maxRadiusSq;
        double invMax    = invMaxRadius;
        double sx = x, sy = y, sz = z;
        double lum = luminance;
        float r = red, g = green, b = blue;
        Falloff f = falloff;

        // Source-centred formula: dx/dy/dz are block-centre to source delta,
        // matching luminanceAt so any enumerated sample contributes a non-zero
        // result when evaluated at the block's centre.
        for (int yi = yLo; yi <= yHi; yi++) {
            double dy = yi + 0.5 - sy; double dySq = dy * dy;
            if (dySq >= cutSq) continue;
            for (int zi = zLo; zi <= zHi; zi++) {
                double dz = zi + 0.5 - sz; double dyzSq = dySq + dz * dz;
                if (dyzSq >= cutSq) continue;
                for (int xi = xLo; xi <= xHi; xi++) {
                    double dx = xi + 0.5 - sx; double distSq = dyzSq + dx * dx;
                    // Strict comparison, as in the other enumerations, so a block centre exactly
                    // at the cutoff distance is left out.
                    if (distSq >= cutSq) continue;
                    double light = f.evaluateSq(distSq, lum, maxSq, invMax);
                    // The falloff can still return zero or less inside the cutoff, and such blocks
                    // are not delivered.
                    if (light <= 0.0) continue;
                    consumer.accept(xi, yi, zi, light, r, g, b);
                }
            }
        }
    }

    @Override
    public void distribute(SectionVisitor visitor) {
        // Every section visited is tagged with the same fingerprint of this light's value.
        long fp = fingerprint;
        // Scan one section beyond the AABB on each side and measure gaps to the
        // section box padded by half a block, keeping placement conservative.
        for (int sy = minSectionY - 1; sy <= maxSectionY + 1; sy++) {
            double dy = axisGapToSectionBlockCenters(y, sy);
            double dySq = dy * dy;
            if (dySq >= cutoffRadiusSq) continue;
            for (int sz = minSectionZ - 1; sz <= maxSectionZ + 1; sz++) {
                double dz = axisGapToSectionBlockCenters(z, sz);
                double dyzSq = dySq + dz * dz;
                if (dyzSq >= cutoffRadiusSq) continue;
                for (int sx = minSectionX - 1; sx <= maxSectionX + 1; sx++) {
                    double dx = axisGapToSectionBlockCenters(x, sx);
                    if (dyzSq + dx * dx >= cutoffRadiusSq) continue;
                    visitor.visit(Sections.pack(sx, sy, sz), fp);
                }
            }
        }
    }

    /**
     * Gap to a section widened by half a block on each side. Section s spans s*16-0.5 to
     * s*16+16.5, one block wider than its centres s*16+0.5..s*16+15.5, so the test can only keep
     * extra sections; section 0 with a source at 17.0 gives 0.5.
     */
    private static double axisGapToSectionBlockCenters(double source, int section) {
        double lo = section * 16.0 - 0.5;
        double hi = lo + 17.0;
        if (source < lo) return lo - source;
        if (source > hi) return source - hi;
        return 0.0;
    }

    /**
     * Equal entries always have equal fingerprints, because both are built from the same value
     * fields.
     */
    @Override public boolean supportsSnapshotReuse() { return true; }

    @Override
    public long fingerprint() {
        return fingerprint;
    }

    /**
     * Chains the value fields through mix64 in a fixed order. sourceId is not included, so lights
     * that differ only in id share a fingerprint. Float bits are masked to 32 bits so that a
     * negative int does not set the high half.
     */
    private long computeFingerprint() {
        long hash = mix64(Double.doubleToLongBits(x));
        hash = mix64(hash ^ Double.doubleToLongBits(y));
        hash = mix64(hash ^ Double.doubleToLongBits(z));
        hash = mix64(hash ^ Double.doubleToLongBits(luminance));
        hash = mix64(hash ^ Double.doubleToLongBits(maxRadius));
        hash = mix64(hash ^ falloff.ordinal());
        hash = mix64(hash ^ (Float.floatToIntBits(red) & 0xFFFF_FFFFL));
        hash = mix64(hash ^ (Float.floatToIntBits(green) & 0xFFFF_FFFFL));
        return mix64(hash ^ (Float.floatToIntBits(blue) & 0xFFFF_FFFFL));
    }

    /**
     * 64-bit mixer whose xor-shifts and multiplies spread each input bit across the whole output.
     */
    private static long mix64(long value) {
        value ^= value >>> 30;
        value *= 0xBF58476D1CE4E5B9L;
        value ^= value >>> 27;
        value *= 0x94D049BB133111EBL;
        return value ^ (value >>> 31);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PointLightEntry other)) return false;
        // Double.compare treats NaN as equal to itself and 0.0 as different from -0.0, in line
        // with Double.hashCode's bit-based hashing, so equals and hashCode agree.
        return sourceId == other.sourceId
                && Double.compare(x, other.x) == 0
                && Double.compare(y, other.y) == 0
                && Double.compare(z, other.z) == 0
                && Double.compare(luminance, other.luminance) == 0
                && Double.compare(maxRadius, other.maxRadius) == 0
                && falloff == other.falloff
                && Float.compare(red, other.red) == 0
                && Float.compare(green, other.green) == 0
                && Float.compare(blue, other.blue) == 0;
    }

    @Override
    public int hashCode() {
        int result = Long.hashCode(sourceId);
        result = 31 * result + Double.hashCode(x);
        result = 31 * result + Double.hashCode(y);
        result = 31 * result + Double.hashCode(z);
        result = 31 * result + Double.hashCode(luminance);
        result = 31 * result + Double.hashCode(maxRadius);
        result = 31 * result + falloff.hashCode();
        result = 31 * result + Float.hashCode(red);
        result = 31 * result + Float.hashCode(green);
        return 31 * result + Float.hashCode(blue);
    }

    @Override
    public String toString() {
        return "PointLightEntry[sourceId=" + sourceId + ", x=" + x + ", y=" + y + ", z=" + z
                + ", luminance=" + luminance + ", maxRadius=" + maxRadius
                + ", falloff=" + falloff + ", red=" + red + ", green=" + green
                + ", blue=" + blue + "]";
    }
}
