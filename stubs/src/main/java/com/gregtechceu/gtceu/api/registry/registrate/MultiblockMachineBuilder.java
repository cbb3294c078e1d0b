// Stand-in for GTCEu's MultiblockMachineBuilder: a MachineBuilder for controllers, with their structure pattern and appearance.
package com.gregtechceu.gtceu.api.registry.registrate;

import java.util.function.Function;
import java.util.function.Supplier;

import com.gregtechceu.gtceu.api.block.MetaMachineBlock;
import com.gregtechceu.gtceu.api.blockentity.BlockEntityCreationInfo;
import com.gregtechceu.gtceu.api.data.RotationState;
import com.gregtechceu.gtceu.api.machine.MachineDefinition;
import com.gregtechceu.gtceu.api.machine.MetaMachine;
import com.gregtechceu.gtceu.api.machine.MultiblockMachineDefinition;
import com.gregtechceu.gtceu.api.multiblock.BlockPattern;
import com.gregtechceu.gtceu.api.recipe.GTRecipeType;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

/**
 * Narrows the chained setters and register() to the multiblock types, and always builds the block
 * with MetaMachineBlock::new. createDefinition, run inside register(), gives the
 * MultiblockMachineDefinition the pattern and appearance block set before that call.
 * noRecipeModifier changes nothing, and workableCasingModel keeps only the overlay.
 */
public class MultiblockMachineBuilder extends MachineBuilder {
    private Function<MultiblockMachineDefinition, BlockPattern> pattern;
    private Supplier<? extends Block> appearanceBlock;

    public MultiblockMachineBuilder(GTRegistrate registrate, String name, Function<BlockEntityCreationInfo, ? extends MetaMachine> factory) {
        super(registrate, name, factory, MetaMachineBlock::new);
    }

    @Override
    public MultiblockMachineBuilder rotationState(RotationState rotationState) {
        super.rotationState(rotationState);
        return this;
    }

    @Override
    public MultiblockMachineBuilder recipeType(GTRecipeType type) {
        super.recipeType(type);
        return this;
    }

    @Override
    public MultiblockMachineBuilder tooltips(Component... components) {
        super.tooltips(components);
        return this;
    }

    /** Recipes run at the EU/t and duration they declare (this stand-in never overclocks). */
    public MultiblockMachineBuilder noRecipeModifier() {
        return this;
    }

    public MultiblockMachineBuilder appearanceBlock(Supplier<? extends Block> block) {
        this.appearanceBlock = block;
        return this;
    }

    public MultiblockMachineBuilder pattern(Function<MultiblockMachineDefinition, BlockPattern> pattern) {
        this.pattern = pattern;
        return this;
    }

    public MultiblockMachineBuilder workableCasingModel(ResourceLocation baseCasing, ResourceLocation overlayModel) {
        this.model = overlayModel;
        return this;
    }

    @Override
    protected MachineDefinition createDefinition(ResourceLocation id) {
        MultiblockMachineDefinition def = new MultiblockMachineDefinition(id);
        def.patternFactory = pattern;
        def.appearanceBlock = appearanceBlock;
        return def;
    }

    @Override
    public MultiblockMachineDefinition register() {
        return (MultiblockMachineDefinition) super.register();
    }
}
