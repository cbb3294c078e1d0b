// Stand-in for GTCEu's BlockPattern: a structure as slices of rows of characters, each character a predicate; checked around
// a controller, oriented by the controller's front facing.
package com.gregtechceu.gtceu.api.multiblock;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import com.gregtechceu.gtceu.api.machine.MetaMachine;
import com.gregtechceu.gtceu.api.machine.multiblock.MultiblockControllerMachine;
import com.gregtechceu.gtceu.api.machine.multiblock.part.MultiblockPartMachine;
import com.gregtechceu.gtceu.api.multiblock.util.RelativeDirection;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;

public class BlockPattern {
    private final RelativeDirection[] directions;
    private final List<String[]> slices;
    private final Map<Character, TraceabilityPredicate> predicates;

    public BlockPattern(RelativeDirection[] directions, List<String[]> slices, Map<Character, TraceabilityPredicate> predicates) {
        this.directions = directions;
        this.slices = slices;
        this.predicates = predicates;
    }

    /**
     * Checks the level around the controller: characters run along directions[0], rows along directions[1], slices along
     * directions[2] (all relative to the controller's front); ' ' accepts anything. Returns the parts of the structure, or
     * null when a position fails or a limit is not met.
     */
    @Nullable
    public List<MultiblockPartMachine> check(MultiblockControllerMachine controller) {
        Level level = controller.m_58904_();
        Direction front = controller.getFrontFacing();
        // The layout turns with the front facing alone, while GTCEu's check also takes the
        // controller's upwards facing and flipped state into account.
        Direction a = directions[0].getRelativeFacing(front), b = directions[1].getRelativeFacing(front), c = directions[2].getRelativeFacing(front);
        int[] origin = findController();
        if (origin == null || level == null) return null;
        Map<TraceabilityPredicate.SimplePredicate, Integer> counts = new IdentityHashMap<>();
        List<MultiblockPartMachine> parts = new ArrayList<>();
        for (int s = 0; s < slices.size(); s++) {
            String[] rows = slices.get(s);
            for (int r = 0; r < rows.length; r++) {
                for (int ch = 0; ch < rows[r].length(); ch++) {
                    char key = rows[r].charAt(ch);
                    if (key == ' ') continue;
                    TraceabilityPredicate predicate = predicates.get(key);
                    // A character with no predicate makes the check fail here, while GTCEu's
                    // pattern builder rejects such a pattern when it is built.
                    if (predicate == null) return null;
                    BlockPos pos = controller.m_58899_()
                            .m_5484_(a, ch - origin[2]).m_5484_(b, r - origin[1]).m_5484_(c, s - origin[0]);
                    TraceabilityPredicate.BlockWorldState state = new TraceabilityPredicate.BlockWorldState(level, pos);
                    TraceabilityPredicate.SimplePredicate hit = null;
                    for (TraceabilityPredicate.SimplePredicate p : predicate.common) {
                        if (p.test.test(state)) {
                            hit = p;
                            break;
                        }
                    }
                    if (hit == null) return null;
                    counts.merge(hit, 1, Integer::sum);
                    if (!hit.controller && MetaMachine.getMachine(level, pos) instanceof MultiblockPartMachine part) {
                        for (MultiblockControllerMachine other : part.getControllers()) {
                            if (other != controller && !part.canShared(controller, "main")) return null;
                        }
                        parts.add(part);
                    }
                }
            }
        }
        // Only the global limits are checked, once the whole structure has been scanned, while
        // GTCEu's predicates can also set per-layer limits.
        for (TraceabilityPredicate predicate : predicates.values()) {
            for (TraceabilityPredicate.SimplePredicate p : predicate.common) {
                int n = counts.getOrDefault(p, 0);
                if (p.minGlobal >= 0 && n < p.minGlobal || p.maxGlobal >= 0 && n > p.maxGlobal) return null;
            }
        }
        return parts;
    }

    /** {slice, row, character} of the controller's position. */
    @Nullable
    private int[] findController() {
        for (int s = 0; s < slices.size(); s++) {
            String[] rows = slices.get(s);
            for (int r = 0; r < rows.length; r++) {
                for (int ch = 0; ch < rows[r].length(); ch++) {
                    TraceabilityPredicate p = predicates.get(rows[r].charAt(ch));
                    if (p != null && p.isController()) return new int[]{s, r, ch};
                }
            }
        }
        return null;
    }
}
