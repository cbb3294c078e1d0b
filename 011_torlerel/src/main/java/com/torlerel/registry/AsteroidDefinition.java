package com.torlerel.registry;

import java.util.List;

import net.minecraft.resources.ResourceLocation;

/**
 * A single asteroid type definition.
 */
public final class AsteroidDefinition {

    public final String id;
    public final String zoneId;
    public final int spawnWeight;
    public final String category;

    /** Blocks allowed on / near the surface shell. */
    public final List<ResourceLocation> outerShell;

    /** Interior fill options. */
    public final List<ResourceLocation> innerBlocks;

    /** All available ores. */
    public final List<ResourceLocation> ores;

    /** Fluid type at asteroid centre. Null for dry asteroids. */
    public final ResourceLocation fluid;

    public final boolean hasDrillingVein;

    /** Average fluid amount in mB. */
    public final long avgFluidAmountMb;

    public final boolean gravityLayered;

    /**
     * Resolved spawn kind.
     * Derived automatically from category/blocks/fluid fields.
     */
    public final AsteroidKind kind;

    public AsteroidDefinition(String id, String zoneId, int spawnWeight, String category,
                              List<ResourceLocation> outerShell, List<ResourceLocation> innerBlocks,
                              List<ResourceLocation> ores, ResourceLocation fluid,
                              boolean hasDrillingVein, long avgFluidAmountMb, boolean gravityLayered) {
        this.id = id;
        this.zoneId = zoneId;
        this.spawnWeight = spawnWeight;
        this.category = category;
        this.outerShell = List.copyOf(outerShell);
        this.innerBlocks = List.copyOf(innerBlocks);
        this.ores = List.copyOf(ores);
        this.fluid = fluid;
        this.hasDrillingVein = hasDrillingVein;
        this.avgFluidAmountMb = avgFluidAmountMb;
        this.gravityLayered = gravityLayered;
        this.kind = AsteroidKind.classify(category, this.outerShell, this.innerBlocks, fluid);
    }

    /** True if this asteroid has a fluid. */
    public boolean isFluidAsteroid() {
        return fluid != null;
    }

    /** Primary filler block: first inner block, else first shell block, else stone. */
    public ResourceLocation primaryBlock() {
        if (!innerBlocks.isEmpty()) return innerBlocks.get(0);
        if (!outerShell.isEmpty())  return outerShell.get(0);
        return new ResourceLocation("minecraft", "stone");
    }

    @Override
    public String toString() {
        return "Asteroid{" + id + ", zone=" + zoneId + ", weight=" + spawnWeight + "}";
    }
}
