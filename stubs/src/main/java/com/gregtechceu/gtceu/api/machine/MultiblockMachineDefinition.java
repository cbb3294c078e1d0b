// Stand-in for GTCEu's MultiblockMachineDefinition: a controller's definition, with its structure pattern and appearance block.
package com.gregtechceu.gtceu.api.machine;

import java.util.function.Function;
import java.util.function.Supplier;

import com.gregtechceu.gtceu.api.multiblock.BlockPattern;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public class MultiblockMachineDefinition extends MachineDefinition {
    public Function<MultiblockMachineDefinition, BlockPattern> patternFactory;
    public Supplier<? extends Block> appearanceBlock;
    private BlockPattern pattern;

    public MultiblockMachineDefinition(ResourceLocation id) {
        super(id);
    }

    /** The structure pattern, built on first use. */
    public BlockPattern getPatternFactory() {
        if (pattern == null && patternFactory != null) pattern = patternFactory.apply(this);
        return pattern;
    }
}
