// Stand-in for GTCEu's TraceabilityPredicate: what a pattern position accepts: one or more simple tests (or-ed), each with
// its own limits on how many positions of the whole structure it may (or must) match.
package com.gregtechceu.gtceu.api.multiblock;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public class TraceabilityPredicate {
    /** One test with its global limits (-1: no limit). */
    public static class SimplePredicate {
        final Predicate<BlockWorldState> test;
        int minGlobal = -1, maxGlobal = -1, previewCount = -1;
        boolean controller;

        SimplePredicate(Predicate<BlockWorldState> test) {
            this.test = test;
        }
    }

    /** A position of the level as a predicate sees it. */
    public record BlockWorldState(Level level, BlockPos pos) {
    }

    final List<SimplePredicate> common = new ArrayList<>();

    public TraceabilityPredicate(Predicate<BlockWorldState> test) {
        common.add(new SimplePredicate(test));
    }

    private TraceabilityPredicate() {
    }

    public TraceabilityPredicate setMinGlobalLimited(int min) {
        for (SimplePredicate p : common) p.minGlobal = min;
        return this;
    }

    public TraceabilityPredicate setMaxGlobalLimited(int max) {
        for (SimplePredicate p : common) p.maxGlobal = max;
        return this;
    }

    /** How many of these the structure preview shows (no preview is shown here). */
    public TraceabilityPredicate setPreviewCount(int count) {
        for (SimplePredicate p : common) p.previewCount = count;
        return this;
    }

    public TraceabilityPredicate or(TraceabilityPredicate other) {
        TraceabilityPredicate both = new TraceabilityPredicate();
        both.common.addAll(common);
        both.common.addAll(other.common);
        return both;
    }

    TraceabilityPredicate asController() {
        for (SimplePredicate p : common) p.controller = true;
        return this;
    }

    boolean isController() {
        for (SimplePredicate p : common) if (p.controller) return true;
        return false;
    }
}
