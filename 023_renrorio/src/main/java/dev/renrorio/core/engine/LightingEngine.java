package dev.renrorio.core.engine;

import dev.renrorio.api.LightContribution;
import dev.renrorio.core.engine.spatial.SpatialEntry;
import dev.renrorio.core.engine.spatial.SpatialIndex;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;
import it.unimi.dsi.fastutil.longs.LongSets;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Snapshot-oriented lighting engine. Mutation paths register or deregister
 * {@link LightSource}s; the render thread consumes the immutable
 * {@link SpatialIndex} snapshot produced after {@link #rebuildSnapshot()}.
 */
public final class LightingEngine {

    /**
     * Largest cell margin the influence prefilter will enumerate; beyond it the
     * prefilter falls back to scanning every entry. Also keeps the
     * {@code (int)} conversion of the margin exact and rejects
     * {@code NaN}/{@code POSITIVE_INFINITY}.
     */
    private static final int MAX_CELL_MARGIN = 1 << 28;

    // Seeds for the scene hash accumulators.
    private static final long SCENE_HASH_A_SEED = 0x6a09e667f3bcc909L;
    private static final long SCENE_HASH_B_SEED = 0xbb67ae8584caa73bL;
    /**
     * Shared never-mutated empty result so {@link #clearSnapshot()} and the
     * "snapshot unchanged" fast exit of {@link #rebuildSnapshot()} can both
     * return "no sections to re-queue" without allocating a fresh
     * {@link LongOpenHashSet} on every tick.
     */
    private static final LongSet EMPTY_SECTION_SET =
            LongSets.unmodifiable(new LongOpenHashSet(0));

    /**
     * Copy-on-write lets sources be added or removed while a rebuild iterates. The loop sees the
     * set as it was when iteration started, with no ConcurrentModificationException.
     */
    private final Set<LightSource> sources = new CopyOnWriteArraySet<>();
    /**
     * Volatile so readers see a fully built index once the single reference write at publish time
     * has happened.
     */
    private volatile SpatialIndex snapshot = SpatialIndex.EMPTY;
    /** Reusable scratch buffer for each rebuild. */
    private final ArrayList<SpatialEntry> entryBuf = new ArrayList<>(64);
    /**
     * Bound once so each rebuild appends through the same sink without allocating a new lambda.
     */
    private final LightSource.SpatialEntrySink entrySink = entryBuf::add;
    /** Per-source state of the last published rebuild. */
    private Long2ObjectOpenHashMap<SourceState> lastSourceStates = new Long2ObjectOpenHashMap<>(64);
    /** Per-build scratch cache, swapped with {@link #lastSourceStates} after a successful publish. */
    private Long2ObjectOpenHashMap<SourceState> workingSourceStates = new Long2ObjectOpenHashMap<>(64);
    private final SectionUnion sectionUnion = new SectionUnion();
    /**
     * Starting values equal an empty scene (seeds, zero entries, reuse safe), so a first rebuild
     * with no sources takes the skip path and returns the empty set.
     */
    private long previousSceneHashA = SCENE_HASH_A_SEED;
    private long previousSceneHashB = SCENE_HASH_B_SEED;
    private int previousSceneEntryCount = 0;
    /**
     * Whether every entry of the last published scene reported
     * {@link SpatialEntry#supportsSnapshotReuse()}.
     */
    private boolean previousSceneReuseSafe = true;
    private long skippedRebuildsTotal = 0L;
    private long performedRebuildsTotal = 0L;
    private long lastDirtiedSectionCount = 0L;
    private long lastChangedSourceCount = 0L;
    /** Instrumentation: count of entries that did not support snapshot reuse. */
    private long lastUncertifiedEntryCount = 0L;
    /**
     * Holds the 40 most recent rebuild durations. Slots never written stay 0.
     */
    private final long[] rebuildNanos = new long[40];
    private int rebuildNanosWriteIndex = 0;
    private int lastEntryCount = 0;

    public void addSource(@NotNull LightSource source) {
        sources.add(source);
    }

    public void removeSource(@NotNull LightSource source) {
        sources.remove(source);
    }

    public Collection<LightSource> sourcesView() {
        return sources;
    }

    /**
     * Emits every active source into a reusable scratch buffer, builds a new
     * publishable snapshot when the emitted scene differs from the previous
     * rebuild, and returns which sections might need light-lane re-queue.
     *
     * <p>The rebuild is skipped only when every entry supports snapshot reuse
     * and the entry count and scene hashes match the previous rebuild. Otherwise
     * the immutable index is rebuilt and the sections of every changed, added
     * or removed source are returned.</p>
     *
     * @return section keys whose lightmap samples may differ after the
     *         publish, or an empty set when nothing changed
     */
    public LongSet rebuildSnapshot() {
        long start = System.nanoTime();
        entryBuf.clear();
        // Pruned sources emit nothing. Their previously published sections are still dirtied by
        // the loop over lastSourceStates below.
        sources.removeIf(LightSource::isRemoved);
        for (LightSource source : sources) {
            int sizeBefore = entryBuf.size();
            try {
                source.emit(entrySink);
            } catch (RuntimeException ignored) {
                // Only this source's appended range is removed, so earlier sources' entries stay.
                // Its published state then counts as removed and its old sections are dirtied.
                // Errors are not caught.
                entryBuf.subList(sizeBefore, entryBuf.size()).clear();
                // Drop the failing source's partial output and continue with the rest.
            }
        }
        // Order-independent scene hash: per-entry SplitMix64 token folded into
        // two independently seeded accumulators.
        long sceneHashA = SCENE_HASH_A_SEED;
        long sceneHashB = SCENE_HASH_B_SEED;
        boolean sceneReuseSafe = true;
        long uncertifiedEntries = 0L;
        for (SpatialEntry entry : entryBuf) {
            // Mixing in sourceId makes the same fingerprint under a different source give a
            // different token. Sum and XOR are both order-independent, so emission order does not
            // affect the hashes.
            long token = mix64(entry.fingerprint() ^ mix64(entry.sourceId()));
            sceneHashA += token;
            // Two identical tokens cancel in this XOR but still add twice into hashA, so the pair
            // of accumulators still differs from the scene without them.
            sceneHashB ^= mix64(token + 0x9e3779b97f4a7c15L);
            if (!entry.supportsSnapshotReuse()) {
                sceneReuseSafe = false;
                uncertifiedEntries++;
            }
        }
        // Diagnostic: how many entries of this scene reported as reuse-unsafe.
        lastUncertifiedEntryCount = uncertifiedEntries;
        int entryCount = entryBuf.size();
        // Any reuse-unsafe entry in either this scene or the last published one forces a full
        // rebuild.
        if (sceneReuseSafe && previousSceneReuseSafe
                && entryCount == previousSceneEntryCount
                && sceneHashA == previousSceneHashA
                && sceneHashB == previousSceneHashB) {
            // The skip path leaves snapshot and per-source state untouched.
            // lastUncertifiedEntryCount was already updated above.
            recordRebuildTime(System.nanoTime() - start);
            lastEntryCount = entryCount;
            skippedRebuildsTotal++;
            lastDirtiedSectionCount = 0L;
            lastChangedSourceCount = 0L;
            return EMPTY_SECTION_SET;
        }

        // Built before diffing, but not visible to readers until the volatile write below.
        SpatialIndex newSnapshot = SpatialIndex.build(entryBuf);
        LongOpenHashSet dirty = new LongOpenHashSet();
        // Group the emitted scene by source into the reusable working map so the
        // per-source compare loop below does not re-walk every entry once per
        // source.
        workingSourceStates.clear();
        // Every state is created on its first entry, so each one has a non-null head.
        for (SpatialEntry entry : entryBuf) {
            long sourceId = entry.sourceId();
            SourceState state = workingSourceStates.get(sourceId);
            if (state == null) {
                state = new SourceState();
                workingSourceStates.put(sourceId, state);
            }
            state.add(entry);
        }
        long changedSources = 0L;
        for (Long2ObjectMap.Entry<SourceState> nextEntry
                : workingSourceStates.long2ObjectEntrySet()) {
            long sourceId = nextEntry.getLongKey();
            SourceState next = nextEntry.getValue();
            SourceState previous = lastSourceStates.get(sourceId);
            // Unchanged sources reuse the previous sections array instead of re-running
            // distribute.
            if (previous != null && previous.sameContent(next)) {
                next.adoptSections(previous.sections);
                continue;
            }
            changedSources++;
            next.materializeSections(sectionUnion);
            // Both old and new sections are dirtied so light that moved away also clears where it
            // used to be.
            if (previous != null) {
                addSections(dirty, previous.sections);
            }
            addSections(dirty, next.sections);
        }
        // Sources published last time but absent now were removed, threw, or emitted nothing.
        // Their old sections need re-queue.
        for (Long2ObjectMap.Entry<SourceState> previousEntry
                : lastSourceStates.long2ObjectEntrySet()) {
            if (workingSourceStates.containsKey(previousEntry.getLongKey())) continue;
            changedSources++;
            addSections(dirty, previousEntry.getValue().sections);
        }
        // Swap working and last-published state caches — the working map becomes
        // the published state and the old last-published map becomes the next
        // working cache, reused after clear().
        Long2ObjectOpenHashMap<SourceState> oldStates = lastSourceStates;
        // The old map keeps its states until the clear at the start of the next rebuild.
        lastSourceStates = workingSourceStates;
        workingSourceStates = oldStates;
        previousSceneHashA = sceneHashA;
        previousSceneHashB = sceneHashB;
        previousSceneEntryCount = entryCount;
        previousSceneReuseSafe = sceneReuseSafe;
        // Published last, after all bookkeeping, so a reader that sees the new snapshot is never
        // paired with half-updated state.
        snapshot = newSnapshot;
        recordRebuildTime(System.nanoTime() - start);
        lastEntryCount = entryCount;
        performedRebuildsTotal++;
        lastDirtiedSectionCount = dirty.size();
        lastChangedSourceCount = changedSources;
        return dirty;
    }

    /**
     * Drops the active snapshot and the published per-source state, returning
     * every section that a published source affected. Returns an empty set when
     * nothing was published.
     */
    public LongSet clearSnapshot() {
        // Discard any unpublished working state.
        if (!workingSourceStates.isEmpty()) {
            workingSourceStates.clear();
        }
        // Nothing published, so there are no sections to dirty.
        if (lastSourceStates.isEmpty() && snapshot == SpatialIndex.EMPTY) {
            return EMPTY_SECTION_SET;
        }
        LongOpenHashSet dirty = new LongOpenHashSet();
        for (SourceState state : lastSourceStates.values()) {
            addSections(dirty, state.sections);
        }
        long clearedSources = lastSourceStates.size();
        lastSourceStates.clear();
        entryBuf.clear();
        previousSceneHashA = SCENE_HASH_A_SEED;
        previousSceneHashB = SCENE_HASH_B_SEED;
        previousSceneEntryCount = 0;
        // After clear, there are no entries — vacuously "reuse safe" with an
        // empty 0-entry scene.
        previousSceneReuseSafe = true;
        // Registered sources are kept. The next rebuild sees no previous state, so it marks every
        // emitting source's sections dirty.
        snapshot = SpatialIndex.EMPTY;
        lastEntryCount = 0;
        lastDirtiedSectionCount = dirty.size();
        lastChangedSourceCount = clearedSources;
        // No entries after clear; reset the uncertified count diagnostic.
        lastUncertifiedEntryCount = 0L;
        return dirty;
    }

    /**
     * Sections shared by several sources collapse into one key.
     */
    private static void addSections(LongOpenHashSet dirty, long[] sections) {
        for (long section : sections) {
            dirty.add(section);
        }
    }

    /**
     * Each xorshift and odd multiply is invertible, so distinct inputs map to distinct outputs.
     */
    private static long mix64(long value) {
        value ^= value >>> 30;
        value *= 0xbf58476d1ce4e5b9L;
        value ^= value >>> 27;
        value *= 0x94d049bb133111ebL;
        return value ^ (value >>> 31);
    }

    /** Stores one sample in the ring buffer of recent rebuild times. Not thread-safe. */
    private void recordRebuildTime(long elapsedNanos) {
        rebuildNanos[rebuildNanosWriteIndex] = elapsedNanos;
        // Wraps to 0 after the last slot.
        rebuildNanosWriteIndex = (rebuildNanosWriteIndex + 1) % rebuildNanos.length;
    }

    public long skippedRebuilds() {
        return skippedRebuildsTotal;
    }

    public long performedRebuilds() {
        return performedRebuildsTotal;
    }

    public long lastDirtiedSectionCount() {
        return lastDirtiedSectionCount;
    }

    public long lastChangedSourceCount() {
        return lastChangedSourceCount;
    }

    /** Number of uncertified entries observed in the last rebuild. */
    public long lastUncertifiedEntryCount() {
        return lastUncertifiedEntryCount;
    }

    /**
     * Returns the section keys the given source affected in the last published
     * rebuild, or {@code null} if the source is absent from the published
     * source-state cache.
     */
    @Nullable
    long[] retainedSectionsOf(long sourceId) {
        // Returns the internal array, which may also be held by later published states. Callers
        // must not modify it.
        SourceState state = lastSourceStates.get(sourceId);
        return state == null ? null : state.sections;
    }

    public LightContribution queryAt(int worldX, int worldY, int worldZ) {
        return snapshot.queryAt(worldX, worldY, worldZ);
    }

    /**
     * Scalar luminance sample, delegating to the active {@link SpatialIndex}
     * snapshot.
     */
    public double queryLuminanceAt(int worldX, int worldY, int worldZ) {
        return snapshot.queryLuminanceAt(worldX, worldY, worldZ);
    }

    public double queryLuminanceAbove(int worldX, int worldY, int worldZ, double floor) {
        return snapshot.queryLuminanceAbove(worldX, worldY, worldZ, floor);
    }

    /**
     * Currently published {@link SpatialIndex snapshot}, returned as a single
     * volatile read so callers that batch many per-position queries against the
     * same snapshot pay the volatile cost once.
     */
    public SpatialIndex currentSnapshot() {
        return snapshot;
    }

    /**
     * Visits each entry whose influence may overlap the AABB and lets it report
     * its affected positions to the consumer. When the snapshot is empty or its
     * aggregate bounds miss the query, the consumer is not invoked.
     *
     * <p>Otherwise the query bounds are converted to an 8-block cell range padded
     * by {@code ceil(maxBlockRadius / 8) + 1} cells, and only entries in that
     * cell range are visited. When the margin is too large, or probing the cell
     * range would cost at least as much as scanning, every entry is scanned
     * instead.</p>
     */
    public void forEachActiveContribution(int minX, int maxX, int minY, int maxY,
                                          int minZ, int maxZ,
                                          SpatialEntry.PositionConsumer consumer) {
        // One volatile read, so the whole query runs against a single snapshot even if a rebuild
        // publishes meanwhile.
        SpatialIndex snap = snapshot;
        int count = snap.entryCount();
        if (count == 0) return;
        if (!snap.mayAffect(minX, maxX, minY, maxY, minZ, maxZ)) {
            return;
        }
        // Cell margin computed in double so huge radii cannot overflow int
        // arithmetic; anything beyond MAX_CELL_MARGIN (or NaN) scans everything.
        double marginCells = Math.ceil(snap.maxBlockRadius() / 8.0) + 1.0;
        // Written as !(<=) so NaN also falls through to the full scan.
        if (!(marginCells <= (double) MAX_CELL_MARGIN)) {
            scanEveryEntry(snap, count, minX, maxX, minY, maxY, minZ, maxZ, consumer);
            return;
        }
        // With maxBlockRadius 15: ceil(15 / 8.0) + 1 = 3 cells. minX = 20 gives cell 20 >> 3 = 2,
        // so cxMin = -1. Shifting floors negatives: -1 >> 3 = -1.
        int margin = (int) marginCells;
        // Shifted coordinates lie within ±2^28 and the margin is at most 2^28, so these sums
        // cannot overflow int.
        int cxMin = (minX >> 3) - margin;
        int cxMax = (maxX >> 3) + margin;
        int cyMin = (minY >> 3) - margin;
        int cyMax = (maxY >> 3) + margin;
        int czMin = (minZ >> 3) - margin;
        int czMax = (maxZ >> 3) + margin;
        // Probing cells only pays off while the cell count stays below the entry
        // count; otherwise a plain scan is cheaper.
        if (probesAtLeast(count, cxMin, cxMax, cyMin, cyMax, czMin, czMax)) {
            scanEveryEntry(snap, count, minX, maxX, minY, maxY, minZ, maxZ, consumer);
            return;
        }
        snap.forEachEntryInCellRange(cxMin, cyMin, czMin, cxMax, cyMax, czMax,
                entry -> entry.forEachAffectingPosition(
                        minX, maxX, minY, maxY, minZ, maxZ, consumer));
    }

    private static void scanEveryEntry(SpatialIndex snap, int count,
                                       int minX, int maxX, int minY, int maxY,
                                       int minZ, int maxZ,
                                       SpatialEntry.PositionConsumer consumer) {
        for (int i = 0; i < count; i++) {
            snap.entry(i).forEachAffectingPosition(
                    minX, maxX, minY, maxY, minZ, maxZ, consumer);
        }
    }

    private static boolean probesAtLeast(int entryCount, int cxMin, int cxMax,
                                         int cyMin, int cyMax, int czMin, int czMax) {
        // Computed in long and clamped at 0 so inverted or extreme ranges neither overflow nor go
        // negative.
        long spanX = Math.max(0L, (long) cxMax - (long) cxMin + 1L);
        long spanY = Math.max(0L, (long) cyMax - (long) cyMin + 1L);
        long spanZ = Math.max(0L, (long) czMax - (long) czMin + 1L);
        if (spanX >= entryCount || spanY >= entryCount || spanZ >= entryCount) {
            return true;
        }
        // Each span is below entryCount here, so xy and xy * spanZ stay under entryCount squared
        // and fit in long. A one-block query with margin 3 spans 7 cells per axis, 343 in all: the
        // full scan is chosen when count <= 343.
        long xy = spanX * spanY;
        if (xy >= entryCount) {
            return true;
        }
        return xy * spanZ >= entryCount;
    }

    public int lastEntryCount() {
        return lastEntryCount;
    }

    public double averageRebuildNanos() {
        long sum = 0L;
        int count = 0;
        for (long value : rebuildNanos) {
            // Zero slots are skipped, so unfilled slots do not lower the average. It returns 0.0
            // before any timed rebuild.
            if (value > 0L) {
                sum += value;
                count++;
            }
        }
        return count == 0 ? 0.0 : (double) sum / (double) count;
    }

    /** Grouped state for one light source of a rebuild. */
    private static final class SourceState {
        /**
         * Only the fingerprint is hashed because states are already grouped by sourceId.
         */
        private long hashA = 0L;
        private long hashB = 0L;
        private int entryCount = 0;
        private boolean allEntriesReuseSafe = true;
        /**
         * Cached first collected entry. Kept separately from {@link #rest} so a
         * source with exactly one entry needs no list allocation.
         */
        private SpatialEntry head;
        private ArrayList<SpatialEntry> rest;
        private long[] sections;

        private void add(SpatialEntry entry) {
            long token = mix64(entry.fingerprint());
            hashA += token;
            hashB ^= mix64(token + 0x9e3779b97f4a7c15L);
            entryCount++;
            allEntriesReuseSafe &= entry.supportsSnapshotReuse();
            // The first entry goes to head, so a single-entry source never allocates a list.
            if (entryCount == 1) {
                head = entry;
            } else {
                if (rest == null) rest = new ArrayList<>(4);
                rest.add(entry);
            }
        }

        /**
         * Precondition: head is non-null. This holds once per state, since releaseEntries nulls
         * head afterwards.
         */
        private void materializeSections(SectionUnion union) {
            union.sections.clear();
            head.distribute(union);
            if (rest != null) {
                for (int i = 0; i < rest.size(); i++) {
                    rest.get(i).distribute(union);
                }
            }
            // Copy the union before the next source reuses its scratch set. Only
            // changed sources reach this allocation path.
            sections = union.sections.toLongArray();
            releaseEntries();
        }

        private void adoptSections(long[] shared) {
            // Shares the previous state's array, which survives when that state's map is cleared
            // next rebuild.
            sections = shared;
            releaseEntries();
        }

        private void releaseEntries() {
            // Published states keep only their section keys, not the emitted entries.
            head = null;
            rest = null;
        }

        private boolean sameContent(SourceState other) {
            // A state with any reuse-unsafe entry never matches, so that source is always
            // re-materialized and dirtied.
            return allEntriesReuseSafe
                    && other.allEntriesReuseSafe
                    && entryCount == other.entryCount
                    && hashA == other.hashA
                    && hashB == other.hashB;
        }
    }

    /**
     * Reusable section-set collector for {@link SpatialEntry#distribute}. Each
     * source fills it from cleared storage and {@link SourceState} copies the
     * result before reuse.
     */
    private static final class SectionUnion
            implements SpatialEntry.SectionVisitor {
        private final LongOpenHashSet sections = new LongOpenHashSet();

        @Override
        public void visit(long sectionKey, long ignoredFingerprint) {
            // Duplicate section keys from several entries are stored once.
            sections.add(sectionKey);
        }
    }
}
