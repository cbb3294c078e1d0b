package com.eltavia.ship;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;
import net.minecraft.world.level.ChunkPos;

/**
 * Packed block positions of one ship, with a per-chunk index, a separate nav-core set, optional
 * saved bounds and a dirty flag. The collections are plain HashSet and HashMap, with no
 * synchronization.
 */
public final class ShipGraph {
    private final HashSet<Long> nodes;
    private final HashMap<Long, HashSet<Long>> byChunk;
    private final HashSet<Long> navCorePositions = new HashSet<>(4);

    @Nullable private BlockPos minPos;
    @Nullable private BlockPos maxPos;

    private boolean structureDirty = false;

    private ShipGraph(int initialCapacity) {
        // Sized so the default 0.75 load factor does not rehash while filling. For example, 1000
        // blocks gives 1000 / 0.75 + 1 = 1334 slots, with a floor of 16.
        final int cap = Math.max(16, (int) (initialCapacity / 0.75f) + 1);
        this.nodes = new HashSet<>(cap);
        // Estimates about one chunk per 256 blocks, with a floor of 16. For example, 10000 blocks
        // gives 39.
        this.byChunk = new HashMap<>(Math.max(16, initialCapacity / 256));
    }

    // ─── Factory ────────────────────────────────────────────────────────────────────────────

    /** Build from a fully-scanned structure. Seeds {@code structureDirty=false}. */
    public static ShipGraph fromStructure(ShipStructure structure) {
        final Set<BlockPos> blocks = structure.getShipBlocks();
        final ShipGraph g = new ShipGraph(blocks.size());
        for (final BlockPos p : blocks) {
            final long packed = p.m_121878_();
            // The chunk key uses x >> 4 and z >> 4. The arithmetic shift floors, so x = -1 falls
            // in chunk -1, not chunk 0.
            final long chunkKey = ChunkPos.m_45589_(p.m_123341_() >> 4, p.m_123343_() >> 4);
            g.nodes.add(packed);
            g.byChunk.computeIfAbsent(chunkKey, k -> new HashSet<>(64)).add(packed);
        }
        g.structureDirty = false;
        return g;
    }

    // ─── Mutation ───────────────────────────────────────────────────────────────────────────

    /** Add a block after a real place event. Sets {@code structureDirty=true}. False if already present. */
    public boolean addBlock(BlockPos pos) {
        final long packed = pos.m_121878_();
        // A duplicate leaves both the index and the dirty flag unchanged.
        if (!nodes.add(packed)) return false;
        final long chunkKey = ChunkPos.m_45589_(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
        byChunk.computeIfAbsent(chunkKey, k -> new HashSet<>(64)).add(packed);
        structureDirty = true;
        return true;
    }

    /** Remove a block after a real break event. Sets {@code structureDirty=true}. False if absent. */
    public boolean removeBlock(BlockPos pos) {
        final long packed = pos.m_121878_();
        if (!nodes.remove(packed)) return false;
        final long chunkKey = ChunkPos.m_45589_(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
        final HashSet<Long> bucket = byChunk.get(chunkKey);
        if (bucket != null) {
            bucket.remove(packed);
            // Empty buckets are removed so chunkLongs lists only chunks the ship still occupies.
            if (bucket.isEmpty()) byChunk.remove(chunkKey);
        }
        structureDirty = true;
        return true;
    }

    /** Convenience move (= remove from old + add at new). */
    public boolean moveBlock(BlockPos from, BlockPos to) {
        // An absent from changes nothing. If to is already present, from is still removed and the
        // result is still true.
        if (!removeBlock(from)) return false;
        addBlock(to);
        return true;
    }

    /**
     * Translate every block by the world offset (used in inter-dim warp).
     * The node set and the per-chunk index are rebuilt entirely.
     */
    public void applyWorldOffset(Vec3i offset) {
        // A zero offset returns before touching anything, including the dirty flag.
        if (offset.m_123341_() == 0 && offset.m_123342_() == 0 && offset.m_123343_() == 0) return;
        // Build a scratch HashSet to dedup-by-construction even in the unlikely case
        // an offset maps two old positions to the same new long.
        final HashSet<Long> newNodes = new HashSet<>((int) (nodes.size() / 0.75f) + 1);
        final HashMap<Long, HashSet<Long>> newByChunk = new HashMap<>(byChunk.size());
        final BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        for (final Long packed : nodes) {
            final BlockPos old = BlockPos.m_122022_(packed);
            m.m_122178_(old.m_123341_() + offset.m_123341_(),
                        old.m_123342_() + offset.m_123342_(),
                        old.m_123343_() + offset.m_123343_());
            final long np = m.m_121878_();
            newNodes.add(np);
            final long chunkKey = ChunkPos.m_45589_(m.m_123341_() >> 4, m.m_123343_() >> 4);
            newByChunk.computeIfAbsent(chunkKey, k -> new HashSet<>(64)).add(np);
        }
        // The same set and map instances are refilled rather than replaced, so views already
        // returned by chunkLongs or positionsInChunk keep following this graph.
        nodes.clear();
        nodes.addAll(newNodes);
        byChunk.clear();
        byChunk.putAll(newByChunk);

        // Nav cores ride along with the bulk translation.
        if (!navCorePositions.isEmpty()) {
            final HashSet<Long> shiftedNav = new HashSet<>(navCorePositions.size());
            for (final Long packed : navCorePositions) {
                final BlockPos old = BlockPos.m_122022_(packed);
                m.m_122178_(old.m_123341_() + offset.m_123341_(),
                            old.m_123342_() + offset.m_123342_(),
                            old.m_123343_() + offset.m_123343_());
                shiftedNav.add(m.m_121878_());
            }
            navCorePositions.clear();
            navCorePositions.addAll(shiftedNav);
        }

        // Saved bounds (if any) shift with the geometry.
        if (minPos != null) minPos = minPos.m_121955_(offset);
        if (maxPos != null) maxPos = maxPos.m_121955_(offset);
        // Any nonzero translation marks the structure dirty, even though no block was added or
        // removed.
        structureDirty = true;
    }

    // ─── Queries ─────────────────────────────────────────────────────────────────────────────

    public boolean contains(BlockPos pos) {
        return nodes.contains(pos.m_121878_());
    }

    public boolean contains(long packed) {
        return nodes.contains(packed);
    }

    /** The 6-adjacency neighbours of {@code pos} that exist in the graph. */
    public Set<BlockPos> neighbors(BlockPos pos) {
        Set<BlockPos> out = null;
        for (final Direction d : Direction.values()) {
            final BlockPos nb = pos.m_121945_(d);
            if (nodes.contains(nb.m_121878_())) {
                if (out == null) out = new HashSet<>(6);
                out.add(nb.m_7949_());
            }
        }
        // With no neighbour this returns an immutable empty set; otherwise it returns a new
        // mutable set.
        return out != null ? out : Set.of();
    }

    /** Fast check for at least one 6-adjacency member. */
    public boolean hasAdjacentMember(BlockPos pos) {
        for (final Direction d : Direction.values()) {
            final BlockPos nb = pos.m_121945_(d);
            if (nodes.contains(nb.m_121878_())) return true;
        }
        return false;
    }

    public int size() { return nodes.size(); }
    public boolean isEmpty() { return nodes.isEmpty(); }

    // ─── Saved bounds ─────────────────────────────────────────────────────────────────────

    /** Store the saved AABB corners. */
    public void setBounds(@Nullable BlockPos min, @Nullable BlockPos max) {
        // Stored as given. isInsideBounds assumes min holds the lower coordinate on every axis.
        this.minPos = min == null ? null : min.m_7949_();
        this.maxPos = max == null ? null : max.m_7949_();
    }

    @Nullable public BlockPos getMinPos() { return minPos; }
    @Nullable public BlockPos getMaxPos() { return maxPos; }

    /** Cheap AABB test: returns false if either corner is missing. */
    public boolean isInsideBounds(BlockPos pos) {
        // Without both corners no position counts as inside.
        if (minPos == null || maxPos == null) return false;
        final int x = pos.m_123341_(), y = pos.m_123342_(), z = pos.m_123343_();
        // Both corners are inclusive on every axis.
        return x >= minPos.m_123341_() && x <= maxPos.m_123341_()
            && y >= minPos.m_123342_() && y <= maxPos.m_123342_()
            && z >= minPos.m_123343_() && z <= maxPos.m_123343_();
    }

    // ─── Persistent nav-core index ───────────────────────────────────────────────

    public boolean addNavCore(BlockPos pos) {
        // The nav-core set is independent of the node set, and a position may be recorded here
        // without being a graph member.
        return navCorePositions.add(pos.m_121878_());
    }

    public boolean removeNavCore(BlockPos pos) {
        return navCorePositions.remove(pos.m_121878_());
    }

    public boolean hasAnyNavCore() {
        return !navCorePositions.isEmpty();
    }

    public boolean hasNavCoreAt(BlockPos pos) {
        return navCorePositions.contains(pos.m_121878_());
    }

    /** Wipe and rebuild from an Iterable. */
    public void replaceNavCores(Iterable<BlockPos> positions) {
        // A null element would throw partway through, after the old entries were already cleared.
        navCorePositions.clear();
        for (final BlockPos p : positions) navCorePositions.add(p.m_121878_());
    }

    /** Returns a copy of the nav-core positions. */
    public Set<BlockPos> snapshotNavCores() {
        // Empty gives an immutable set; otherwise the result is a fresh mutable copy.
        if (navCorePositions.isEmpty()) return Set.of();
        final HashSet<BlockPos> out = new HashSet<>(navCorePositions.size());
        for (final Long packed : navCorePositions) out.add(BlockPos.m_122022_(packed));
        return out;
    }

    // ─── Bookkeeping for the registry ───────────────────────────────────────────────

    /** Live view of the chunk-longs this ship overlaps. Passed to ShipChunkIndex on register. */
    public Set<Long> chunkLongs() { return byChunk.keySet(); }

    /** @return Packed positions of this graph inside the given chunk, or null when there are none. */
    @Nullable
    public Set<Long> positionsInChunk(long chunkLong) {
        // The returned set is the live bucket, so writes to it bypass addBlock and removeBlock and
        // the dirty flag.
        return byChunk.get(chunkLong);
    }

    /**
     * Set by every successful add or remove and by any nonzero offset. Cleared only by
     * fromStructure and markSnapshotFresh.
     */
    public boolean isStructureDirty() { return structureDirty; }

    public void markSnapshotFresh() { structureDirty = false; }

    @Override
    public String toString() {
        return "ShipGraph{nodes=" + nodes.size()
            + ", chunks=" + byChunk.size()
            + ", dirty=" + structureDirty
            + "}";
    }

    // ─── Internal accessors ───────────────────────────────────────────────

    /** A defensive copy as BlockPos set. */
    public Set<BlockPos> snapshotAsBlockPos() {
        // Sized like the constructor's node set so the copy does not rehash.
        final HashSet<BlockPos> out = new HashSet<>((int) (nodes.size() / 0.75f) + 1);
        for (final Long packed : nodes) out.add(BlockPos.m_122022_(packed));
        return out;
    }

    /** Internal: direct view of the per-chunk index. */
    Map<Long, HashSet<Long>> internalByChunk() { return byChunk; }
}
