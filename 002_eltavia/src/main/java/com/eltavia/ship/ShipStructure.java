/*
 * Holds the result of a ship scan as a read-only value: block sets, counts, lift, seal flag,
 * dimension and bounding corners, all fixed at construction. The three constructors chain to the
 * last one, which copies every set through wrap and derives mass from the hull and exterior sets.
 * The validation methods combine the stored values into the warp-readiness check. The query
 * methods derive box sizes and packed chunk keys from the corners and hull blocks.
 */
package com.eltavia.ship;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ChunkPos;

/**
 * Represents a detected and validated ship structure.
 * 
 * Immutable after detection.
 */
public class ShipStructure {
    
    // ===== CORE PROPERTIES =====
    
    private final UUID shipId;
    private final BlockPos corePos;
    private final Set<BlockPos> shipBlocks;      // ALL blocks in detected hull
    private final Set<BlockPos> interiorBlocks;  // Interior subset of the hull
    private final Set<BlockPos> exteriorAttachedBlocks; // Skin blocks outside the hull boundary
    private final ShipTier tier;
    private final int airlockCount;
    private final int thrusterCount;
    /**
     * Not a constructor argument; the constructor sets it to hull count plus exterior-attached
     * count, and hasSufficientThrust compares lift against it.
     */
    private final int mass;
    private final int totalLift;
    private final boolean sealed;
    // ===== LEVEL CONTEXT =====
    
    private final ResourceLocation dimension;
    
    // ===== BOUNDING BOX =====
    
    private final BlockPos minPos;
    private final BlockPos maxPos;

    // ===== EXTENDED FIELDS =====
    private final boolean hasOxygenDistributor;   // at least one O₂ feed block detected
    private final boolean hasNavCore;             // at least one Nav Core detected
    private final Set<BlockPos> navCorePositions; // positions of all Nav Core blocks

    /**
     * Passes empty sets for nav core positions and exterior-attached blocks, so mass equals the
     * hull block count.
     */
    public ShipStructure(
        UUID shipId,
        BlockPos corePos,
        Set<BlockPos> shipBlocks,
        Set<BlockPos> interiorBlocks,
        ShipTier tier,
        int airlockCount,
        int thrusterCount,
        int totalLift,
        boolean sealed,
        ResourceLocation dimension,
        BlockPos minPos,
        BlockPos maxPos,
        boolean hasOxygenDistributor,
        boolean hasNavCore)
    {
        this(shipId, corePos, shipBlocks, interiorBlocks, tier, airlockCount,
             thrusterCount, totalLift, sealed, dimension, minPos, maxPos,
             hasOxygenDistributor, hasNavCore, Collections.emptySet(), Collections.emptySet());
    }

    /**
     * Passes an empty exterior-attached set, so mass again equals the hull block count.
     */
    public ShipStructure(
        UUID shipId,
        BlockPos corePos,
        Set<BlockPos> shipBlocks,
        Set<BlockPos> interiorBlocks,
        ShipTier tier,
        int airlockCount,
        int thrusterCount,
        int totalLift,
        boolean sealed,
        ResourceLocation dimension,
        BlockPos minPos,
        BlockPos maxPos,
        boolean hasOxygenDistributor,
        boolean hasNavCore,
        Set<BlockPos> navCorePositions)
    {
        this(shipId, corePos, shipBlocks, interiorBlocks, tier, airlockCount,
             thrusterCount, totalLift, sealed, dimension, minPos, maxPos,
             hasOxygenDistributor, hasNavCore, navCorePositions, Collections.emptySet());
    }

    /**
     * Every other constructor ends here; all four set arguments must be non-null, because wrap
     * calls isEmpty on each and would throw NullPointerException.
     */
    public ShipStructure(
        UUID shipId,
        BlockPos corePos,
        Set<BlockPos> shipBlocks,
        Set<BlockPos> interiorBlocks,
        ShipTier tier,
        int airlockCount,
        int thrusterCount,
        int totalLift,
        boolean sealed,
        ResourceLocation dimension,
        BlockPos minPos,
        BlockPos maxPos,
        boolean hasOxygenDistributor,
        boolean hasNavCore,
        Set<BlockPos> navCorePositions,
        Set<BlockPos> exteriorAttachedBlocks)
    {
        this.shipId = shipId;
        this.corePos = corePos;
        // Each set is copied, so later changes to the caller's sets do not reach this object, and
        // the getters return views that reject modification.
        this.shipBlocks = wrap(shipBlocks);
        this.interiorBlocks = wrap(interiorBlocks);
        this.exteriorAttachedBlocks = wrap(exteriorAttachedBlocks);
        this.tier = tier;
        this.airlockCount = airlockCount;
        this.thrusterCount = thrusterCount;
        // Mass counts the exterior-attached blocks as well as the hull blocks.
        this.mass = shipBlocks.size() + exteriorAttachedBlocks.size();
        this.totalLift = totalLift;
        this.sealed = sealed;
        this.dimension = dimension;
        this.minPos = minPos;
        this.maxPos = maxPos;
        this.hasOxygenDistributor = hasOxygenDistributor;
        this.hasNavCore = hasNavCore;
        this.navCorePositions = wrap(navCorePositions);
    }

    // Produces an unmodifiable copy backed by a pre-sized HashSet
    private static Set<BlockPos> wrap(Set<BlockPos> src) {
        // Empty input returns the shared empty set and allocates nothing.
        if (src.isEmpty()) return Collections.emptySet();
        // Capacity is size divided by the default 0.75 load factor plus one, so addAll fills the
        // table without a resize; 100 positions give capacity 134.
        HashSet<BlockPos> copy = new HashSet<>((int)(src.size() / 0.75f) + 1);
        copy.addAll(src);
        return Collections.unmodifiableSet(copy);
    }

    // ===== VALIDATION =====

    public boolean hasEnoughAirlocks() {
        // Two or more airlocks pass; one or zero fails.
        return airlockCount >= 2;
    }
    
    public boolean hasThrusters() {
        return thrusterCount > 0;
    }
    
    public boolean hasSufficientThrust() {
        // Ties pass: lift 215 against mass 215 is enough, 214 is not.
        return totalLift >= mass;
    }
    
    public boolean isWarpReady() {
        // All four conditions must hold; && stops at the first false one, so an unsealed ship
        // skips the other checks.
        return sealed && hasEnoughAirlocks() && hasThrusters() && hasSufficientThrust();
    }
    
    // ===== QUERY METHODS =====
    
    public int width()  { return maxPos.m_123341_() - minPos.m_123341_() + 1; }
    /**
     * Each size is max minus min on the same coordinate plus one, so both corners count; corners
     * 10 and 12 give 3, and equal corners give 1.
     */
    public int height() { return maxPos.m_123342_() - minPos.m_123342_() + 1; }
    public int depth()  { return maxPos.m_123343_() - minPos.m_123343_() + 1; }
    
    // ===== GETTERS =====
    
    public UUID getShipId()                    { return shipId; }
    public BlockPos getCorePos()               { return corePos; }
    public Set<BlockPos> getShipBlocks()       { return shipBlocks; }
    public Set<BlockPos> getInteriorBlocks()   { return interiorBlocks; }
    public Set<BlockPos> getExteriorAttachedBlocks() { return exteriorAttachedBlocks; }
    public ShipTier getTier()                  { return tier; }
    public int getAirlockCount()               { return airlockCount; }
    public int getThrusterCount()              { return thrusterCount; }
    public int getMass()                       { return mass; }
    public int getTotalLift()                  { return totalLift; }
    public boolean isSealed()                  { return sealed; }
    public ResourceLocation getDimension()     { return dimension; }
    public BlockPos getMinPos()                { return minPos; }
    public BlockPos getMaxPos()                { return maxPos; }

    /** True if at least one oxygen distributor was detected for this ship. */
    public boolean hasOxygenDistributor()      { return hasOxygenDistributor; }

    /** True if at least one Nav Core (navigation computer) is inside the ship. */
    public boolean hasNavCore()                { return hasNavCore; }

    /** Returns all Nav Core block positions detected inside the ship. */
    public Set<BlockPos> getNavCorePositions() { return navCorePositions; }

    /**
     * Returns the set of packed chunk-long keys this ship touches.
     */
    public Set<Long> computeChunkLongs() {
        // Pre-size the HashSet to the bounding-box chunk span to avoid rehashing.
        int chunksX = ((maxPos.m_123341_() >> 4) - (minPos.m_123341_() >> 4) + 1);
        // >> 4 is floor division by 16 even for negatives, so -1 maps to -1 and 17 to 1; counting
        // both end indices gives a span of 3 in that example.
        int chunksZ = ((maxPos.m_123343_() >> 4) - (minPos.m_123343_() >> 4) + 1);
        // The product is only a sizing hint with a floor of 16; the result comes from the loop
        // below.
        HashSet<Long> longs = new HashSet<>(Math.max(16, chunksX * chunksZ));
        for (BlockPos pos : shipBlocks) {
            // Only hull blocks are keyed, not exterior-attached ones, and the set keeps one entry
            // per shifted coordinate pair however many blocks share it.
            longs.add(ChunkPos.m_45589_(pos.m_123341_() >> 4, pos.m_123343_() >> 4));
        }
        return longs;
    }

    @Override
    public String toString() {
        // Reports the hull set size as blocks, which leaves out exterior-attached blocks even
        // though mass includes them.
        return String.format(
            "ShipStructure{tier=%s, mass=%d, lift=%d, blocks=%d, sealed=%b, o2dist=%b, navCore=%b}",
            tier, mass, totalLift, shipBlocks.size(), sealed, hasOxygenDistributor, hasNavCore
        );
    }
}
