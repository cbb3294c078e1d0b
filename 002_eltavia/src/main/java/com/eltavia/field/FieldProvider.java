package com.eltavia.field;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/**
 * A registered provider that projects an oxygen or gravity field within
 * {@link #RADIUS} blocks of its position.
 */
public class FieldProvider {

    /**
     * Also sets the chunk scan radius in FieldProviderRegistry, so changing it changes how many
     * chunk buckets each query reads.
     */
    public static final int RADIUS = 128;             // max effect radius in blocks

    public final FieldType type;
    public final String providerId;                   // stable provider id

    /** Canonical position; updated on rebase. */
    public BlockPos position;

    /** Dimension the provider currently lives in. */
    public ResourceKey<Level> dimensionKey;

    /** Tick of last relocation. */
    public long lastRelocationTick;

    /** Gravity target value; divided by 10 to get the normalised gravity. */
    public float gravityTarget;

    /** Whether this oxygen provider currently emits oxygen. */
    public volatile boolean hasOxygen = true;

    /** Whether this oxygen provider currently emits carbon dioxide. */
    public volatile boolean hasCarbonDioxide = false;

    /**
     * Move position through FieldProviderRegistry.rebase, which also moves the chunk bucket.
     * Assigning it directly leaves the bucket out of step.
     */
    public FieldProvider(FieldType type, BlockPos position, String providerId) {
        this.type = type;
        this.position = position;
        this.providerId = providerId;
        // A target of 10 normalises to 1.0 in GravityEngine.
        this.gravityTarget = 10f; // default Earth gravity
    }

    /**
     * Returns true if the given block position lies within a sphere of
     * RADIUS blocks around this provider's position.
     */
    public boolean isWithinRange(BlockPos query) {
        double dx = query.m_123341_() - this.position.m_123341_();
        double dy = query.m_123342_() - this.position.m_123342_();
        double dz = query.m_123343_() - this.position.m_123343_();
        double distSq = dx * dx + dy * dy + dz * dz;
        // Compares squared distances to skip the square root. 128 squared is 16384, and the test
        // is inclusive, so a block exactly 128 away still counts.
        return distSq <= (double)(RADIUS * RADIUS);
    }

    /** Distance from this provider's position to the given block position. */
    public double distanceTo(BlockPos query) {
        double dx = query.m_123341_() - this.position.m_123341_();
        double dy = query.m_123342_() - this.position.m_123342_();
        double dz = query.m_123343_() - this.position.m_123343_();
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }
}
