package com.eltavia.ship;

import com.eltavia.block.ShipNavCoreBlock;
import com.eltavia.blockentity.ShipCoreBlockEntity;

import java.util.Iterator;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Keeps ship graphs in step with server-side block breaks and placements.
 */
@Mod.EventBusSubscriber(modid = "eltavia")
public final class ShipGraphEventHandler {
    private ShipGraphEventHandler() { }

    /**
     * LOWEST priority runs after other handlers, and with the default subscription cancelled
     * events never reach it.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onBlockBreak(BlockEvent.BreakEvent ev) {
        final LevelAccessor la = ev.getLevel();
        // Client-side levels are ignored, and only ServerLevel carries the dimension used by the
        // index.
        if (!(la instanceof ServerLevel sl)) return;
        final BlockPos pos = ev.getPos();
        final Set<ShipCoreBlockEntity> candidates = ShipChunkIndex.getShipsAt(sl, pos);
        // If no ship is indexed for this chunk, the block cannot belong to a ship.
        if (candidates.isEmpty()) return;

        // nav-core removal — independent of ownership-via-graph-membership.
        final Block broken = ev.getState().m_60734_();
        final boolean isNavCore = broken instanceof ShipNavCoreBlock;
        // Runs over every candidate because step 2 of onBlockPlace can record one nav core in two
        // ships.
        if (isNavCore) {
            for (final ShipCoreBlockEntity core : candidates) {
                final ShipGraph g = core.getShipGraph();
                if (g == null) continue;
                if (g.removeNavCore(pos)) {
                    core.markStructureStale();
                }
            }
        }

        // Membership removal, unlike nav-core removal, goes to a single resolved owner.
        final ShipCoreBlockEntity owner = resolveContainingCore(candidates, pos, ev.getPlayer());
        if (owner == null) return;
        final ShipGraph g = owner.getShipGraph();
        if (g == null) return;
        if (g.removeBlock(pos)) {
            owner.markStructureStale();
        }
    }

    /** Resolve the ShipCoreBlockEntity most likely to own the newly-placed block. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onBlockPlace(BlockEvent.EntityPlaceEvent ev) {
        final LevelAccessor la = ev.getLevel();
        if (!(la instanceof ServerLevel sl)) return;
        final BlockPos pos = ev.getPos();
        final Block placed = ev.getPlacedBlock().m_60734_();
        // Only ship blocks are tracked in ship graphs.
        if (!ShipScanner.isShipBlock(placed)) return;

        final Set<ShipCoreBlockEntity> candidates = ShipChunkIndex.getShipsAt(sl, pos);
        if (candidates.isEmpty()) return;
        // Non-player placers give a null UUID, which skips the ownership tiebreak.
        final UUID placerUUID = ev.getEntity() instanceof Player p ? p.m_20148_() : null;
        final boolean isNavCore = placed instanceof ShipNavCoreBlock;

        // 1/N: resolve adjacency owner → add as a regular graph member.
        final ShipCoreBlockEntity owner = resolveAdjacentCore(candidates, pos, placerUUID);
        if (owner != null) {
            final ShipGraph g = owner.getShipGraph();
            // Graph membership and the nav-core entry each mark the core stale on their own.
            if (g != null && g.addBlock(pos)) {
                owner.markStructureStale();
            }
            if (isNavCore && g != null && g.addNavCore(pos)) {
                owner.markStructureStale();
            }
        }

        // 2/N: ALSO check whether this nav core lies inside a SECOND ship's
        // saved bounds (interior placement, not grafted).
        if (isNavCore) {
            final ShipCoreBlockEntity interiorOwner = resolveBoundsContainingCore(candidates, pos, placerUUID);
            // Skipped when it is the adjacency owner, which already recorded this nav core in step
            // 1.
            if (interiorOwner != null && interiorOwner != owner) {
                final ShipGraph g2 = interiorOwner.getShipGraph();
                if (g2 != null && g2.addNavCore(pos)) {
                    interiorOwner.markStructureStale();
                }
            }
        }
    }

    // ──── Internal helpers: ownership resolution ─────────────────────────────────────
    //
    // Each resolver filters candidates by a predicate; zero or one match is
    // returned directly, several matches are narrowed by placer ownership,
    // then by the nearest core.

    @Nullable
    private static ShipCoreBlockEntity resolveContainingCore(Set<ShipCoreBlockEntity> candidates,
                                                             BlockPos pos,
                                                             @Nullable Player eventPlayer) {
        // Fast path: containment-bounded — "is pos a graph member?"
        ShipCoreBlockEntity hit = null;
        int hits = 0;
        for (final ShipCoreBlockEntity core : candidates) {
            final ShipGraph g = core.getShipGraph();
            if (g != null && g.contains(pos)) {
                hit = core;
                hits++;
            }
        }
        // Zero hits returns null and one hit returns that core. The full tiebreak runs only for
        // two or more hits.
        if (hits <= 1) return hit;
        return tiebreak(candidates, pos, eventPlayer, /*requireContains=*/true);
    }

    @Nullable
    private static ShipCoreBlockEntity resolveAdjacentCore(Set<ShipCoreBlockEntity> candidates,
                                                           BlockPos pos,
                                                           @Nullable UUID placerUUID) {
        // Fast path: adjacency-bounded — "is pos touching this graph?"
        ShipCoreBlockEntity hit = null;
        int hits = 0;
        for (final ShipCoreBlockEntity core : candidates) {
            final ShipGraph g = core.getShipGraph();
            if (g != null && g.hasAdjacentMember(pos)) {
                hit = core;
                hits++;
            }
        }
        if (hits == 1) return hit;
        // No graph touches pos: the block belongs to no ship.
        if (hits == 0) return null;

        // Several graphs touch pos: prefer the one owned by the placer.
        if (placerUUID != null) {
            ShipCoreBlockEntity ownerMatch = null;
            int ownerMatches = 0;
            for (final ShipCoreBlockEntity core : candidates) {
                final ShipGraph g = core.getShipGraph();
                if (g == null || !g.hasAdjacentMember(pos)) continue;
                final UUID owner = core.getOwnerUUID();
                if (placerUUID.equals(owner)) {
                    ownerMatch = core;
                    ownerMatches++;
                }
            }
            // Zero or several owner matches fall through to distance.
            if (ownerMatches == 1) return ownerMatch;
        }
        return nearestCore(candidates, pos, /*adjacencyOnly=*/true);
    }

    /**
     * Second-ship-overlap fallback for nav-core detection. Returns the core whose
     * saved bounds contain {@code pos}; the cheap AABB test eliminates
     * non-overlapping ships fast.
     */
    @Nullable
    private static ShipCoreBlockEntity resolveBoundsContainingCore(Set<ShipCoreBlockEntity> candidates,
                                                                  BlockPos pos,
                                                                  @Nullable UUID placerUUID) {
        // Pass 1: count candidates whose cached bounds contain the position.
        ShipCoreBlockEntity hit = null;
        int hits = 0;
        for (final ShipCoreBlockEntity core : candidates) {
            final ShipGraph g = core.getShipGraph();
            if (g != null && g.isInsideBounds(pos)) {
                hit = core;
                hits++;
            }
        }
        // Zero hits returns null; one returns that core.
        if (hits <= 1) return hit;
        // Tiebreak by placer ownership.
        if (placerUUID != null) {
            ShipCoreBlockEntity ownerMatch = null;
            int ownerMatches = 0;
            for (final ShipCoreBlockEntity core : candidates) {
                final ShipGraph g = core.getShipGraph();
                if (g == null || !g.isInsideBounds(pos)) continue;
                if (placerUUID.equals(core.getOwnerUUID())) {
                    ownerMatch = core;
                    ownerMatches++;
                }
            }
            if (ownerMatches == 1) return ownerMatch;
        }
        // Final fallback: nearest core by squared-distance.
        ShipCoreBlockEntity best = null;
        // Distances use long because squaring an int difference can overflow. For example, dx =
        // 50000 gives 2.5e9, which is above the int maximum of 2147483647.
        long bestDist = Long.MAX_VALUE;
        final Iterator<ShipCoreBlockEntity> it = candidates.iterator();
        while (it.hasNext()) {
            final ShipCoreBlockEntity core = it.next();
            final ShipGraph g = core.getShipGraph();
            if (g == null || !g.isInsideBounds(pos)) continue;
            final BlockPos cp = core.m_58899_();
            final long dx = cp.m_123341_() - pos.m_123341_();
            final long dy = cp.m_123342_() - pos.m_123342_();
            final long dz = cp.m_123343_() - pos.m_123343_();
            final long d2 = dx * dx + dy * dy + dz * dz;
            // Strict less-than keeps the first equally near core. Candidate iteration order is
            // unspecified, so ties have no fixed winner.
            if (d2 < bestDist) {
                bestDist = d2;
                best = core;
            }
        }
        return best;
    }

    /**
     * Disambiguate when {@link #resolveContainingCore} sees multiple candidates
     * pass the predicate.
     *
     * <p>Two-step strategy:
     * <ol>
     *   <li><b>Player ownership</b> — if {@code eventPlayer} matches exactly one
     *       candidate's {@code ownerUUID}, that core wins.
     *   <li><b>Nearest core</b> — among candidates passing the predicate,
     *       choose the one whose {@code getBlockPos()} is closest to {@code pos}
     *       by squared-distance (cheap, sign-agnostic, no sqrt).
     * </ol>
     */
    @Nullable
    private static ShipCoreBlockEntity tiebreak(Set<ShipCoreBlockEntity> candidates,
                                                BlockPos pos,
                                                @Nullable Player eventPlayer,
                                                boolean requireContains) {
        if (eventPlayer != null) {
            final UUID puid = eventPlayer.m_20148_();
            ShipCoreBlockEntity ownerMatch = null;
            int n = 0;
            for (final ShipCoreBlockEntity core : candidates) {
                final ShipGraph g = core.getShipGraph();
                if (g == null) continue;
                // requireContains picks membership (break); otherwise the test is adjacency
                // (place).
                if (requireContains ? !g.contains(pos) : !g.hasAdjacentMember(pos)) continue;
                if (puid.equals(core.getOwnerUUID())) {
                    ownerMatch = core;
                    n++;
                }
            }
            // If no candidate or several belong to the player, distance decides.
            if (n == 1) return ownerMatch;
        }
        return nearestCore(candidates, pos, /*adjacencyOnly=*/!requireContains);
    }

    /**
     * Return the candidate core whose BlockPos is closest to {@code pos} by
     * squared-distance, restricted to candidates that pass the chosen predicate.
     *
     * @param adjacencyOnly  true for placement (only consider cores with a
     *                       6-adjacent member); false for break (only cores that
     *                       contain {@code pos}).
     */
    @Nullable
    private static ShipCoreBlockEntity nearestCore(Set<ShipCoreBlockEntity> candidates,
                                                   BlockPos pos,
                                                   boolean adjacencyOnly) {
        ShipCoreBlockEntity best = null;
        long bestDist = Long.MAX_VALUE;
        final Iterator<ShipCoreBlockEntity> it = candidates.iterator();
        while (it.hasNext()) {
            final ShipCoreBlockEntity core = it.next();
            final ShipGraph g = core.getShipGraph();
            if (g == null) continue;
            // Uses the same predicate the caller counted hits with, so the winner always passes
            // it. Null is returned only if none pass.
            if (adjacencyOnly ? !g.hasAdjacentMember(pos) : !g.contains(pos)) continue;
            final BlockPos cp = core.m_58899_();
            final long dx = cp.m_123341_() - pos.m_123341_();
            final long dy = cp.m_123342_() - pos.m_123342_();
            final long dz = cp.m_123343_() - pos.m_123343_();
            final long d2 = dx * dx + dy * dy + dz * dz;
            if (d2 < bestDist) {
                bestDist = d2;
                best = core;
            }
        }
        return best;
    }

    /**
     * Apply inter-dimension world-offset translation to a graph as part of warp.
     * - Translates the graph's nodes and per-chunk index
     * - Removes old chunk entries from the registry under {@code oldDim}
     * - Re-registers under {@code newDim} with the new chunk-longs
     */
    public static void onWarpRelocate(ShipCoreBlockEntity core,
                                      ResourceLocation oldDim,
                                      ResourceLocation newDim,
                                      Vec3i offset) {
        final ShipGraph g = core.getShipGraph();
        // With no graph, the registry is left untouched under both dimensions.
        if (g == null) return;
        // Translated first so that registration below uses the new chunk keys.
        g.applyWorldOffset(offset);
        // Unregister must precede register. When oldDim equals newDim, the reverse order would
        // wipe the fresh entries.
        ShipChunkIndex.unregisterShip(oldDim, core);
        ShipChunkIndex.registerShip(newDim, core, packChunkLongs(g));
    }

    /** Convenience wrapper. */
    private static Set<Long> packChunkLongs(ShipGraph g) {
        // Hands over the live key view, and registerShip copies its elements into the index at
        // once.
        return g.chunkLongs();
    }
}
