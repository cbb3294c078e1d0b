// Stand-in for GTCEu's Predicates: the common pattern predicates (these blocks, parts with these abilities, the controller).
package com.gregtechceu.gtceu.api.multiblock;

import java.util.Arrays;
import java.util.Set;

import com.gregtechceu.gtceu.api.machine.MetaMachine;
import com.gregtechceu.gtceu.api.machine.multiblock.PartAbility;
import com.gregtechceu.gtceu.api.machine.multiblock.part.MultiblockPartMachine;

import net.minecraft.world.level.block.Block;

public class Predicates {
    public static TraceabilityPredicate blocks(Block... blocks) {
        Set<Block> set = Set.of(blocks);
        return new TraceabilityPredicate(s -> set.contains(s.level().m_8055_(s.pos()).m_60734_()));
    }

    /** Multiblock parts whose definition has any of the abilities. */
    public static TraceabilityPredicate abilities(PartAbility... abilities) {
        return new TraceabilityPredicate(s -> MetaMachine.getMachine(s.level(), s.pos()) instanceof MultiblockPartMachine part
                && part.getDefinition() != null
                && Arrays.stream(abilities).anyMatch(part.getDefinition().abilities::contains));
    }

    public static TraceabilityPredicate controller(TraceabilityPredicate predicate) {
        return predicate.asController();
    }
}
