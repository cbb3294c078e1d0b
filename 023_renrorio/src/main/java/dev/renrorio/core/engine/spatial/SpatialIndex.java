/*
 * Builds and queries an immutable index of light emitters bucketed by 8-block cells. The build
 * step sorts entries by cell and then brightness, asks each entry which cells its radius covers,
 * and fills a candidate pool where each covered cell owns one contiguous run of entry indices.
 * Those runs are found through a dense prefix-sum array over the covered box when it is small
 * enough, and through a hash map of packed {start,end} pairs otherwise. Entries that cannot list
 * their cells go into a global list that every query checks. Per-cell runs and the global list
 * both hold entries in falling maxLuminance order, so the query loops can stop at the first
 * candidate whose maxLuminance cannot beat the running best.
 */
package dev.renrorio.core.engine.spatial;

import dev.renrorio.api.LightContribution;

import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.ints.IntArrays;
import it.unimi.dsi.fastutil.ints.IntComparator;
import it.unimi.dsi.fastutil.longs.Long2IntMap;
import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2LongOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongArrayList;
import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Generic immutable grid of {@link SpatialEntry}. Candidates are stored
 * CSR-style per cell; queries stop once no remaining candidate's
 * maxLuminance can beat the running best.
 */
public final class SpatialIndex {

    /** Range for cells without candidates; start and end are both -1, so it is empty. */
    private static final long NO_RANGE = -1L;

    /**
     * Inverted bounds (min above max) put every position outside, which is how an index with no
     * bounded entries rejects all cell lookups.
     */
    private static final int NO_BOUND_MIN = Integer.MAX_VALUE;
    private static final int NO_BOUND_MAX = Integer.MIN_VALUE;

    /**
     * Dense layout budget: never more than 16,384 slots, and otherwise at most max(4,096, 16 per
     * covered-cell reference).
     */
    private static final int MAX_DENSE_SLOTS = 16_384;
    private static final int MIN_DENSE_SLOTS = 4_096;
    private static final int DENSE_SLOTS_PER_REFERENCE = 16;

    /**
     * Returned by build for empty input; with no entries, a null dense array and inverted bounds,
     * every query answers zero or false.
     */
    public static final SpatialIndex EMPTY = new SpatialIndex(
        new SpatialEntry[0], new Long2IntOpenHashMap(), new Long2LongOpenHashMap(),
        new int[0], new int[0], 0.0, 0.0,
        NO_BOUND_MIN, NO_BOUND_MIN, NO_BOUND_MIN,
        NO_BOUND_MAX, NO_BOUND_MAX, NO_BOUND_MAX,
        null, 0, 0, 0, 0, 0
    );

    /** Entries sorted cell-ascending; index of the first entry per cell key. */
    private final SpatialEntry[] entries;
    /**
     * Own cell key -> index of its first entry in the sorted entries array; missing cells read as
     * -1.
     */
    private final Long2IntOpenHashMap startIndex;
    /** cell -> packed {start,end} over candidatePool; empty when cells are dense. */
    private final Long2LongOpenHashMap candidateRanges;
    /** Entry indices per cell, brightest first. */
    private final int[] candidatePool;
    /** Dense cell bounds ordered x, then z, then y; null uses the sparse maps. */
    private final int[] denseBounds;
    /**
     * Origin of the dense box in cell coordinates; the slot for cell offset (dx, dy, dz) is dx +
     * denseSpanX*dz + denseSpanXZ*dy.
     */
    private final int denseMinCellX;
    private final int denseMinCellY;
    private final int denseMinCellZ;
    private final int denseSpanX;
    private final int denseSpanXZ;
    /** Entries with no finite footprint; checked by every query, brightness-ordered. */
    private final int[] globalCandidates;
    /**
     * Positive infinity once any entry is global, otherwise the largest affectingRadius among
     * bounded entries.
     */
    private final double maxBlockRadius;
    private final double maxLuminance;
    /**
     * Inclusive block-space box around every covered cell of the bounded entries; global entries
     * are not part of it.
     */
    private final int boundMinX;
    private final int boundMinY;
    private final int boundMinZ;
    private final int boundMaxX;
    private final int boundMaxY;
    private final int boundMaxZ;
    /** Cached array lengths for the empty tests on the query paths. */
    private final int entryCount;
    private final int globalCount;

    private SpatialIndex(
        SpatialEntry[] entries,
        Long2IntOpenHashMap startIndex,
        Long2LongOpenHashMap candidateRanges,
        int[] candidatePool,
        int[] globalCandidates,
        double maxBlockRadius,
        double maxLuminance,
        int boundMinX, int boundMinY, int boundMinZ,
        int boundMaxX, int boundMaxY, int boundMaxZ,
        @Nullable int[] denseBounds,
        int denseMinCellX, int denseMinCellY, int denseMinCellZ,
        int denseSpanX, int denseSpanXZ
    ) {
        // Missing keys then read as -1 and NO_RANGE, so a lookup needs no containsKey test:
        // NO_RANGE unpacks to start -1 and end -1, and the candidate loop runs zero times.
        startIndex.defaultReturnValue(-1);
        candidateRanges.defaultReturnValue(NO_RANGE);
        this.entries = entries;
        this.startIndex = startIndex;
        this.candidateRanges = candidateRanges;
        this.candidatePool = candidatePool;
        this.globalCandidates = globalCandidates;
        this.maxBlockRadius = maxBlockRadius;
        this.maxLuminance = maxLuminance;
        this.boundMinX = boundMinX;
        this.boundMinY = boundMinY;
        this.boundMinZ = boundMinZ;
        this.boundMaxX = boundMaxX;
        this.boundMaxY = boundMaxY;
        this.boundMaxZ = boundMaxZ;
        this.denseBounds = denseBounds;
        this.denseMinCellX = denseMinCellX;
        this.denseMinCellY = denseMinCellY;
        this.denseMinCellZ = denseMinCellZ;
        this.denseSpanX = denseSpanX;
        this.denseSpanXZ = denseSpanXZ;
        this.entryCount = entries.length;
        this.globalCount = globalCandidates.length;
    }

    /**
     * Candidates for one cell. Dense volumes answer from the
     * bounds array without hashing; otherwise the sparse map is used.
     */
    private long cellRange(int worldX, int worldY, int worldZ) {
        final int[] bounds = denseBounds;
        if (bounds == null) {
            return candidateRanges.get(CellKey.fromBlockPos(worldX, worldY, worldZ));
        }
        // Callers must first pass outsideCellBounds, because a position outside the dense box
        // yields an index outside the array. The shift by 3 matches CellKey.blockToCell.
        final int index = (worldX >> 3) - denseMinCellX
            + denseSpanX * ((worldZ >> 3) - denseMinCellZ)
            + denseSpanXZ * ((worldY >> 3) - denseMinCellY);
        // Slot s runs from bounds[s] to bounds[s+1], which is why the array has one more element
        // than there are slots.
        return packRange(bounds[index], bounds[index + 1]);
    }

    /**
     * Cell order keeps each cell's entries contiguous, which startIndex and the cell-range walks
     * depend on; fingerprint and sourceId only make ties deterministic.
     */
    private static final Comparator<SpatialEntry> BUILD_ORDER = (a, b) -> {
        int byCell = Long.compare(a.cellKey(), b.cellKey());
        if (byCell != 0) return byCell;
        // Within a cell, brighter entries first.
        int byLuminance = Double.compare(b.maxLuminance(), a.maxLuminance());
        if (byLuminance != 0) return byLuminance;
        int byFingerprint = Long.compare(a.fingerprint(), b.fingerprint());
        if (byFingerprint != 0) return byFingerprint;
        return Long.compare(a.sourceId(), b.sourceId());
    };

    /** Used with a stable sort, so maxLum ties keep their build order. */
    private static final class LumOrder implements IntComparator {
        /**
         * Must be set before sorting; holds each entry's maxLuminance by its sorted index.
         */
        private double[] lums;

        @Override
        public int compare(int a, int b) {
            return Double.compare(lums[b], lums[a]);
        }
    }

    public static SpatialIndex build(List<SpatialEntry> input) {
        if (input.isEmpty()) return EMPTY;
        SpatialEntry[] entries = input.toArray(new SpatialEntry[0]);
        // Sorts a copy, so the caller's list keeps its order.
        if (entries.length > 1) Arrays.sort(entries, BUILD_ORDER);
        Long2IntOpenHashMap starts = new Long2IntOpenHashMap(entries.length);
        long prevCell = 0;
        boolean hasPrev = false;
        for (int i = 0; i < entries.length; i++) {
            long cell = entries[i].cellKey();
            // Because the array is cell-sorted, the first time a key appears is the start of its
            // run.
            if (!hasPrev || cell != prevCell) {
                starts.put(cell, i);
                prevCell = cell;
                hasPrev = true;
            }
        }
        // Capacity guess of 16 cells per entry, clamped to 16..65,536; for example 3 entries
        // reserve 48.
        LongArrayList coveredCells = new LongArrayList(
            (int) Math.min(65_536L, Math.max(16L, entries.length * 16L))
        );
        SpatialEntry.CoveredCellConsumer collect = coveredCells::add;
        int[] coverStart = new int[entries.length];
        int[] coverEnd = new int[entries.length];
        boolean[] bounded = new boolean[entries.length];
        double[] lums = new double[entries.length];
        double maxRadius = 0.0;
        double maxLum = 0.0;
        for (int i = 0; i < entries.length; i++) {
            SpatialEntry entry = entries[i];
            final int start = coveredCells.size();
            coverStart[i] = start;
            // The entry appends its covered cell keys straight into coveredCells, and
            // coverStart/coverEnd later recover each entry's slice.
            bounded[i] = entry.forEachCoveredCell(collect);
            if (bounded[i]) {
                coverEnd[i] = coveredCells.size();
                if (!Double.isInfinite(maxRadius)) {
                    final double radius = entry.affectingRadius();
                    if (radius > maxRadius) maxRadius = radius;
                }
            } else {
                // An entry that returns false is global; truncating back to start drops any cells
                // it appended before giving up.
                coveredCells.size(start);
                coverEnd[i] = start;
                maxRadius = Double.POSITIVE_INFINITY;
            }
            final double entryMaxLum = entry.maxLuminance();
            lums[i] = entryMaxLum;
            if (entryMaxLum > maxLum) maxLum = entryMaxLum;
        }
        final int totalRefs = coveredCells.size();
        // The backing array may be longer than the list; only the first totalRefs elements are
        // valid.
        final long[] cells = coveredCells.elements();
        int minCellX = Integer.MAX_VALUE;
        int minCellY = Integer.MAX_VALUE;
        int minCellZ = Integer.MAX_VALUE;
        int maxCellX = Integer.MIN_VALUE;
        int maxCellY = Integer.MIN_VALUE;
        int maxCellZ = Integer.MIN_VALUE;
        for (int i = 0; i < totalRefs; i++) {
            final long cell = cells[i];
            final int cellX = CellKey.unpackX(cell);
            final int cellY = CellKey.unpackY(cell);
            final int cellZ = CellKey.unpackZ(cell);
            if (cellX < minCellX) minCellX = cellX;
            if (cellX > maxCellX) maxCellX = cellX;
            if (cellY < minCellY) minCellY = cellY;
            if (cellY > maxCellY) maxCellY = cellY;
            if (cellZ < minCellZ) minCellZ = cellZ;
            if (cellZ > maxCellZ) maxCellZ = cellZ;
        }
        int boundMinX = NO_BOUND_MIN;
        int boundMinY = NO_BOUND_MIN;
        int boundMinZ = NO_BOUND_MIN;
        int boundMaxX = NO_BOUND_MAX;
        int boundMaxY = NO_BOUND_MAX;
        int boundMaxZ = NO_BOUND_MAX;
        if (totalRefs != 0) {
            // Cell to block range: cell -2 gives blocks -16 (-2 << 3) through -9 ((-2 << 3) | 7).
            boundMinX = minCellX << 3;
            boundMinY = minCellY << 3;
            boundMinZ = minCellZ << 3;
            boundMaxX = (maxCellX << 3) | 7;
            boundMaxY = (maxCellY << 3) | 7;
            boundMaxZ = (maxCellZ << 3) | 7;
        }
        // Spans are computed in long because cell coordinates can be up to 2^23 apart, where int
        // subtraction could overflow.
        final long spanX = totalRefs == 0 ? 0L : (long) maxCellX - minCellX + 1L;
        final long spanY = totalRefs == 0 ? 0L : (long) maxCellY - minCellY + 1L;
        final long spanZ = totalRefs == 0 ? 0L : (long) maxCellZ - minCellZ + 1L;
        final int denseSlots = denseSlotCount(spanX, spanY, spanZ, totalRefs);
        final Long2IntOpenHashMap cellCounts;
        final Long2LongOpenHashMap candidateRanges;
        final int[] denseBounds;
        if (denseSlots > 0) {
            cellCounts = null;
            candidateRanges = new Long2LongOpenHashMap(0);
            denseBounds = new int[denseSlots + 1];
            for (int i = 0; i < totalRefs; i++) {
                final int slot = denseIndex(
                    cells[i], minCellX, minCellY, minCellZ, (int) spanX, (int) spanZ
                ) + 1;
                // Counting sort: each reference is counted at slot+1 so that the prefix sum below
                // leaves denseBounds[s] at the start of slot s.
                denseBounds[slot]++;
            }
            // Counts [0,2,0,1] for three slots become [0,2,2,3]: slot 0 starts at 0, slot 1 is
            // empty at 2, slot 2 starts at 2, and the total is 3.
            for (int i = 0; i < denseSlots; i++) denseBounds[i + 1] += denseBounds[i];
        } else {
            denseBounds = null;
            cellCounts = new Long2IntOpenHashMap(Math.max(16, totalRefs));
            // Sparse path: count references per cell, then give each cell a run of the pool in the
            // map's iteration order.
            for (int i = 0; i < totalRefs; i++) cellCounts.addTo(cells[i], 1);
            candidateRanges = new Long2LongOpenHashMap(Math.max(16, cellCounts.size()));
            int total = 0;
            for (var it = cellCounts.long2IntEntrySet().iterator(); it.hasNext(); ) {
                Long2IntMap.Entry entry = it.next();
                final int cellStart = total;
                total += entry.getIntValue();
                candidateRanges.put(
                    entry.getLongKey(), packRange(cellStart, total)
                );
                // Each count is replaced by its run start, so the map turns into a per-cell write
                // cursor for the placement loop.
                entry.setValue(cellStart);
            }
        }
        // Brightest maxLum first across the whole index, so each cell's
        // candidates and the global list suit the queries' early stop.
        final int[] byLum = new int[entries.length];
        // Stable merge sort, so entries with equal maxLuminance keep their cell-sorted order.
        for (int i = 0; i < byLum.length; i++) byLum[i] = i;
        if (byLum.length > 1) {
            final LumOrder lumOrder = new LumOrder();
            lumOrder.lums = lums;
            IntArrays.mergeSort(byLum, lumOrder);
        }
        final int[] candidatePool = new int[totalRefs];
        final IntArrayList globalCandidates = new IntArrayList(0);
        // Entries are placed brightest first, and each one is appended at its cells' cursors, so
        // every cell's run ends up in falling maxLuminance order without a per-cell sort.
        for (int o = 0; o < byLum.length; o++) {
            final int i = byLum[o];
            if (!bounded[i]) {
                globalCandidates.add(i);
                continue;
            }
            if (denseBounds != null) {
                for (int c = coverStart[i], last = coverEnd[i]; c < last; c++) {
                    final int index = denseIndex(
                        cells[c], minCellX, minCellY, minCellZ,
                        (int) spanX, (int) spanZ
                    );
                    // Placement advances each slot's start until it reaches the next slot's start,
                    // so afterwards denseBounds[s] holds the end of slot s.
                    candidatePool[denseBounds[index]++] = i;
                }
            } else {
                for (int c = coverStart[i], last = coverEnd[i]; c < last; c++) {
                    // addTo returns the value before the increment, which is the next free
                    // position in this cell's run.
                    candidatePool[cellCounts.addTo(cells[c], 1)] = i;
                }
            }
        }
        if (denseBounds != null) {
            // Shifting right by one turns the ends back into starts: [0,2,2,3] becomes [2,2,3,3]
            // after placement, and [0,2,2,3] again after the shift and the zero at 0.
            System.arraycopy(denseBounds, 0, denseBounds, 1, denseSlots);
            denseBounds[0] = 0;
        }
        return new SpatialIndex(
            entries, starts, candidateRanges, candidatePool,
            globalCandidates.toIntArray(), maxRadius, maxLum,
            boundMinX, boundMinY, boundMinZ, boundMaxX, boundMaxY, boundMaxZ,
            denseBounds, minCellX, minCellY, minCellZ,
            denseBounds == null ? 0 : (int) spanX,
            denseBounds == null ? 0 : (int) (spanX * spanZ)
        );
    }

    /**
     * Dense only when the box fits both caps. For example, 10 refs in a 20x20x20 box (8,000 slots)
     * exceed the 4,096 floor and use the sparse map, while 600 refs (budget 9,600) go dense.
     */
    private static int denseSlotCount(long spanX, long spanY, long spanZ, int totalRefs) {
        if (totalRefs == 0) return 0;
        if (spanX > MAX_DENSE_SLOTS || spanY > MAX_DENSE_SLOTS
            || spanZ > MAX_DENSE_SLOTS) return 0;
        // Each single span and partial product is checked before the next multiply, so the long
        // product of three spans up to 2^23 cannot overflow.
        final long slots = spanX * spanY;
        if (slots > MAX_DENSE_SLOTS) return 0;
        final long finalSlots = slots * spanZ;
        if (finalSlots > MAX_DENSE_SLOTS) return 0;
        final long perRefBudget = Math.max(
            MIN_DENSE_SLOTS,
            (long) totalRefs * DENSE_SLOTS_PER_REFERENCE
        );
        return finalSlots <= perRefBudget ? (int) finalSlots : 0;
    }

    private static int denseIndex(
        long cell,
        int minCellX,
        int minCellY,
        int minCellZ,
        int spanX,
        int spanZ
    ) {
        // Same layout as cellRange: with spanX 4 and spanZ 3, offset (dx 1, dy 2, dz 1) maps to 1
        // + 4*(1 + 3*2) = 29.
        return (CellKey.unpackX(cell) - minCellX)
            + spanX * ((CellKey.unpackZ(cell) - minCellZ)
            + spanZ * (CellKey.unpackY(cell) - minCellY));
    }

    /**
     * Start goes in the high 32 bits and the exclusive end in the low 32 bits; masking the end
     * keeps its sign bits out of the start.
     */
    private static long packRange(int start, int endExclusive) {
        return ((long) start << 32) | (endExclusive & 0xFFFFFFFFL);
    }

    private static int rangeStart(long range) {
        // The unsigned shift and the int cast return NO_RANGE's high half as -1.
        return (int) (range >>> 32);
    }

    private static int rangeEnd(long range) {
        return (int) range;
    }

    public int size() { return entries.length; }

    public int entryCount() { return entryCount; }

    public SpatialEntry entry(int index) {
        return entries[index];
    }

    public double maxBlockRadius() {
        return maxBlockRadius;
    }

    public double maxLuminance() {
        return maxLuminance;
    }

    public boolean isEmpty() { return entries.length == 0; }

    /** Order-sensitive structural fingerprint. */
    public long contentHash() {
        // Seeded with the count and rotated per step, so the same fingerprints in a different
        // build order or count give a different hash.
        long h = entries.length;
        for (SpatialEntry prepared : entries) {
            h = Long.rotateLeft(h, 13) ^ prepared.fingerprint();
        }
        return h;
    }

    private boolean outsideCellBounds(int x, int y, int z) {
        // The x axis uses plain comparisons so that inverted empty bounds reject every x before
        // the y/z differences are combined.
        if (x < boundMinX || x > boundMaxX) return true;
        // Any negative difference sets the sign bit of the combined value.
        return ((long) y - boundMinY | (long) boundMaxY - y
            | (long) z - boundMinZ | (long) boundMaxZ - z) < 0;
    }

    /** Whether the index can emit light at this position under any entry. */
    public boolean mayAffect(int x, int y, int z) {
        if (entryCount == 0) return false;
        // A global entry may reach any block, so any global entry makes every position possible.
        return globalCount != 0 || !outsideCellBounds(x, y, z);
    }

    /** Whether any entry can emit light inside a block-space box. */
    public boolean mayAffect(
        int minX, int maxX,
        int minY, int maxY,
        int minZ, int maxZ
    ) {
        if (entryCount == 0) return false;
        if (globalCount != 0) return true;
        // Box overlap test against the bounded entries' block box.
        return maxX >= boundMinX && minX <= boundMaxX
            && maxY >= boundMinY && minY <= boundMaxY
            && maxZ >= boundMinZ && minZ <= boundMaxZ;
    }

    /** Strongest entry at a block; late candidates cannot beat maxLum <= best. */
    public LightContribution queryAt(int worldX, int worldY, int worldZ) {
        if (entryCount == 0) return LightContribution.ZERO;
        LightContribution best = LightContribution.ZERO;
        // Skipping the cell lookup outside the bounds also keeps cellRange's dense index inside
        // its array.
        if (!outsideCellBounds(worldX, worldY, worldZ)) {
            final long range = cellRange(worldX, worldY, worldZ);
            for (int i = rangeStart(range), end = rangeEnd(range); i < end; i++) {
                SpatialEntry entry = entries[candidatePool[i]];
                // Bucket is brightest first: once a candidate cannot
                // beat the running best, nothing later in the bucket can.
                if (entry.maxLuminance() <= best.luminance()) break;
                LightContribution candidate = entry.contributionAt(worldX, worldY, worldZ);
                // A strict comparison keeps the earlier, higher-maxLuminance candidate on ties.
                if (candidate.luminance() > best.luminance()) best = candidate;
            }
        }
        if (globalCount == 0) return best;
        // Global entries are brightest first: the first that cannot
        // beat settles every remaining one.
        for (int i : globalCandidates) {
            SpatialEntry entry = entries[i];
            if (entry.maxLuminance() <= best.luminance()) return best;
            final LightContribution candidate = entry.contributionAt(worldX, worldY, worldZ);
            if (candidate.luminance() > best.luminance()) best = candidate;
        }
        return best;
    }

    /** Max-combined strongest luminance at a block position. Luminance-only fold. */
    public double queryLuminanceAt(int worldX, int worldY, int worldZ) {
        return queryLuminanceAbove(worldX, worldY, worldZ, 0.0);
    }

    /**
     * Brightest luminance above a known floor, or zero if none beats it.
     * Callers that already know another source's value can skip entries
     * that cannot beat it.
     */
    public double queryLuminanceAbove(
        int worldX,
        int worldY,
        int worldZ,
        double floor
    ) {
        // When even the brightest entry cannot pass the floor, no candidate is examined.
        if (entryCount == 0 || maxLuminance <= floor) return 0.0;
        // Starting best at the floor means only values strictly above it count.
        double best = floor;
        if (!outsideCellBounds(worldX, worldY, worldZ)) {
            final long range = cellRange(worldX, worldY, worldZ);
            for (int i = rangeStart(range), end = rangeEnd(range); i < end; i++) {
                SpatialEntry entry = entries[candidatePool[i]];
                if (entry.maxLuminance() <= best) break;
                double candidate = entry.luminanceAt(worldX, worldY, worldZ);
                if (candidate > best) best = candidate;
            }
        }
        // No globalCount test is needed here; an empty array simply skips the loop.
        for (int i : globalCandidates) {
            SpatialEntry entry = entries[i];
            if (entry.maxLuminance() <= best) break;
            double candidate = entry.luminanceAt(worldX, worldY, worldZ);
            if (candidate > best) best = candidate;
        }
        // Floor 8 with a bucket of maxLuminance 12 (actual 6) then 7: the first yields 6, which
        // does not beat 8, and the second breaks, so the result is 0 and not the floor.
        return best > floor ? best : 0.0;
    }

    /** Adds every section key the indexed entries affect. */
    public void collectAffectedSections(LongSet out) {
        // Entries are visited in build order (cell, then brightness), and the set gathers
        // duplicates across entries only once.
        for (SpatialEntry entry : entries) entry.contributeAffectedSections(out);
    }

    /** Runs {@link SpatialEntry#distribute} on every entry with the given visitor. */
    public void distributeAll(SpatialEntry.SectionVisitor visitor) {
        for (SpatialEntry entry : entries) entry.distribute(visitor);
    }

    /**
     * Visits each entry whose own cell lies in the inclusive cell range.
     * A cell may hold multiple entries; each one is yielded separately.
     */
    public void forEachEntryInCellRange(
        int cxMin, int cyMin, int czMin,
        int cxMax, int cyMax, int czMax,
        SpatialEntry.EntryConsumer consumer
    ) {
        if (entries.length == 0) return;
        // Loops y, then z, then x, and costs one hash lookup per cell in the range even when most
        // cells are empty.
        for (int cy = cyMin; cy <= cyMax; cy++) {
            for (int cz = czMin; cz <= czMax; cz++) {
                for (int cx = cxMin; cx <= cxMax; cx++) {
                    long key = CellKey.pack(cx, cy, cz);
                    int start = startIndex.get(key);
                    if (start < 0) continue;
                    // The walk stops at the first entry of another cell, which relies on the
                    // cell-sorted entries array.
                    for (int i = start; i < entries.length; i++) {
                        SpatialEntry entry = entries[i];
                        if (entry.cellKey() != key) break;
                        consumer.accept(entry);
                    }
                }
            }
        }
    }

    /** Number of entries keyed to one cell; zero when the cell is empty. */
    @Nullable
    public Integer entryCountAt(int cellX, int cellY, int cellZ) {
        long key = CellKey.pack(cellX, cellY, cellZ);
        int start = startIndex.get(key);
        // An unknown cell returns zero without scanning.
        if (start < 0) return 0;
        int count = 0;
        for (int i = start; i < entries.length && entries[i].cellKey() == key; i++) count++;
        return count;
    }
}
