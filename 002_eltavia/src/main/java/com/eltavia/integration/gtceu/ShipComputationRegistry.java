package com.eltavia.integration.gtceu;

import com.eltavia.EltaViaMod;
import com.eltavia.blockentity.ShipCoreBlockEntity;
import com.eltavia.ship.ShipStructure;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Registry of computation proxies per ship and dimension, kept as overworld saved data.
 * Its contents are not written to disk; a loaded instance always starts empty.
 * Also tracks CWU warmup state and chunks force-loaded for each ship.
 */
public class ShipComputationRegistry extends SavedData {

    private static final String DATA_ID = "eltavia_computation";

    /**
     * A ship registers its proxies separately for each dimension; the same UUID in two dimensions
     * gives two unrelated lists.
     */
    public record ShipDimensionKey(UUID shipId, ResourceLocation dimension) {}

    /**
     * A registered proxy together with its anchor position and the peak CWU/t
     * computed at registration time.
     */
    public record RegisteredProxy(BlockPos anchorPos, BoundedComputationProxy proxy, int peakCWUt) {
        /** Convenience: draw live from the underlying proxy. */
        public int drawLive(int cwut, boolean simulate, ServerLevel level) {
            return proxy.drawLive(cwut, simulate, level);
        }
    }

    /**
     * The same anchor may appear several times in one list. drawCWUt and getTotalAvailableCWUt use
     * only the first entry per anchor.
     */
    private final ConcurrentHashMap<ShipDimensionKey, CopyOnWriteArrayList<RegisteredProxy>> byShip
            = new ConcurrentHashMap<>();
    /**
     * Reverse index used by deregister. It keeps only the last ship and dimension registered for
     * an anchor.
     */
    private final ConcurrentHashMap<BlockPos, ShipDimensionKey> posToShip = new ConcurrentHashMap<>();
    /**
     * Grace-period start per ship. It is separate from cwuStableStartMs, so insufficient CWU does
     * not reset it.
     */
    private final ConcurrentHashMap<UUID, Long> cwuFirstFailureMs = new ConcurrentHashMap<>();

    // ── Warmup state ─────────────────────────────────────────────────────────
    /** UUID → epoch-ms when CWU first became sufficient continuously. Cleared on insufficient. */
    private final ConcurrentHashMap<UUID, Long> cwuStableStartMs = new ConcurrentHashMap<>();
    /** UUID → true once CWU has been stable for the required time. */
    private final ConcurrentHashMap<UUID, Boolean> cwuCommitted = new ConcurrentHashMap<>();

    // ── LED throttle ─────────────────────────────────────────────────────────
    /** Tick at which the last LED string update was sent. */
    private final ConcurrentHashMap<UUID, Integer> ledLastUpdateTick = new ConcurrentHashMap<>();
    private static final int LED_UPDATE_INTERVAL_TICKS = 20; // update LEDs max 1x/second

    /**
     * forcedChunkLevels holds one level per ship, the one from the latest recordForcedChunk call.
     * All chunks are released in that level.
     */
    private final ConcurrentHashMap<UUID, Set<ChunkPos>> forcedChunks = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<UUID, ServerLevel> forcedChunkLevels = new ConcurrentHashMap<>();

    public static ShipComputationRegistry get(ServerLevel level) {
        return level.m_7654_().m_129783_().m_8895_().m_164861_(
                ShipComputationRegistry::load, ShipComputationRegistry::new, DATA_ID);
    }

    /**
     * The tag is ignored, so every load yields an empty registry.
     */
    private static ShipComputationRegistry load(CompoundTag tag) { return new ShipComputationRegistry(); }
    @Override public CompoundTag m_7176_(CompoundTag tag) { return tag; }

    /**
     * Required CWU/t for a ship of the given mass:
     *   ≤2500 mass → 0 CWU/t
     *   above that → one CWU/t per started 1000 mass above 2500 (at least 1)
     */
    public static int getRequiredCWUt(int mass) {
        // Examples: 2500 -> 0, 2501 -> 1, 3500 -> 1, 3501 -> 2, 5000 -> 3.
        if (mass <= 2500) return 0;
        return Math.max(1, (int) Math.ceil((mass - 2500) / 1000.0));
    }

    public void register(UUID shipId, ResourceLocation dimension, BoundedComputationProxy proxy, BlockPos anchorPos, ServerLevel level) {
        // Invalid proxies are dropped with a warning and leave no trace in either map.
        if (!proxy.isValid()) {
            EltaViaMod.LOGGER.warn("[GTSpace] Provider at {} rejected for ship {} dim {}", anchorPos, shipId, dimension);
            return;
        }
        ShipDimensionKey key = new ShipDimensionKey(shipId, dimension);
        // Compute and cache peak CWU/t at registration time.
        int peakCWUt = proxy.peakCWUt(level);
        // peakCWUt is fixed here and never recomputed, even if the provider changes later.
        byShip.computeIfAbsent(key, k -> new CopyOnWriteArrayList<>())
              .add(new RegisteredProxy(anchorPos, proxy, peakCWUt));
        posToShip.put(anchorPos, key);
        this.m_77762_();
    }

    public void registerDirect(UUID shipId, ResourceLocation dimension, RegisteredProxy rp) {
        ShipDimensionKey key = new ShipDimensionKey(shipId, dimension);
        byShip.computeIfAbsent(key, k -> new CopyOnWriteArrayList<>()).add(rp);
        posToShip.put(rp.anchorPos(), key);
        this.m_77762_();
    }

    public void deregister(BlockPos anchorPos) {
        // Every entry with this anchor is removed, duplicates included, but only from the ship
        // recorded last in posToShip.
        ShipDimensionKey key = posToShip.remove(anchorPos);
        if (key == null) return;
        CopyOnWriteArrayList<RegisteredProxy> list = byShip.get(key);
        if (list != null) list.removeIf(rp -> rp.anchorPos().equals(anchorPos));
        this.m_77762_();
    }

    public void removeShip(UUID shipId, ResourceLocation dimension) {
        ShipDimensionKey key = new ShipDimensionKey(shipId, dimension);
        CopyOnWriteArrayList<RegisteredProxy> proxies = byShip.remove(key);
        if (proxies != null) proxies.forEach(rp -> posToShip.remove(rp.anchorPos()));
        // Removing a ship also clears its grace, stability and commitment state, although that
        // state is not per dimension.
        clearWarmupState(shipId);
        this.m_77762_();
    }

    public int drawCWUt(UUID shipId, ResourceLocation dimension, int requiredTotal, boolean simulate) {
        ShipDimensionKey key = new ShipDimensionKey(shipId, dimension);
        CopyOnWriteArrayList<RegisteredProxy> proxies = byShip.get(key);
        // An empty list and an unknown ship both provide 0.
        if (proxies == null || proxies.isEmpty()) return 0;

        // Deduplicate proxies by anchor BlockPos, so repeated registrations of the
        // same provider don't split the requested CWU into smaller shares.
        Set<BlockPos> claimedAnchors = new HashSet<>();
        List<RegisteredProxy> dedupedProxies = new ArrayList<>();
        for (RegisteredProxy rp : proxies) {
            if (claimedAnchors.add(rp.anchorPos())) {
                dedupedProxies.add(rp);
            }
        }
        if (dedupedProxies.isEmpty()) return 0;

        // A null result disables the hull check below, so every provider is drawn from.
        ShipStructure currentShip = ShipCoreBlockEntity.findStructureByCoreId(shipId);
        ServerLevel level = null;
        // Get any valid level from the proxies to call drawLive
        for (RegisteredProxy rp : dedupedProxies) {
            // The first non-null level found is used for every drawLive call below, including
            // proxies that report a different level.
            level = rp.proxy().getLevel();
            if (level != null) break;
        }
        if (level == null) return 0;

        List<RegisteredProxy> eligible = new ArrayList<>();
        for (RegisteredProxy rp : dedupedProxies) {
            // Only internal providers are checked against the current hull and interior. External
            // providers are always drawn from.
            if (currentShip != null && !rp.proxy().isExternal()) {
                // Skip internal providers that are no longer part of the ship
                Set<BlockPos> allPositions = new HashSet<>(currentShip.getShipBlocks());
                allPositions.addAll(currentShip.getInteriorBlocks());
                if (!allPositions.contains(rp.anchorPos())) {
                    EltaViaMod.LOGGER.warn("[GTSpace] Provider {} no longer in hull of ship {} — skipping", rp.anchorPos(), shipId);
                    continue;
                }
            }
            eligible.add(rp);
        }

        int count = eligible.size();
        // Rounded up so the shares cover the total. Example: 10 CWU/t over 3 providers -> 4 each,
        // up to 12 drawn.
        int share = (int) Math.ceil((double) requiredTotal / count);
        int provided = 0;

        for (RegisteredProxy rp : eligible) {
            // Skipped providers are excluded from count, so their share goes to the others.
            provided += rp.drawLive(share, simulate, level);
        }
        // The clamp also turns a negative sum into 0.
        return Math.max(0, Math.min(provided, 1_073_741_823)); // clamp to [0, 2^30 - 1]
    }

    /**
     * Sum of the CWU/t currently available from all unique providers of this ship,
     * measured with a simulated live draw.
     */
    public int getTotalAvailableCWUt(UUID shipId, ResourceLocation dimension) {
        ShipDimensionKey key = new ShipDimensionKey(shipId, dimension);
        CopyOnWriteArrayList<RegisteredProxy> proxies = byShip.get(key);
        if (proxies == null) return 0;
        // Sum per unique anchor — same deduplication as drawCWUt
        Set<BlockPos> seen = new HashSet<>();
        int total = 0;
        for (RegisteredProxy rp : proxies) {
            // Same first-entry-per-anchor rule as drawCWUt, but there is no hull check and each
            // proxy uses its own level.
            if (!seen.add(rp.anchorPos())) continue;
            // drawLive(Integer.MAX_VALUE, simulate=true) reports what the provider can give now.
            ServerLevel level = rp.proxy().getLevel();
            if (level == null) continue;
            // Negative readings count as 0. The total is not clamped.
            total += Math.max(0, rp.drawLive(Integer.MAX_VALUE, true, level));
        }
        return total;
    }

    // ── Provider-disconnect grace period ─────────────────────────────────────

    /**
     * Records the first time CWU was insufficient for this ship.
     * Returns true if the grace period (ms) has been exceeded → caller should ABORT.
     */
    public boolean recordFailureAndCheckAbort(UUID shipId, long graceMs) {
        long now = System.currentTimeMillis();
        // Only the first failure sets the timestamp. Later calls measure from it until
        // resetFailure or clearWarmupState.
        long firstFail = cwuFirstFailureMs.computeIfAbsent(shipId, k -> now);
        // Strictly greater: with graceMs 5000, a call exactly 5000 ms after the first failure
        // still returns false.
        return (now - firstFail) > graceMs;
    }

    /** Called when CWU is sufficient to reset the grace timer. */
    public void resetFailure(UUID shipId) {
        cwuFirstFailureMs.remove(shipId);
    }

    // ── Warmup / commitment tracking ─────────────────────────────────────────

    /**
     * Called while CWU is sufficient.
     * Once stable for stabilityMs continuously, marks the ship as committed.
     */
    public void onCWUSufficient(UUID shipId, long stabilityMs) {
        long now = System.currentTimeMillis();
        // The start time is kept from the first sufficient call. It is cleared only by
        // onCWUInsufficient or clearWarmupState.
        cwuStableStartMs.computeIfAbsent(shipId, k -> now);
        long elapsed = now - cwuStableStartMs.get(shipId);
        // Commitment is set once and is not undone by onCWUInsufficient; only clearWarmupState
        // removes it.
        if (elapsed >= stabilityMs && !isCWUCommitted(shipId)) {
            cwuCommitted.put(shipId, true);
            EltaViaMod.LOGGER.info("[GTSpace] Warp CWU committed for ship {} after {}ms stable", shipId, elapsed);
        }
    }

    /**
     * Called while CWU is insufficient.
     * Resets the stability timer but does NOT start any abort/grace countdown.
     */
    public void onCWUInsufficient(UUID shipId) {
        // Only reset the stability timer — do not touch cwuFirstFailureMs
        cwuStableStartMs.remove(shipId);
    }

    /** True once CWU has been stable for the required duration. */
    public boolean isCWUCommitted(UUID shipId) {
        // A missing entry counts as not committed.
        return Boolean.TRUE.equals(cwuCommitted.get(shipId));
    }

    /** Milliseconds the CWU has been stable so far (0 if not sufficient). */
    public long getStabilityProgressMs(UUID shipId) {
        Long start = cwuStableStartMs.get(shipId);
        if (start == null) return 0L;
        // Measured from the stored start, so this can reach stabilityMs before onCWUSufficient has
        // marked the ship committed.
        return System.currentTimeMillis() - start;
    }

    /** Clears failure, stability and commitment state for the ship. */
    public void clearWarmupState(UUID shipId) {
        cwuFirstFailureMs.remove(shipId);
        cwuStableStartMs.remove(shipId);
        cwuCommitted.remove(shipId);
    }

    // ── Forced chunk tracking ────────────────────────────────────────────────

    public void recordForcedChunk(UUID shipId, ChunkPos cp, ServerLevel level) {
        // A set is used, so recording the same chunk twice keeps one entry.
        forcedChunks.computeIfAbsent(shipId, k -> ConcurrentHashMap.newKeySet()).add(cp);
        forcedChunkLevels.put(shipId, level);
    }

    public void releaseForcedChunks(UUID shipId) {
        // Both maps are emptied before releasing, so a second call for the same ship does nothing.
        Set<ChunkPos> chunks = forcedChunks.remove(shipId);
        ServerLevel level = forcedChunkLevels.remove(shipId);
        // Chunks recorded without a level, or a level without chunks, are dropped without being
        // released.
        if (chunks != null && level != null) {
            for (ChunkPos cp : chunks) {
                level.m_8602_(cp.f_45578_, cp.f_45579_, false);
            }
            EltaViaMod.LOGGER.info("[GTSpace] Released {} forced HPCA chunks for ship {}", chunks.size(), shipId);
        }
    }

    @Nullable
    public List<RegisteredProxy> getProxies(UUID shipId, ResourceLocation dimension) {
        return byShip.get(new ShipDimensionKey(shipId, dimension));
    }
}
