// Stand-in for GTCEu's MultiblockPatternBuilder: builds a BlockPattern from slices and the predicates of their characters.
package com.gregtechceu.gtceu.api.multiblock.pattern;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.gregtechceu.gtceu.api.multiblock.BlockPattern;
import com.gregtechceu.gtceu.api.multiblock.TraceabilityPredicate;
import com.gregtechceu.gtceu.api.multiblock.util.RelativeDirection;

public class MultiblockPatternBuilder {
    private final RelativeDirection[] directions;
    private final List<String[]> slices = new ArrayList<>();
    private final Map<Character, TraceabilityPredicate> predicates = new HashMap<>();

    private MultiblockPatternBuilder(RelativeDirection[] directions) {
        this.directions = directions;
    }

    /** Characters run along charDir, the rows of a slice along stringDir, the slices along sliceDir. */
    public static MultiblockPatternBuilder start(RelativeDirection charDir, RelativeDirection stringDir, RelativeDirection sliceDir) {
        return new MultiblockPatternBuilder(new RelativeDirection[]{charDir, stringDir, sliceDir});
    }

    public MultiblockPatternBuilder slice(String... rows) {
        slices.add(rows.clone());
        return this;
    }

    public MultiblockPatternBuilder where(char symbol, TraceabilityPredicate predicate) {
        predicates.put(symbol, predicate);
        return this;
    }

    public BlockPattern build() {
        return new BlockPattern(directions, List.copyOf(slices), Map.copyOf(predicates));
    }
}
