// Stand-in for GTCEu's MachineDefinition: one kind of machine: its id, registered block, item and block entity type, facing rules,
// render-state properties, part abilities, recipe type and the factory that builds its MetaMachine.
package com.gregtechceu.gtceu.api.machine;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

import com.gregtechceu.gtceu.api.blockentity.BlockEntityCreationInfo;
import com.gregtechceu.gtceu.api.data.RotationState;
import com.gregtechceu.gtceu.api.machine.multiblock.PartAbility;
import com.gregtechceu.gtceu.api.recipe.GTRecipeType;
import com.gregtechceu.gtceu.client.model.machine.MachineRenderState;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

public class MachineDefinition implements ItemLike {
    private final ResourceLocation id;
    public Supplier<? extends Block> block;
    public Supplier<? extends Item> item;
    public Supplier<? extends BlockEntityType<?>> blockEntityType;
    public Function<BlockEntityCreationInfo, ? extends MetaMachine> machineFactory;
    public RotationState rotationState = RotationState.NON_Y_AXIS;
    public StateDefinition<MachineDefinition, MachineRenderState> renderStateDefinition;
    public MachineRenderState defaultRenderState;
    public final List<PartAbility> abilities = new ArrayList<>();
    public final List<Component> tooltips = new ArrayList<>();
    public GTRecipeType recipeType;
    public String langValue;

    public MachineDefinition(ResourceLocation id) {
        this.id = id;
    }

    public ResourceLocation getId() {
        return id;
    }

    public Block getBlock() {
        return block.get();
    }

    public Item getItem() {
        return item.get();
    }

    @Override
    public Item m_5456_() {
        return getItem();
    }

    public ItemStack asStack() {
        return new ItemStack(getItem());
    }

    public BlockEntityType<?> getBlockEntityType() {
        return blockEntityType.get();
    }

    public RotationState getRotationState() {
        return rotationState;
    }

    public MachineRenderState defaultRenderState() {
        return defaultRenderState;
    }

    public GTRecipeType getRecipeType() {
        return recipeType;
    }

    /** Builds this machine's block entity at the position (called by the block entity type). */
    public MetaMachine createMetaMachine(BlockPos pos, BlockState state) {
        return machineFactory.apply(new BlockEntityCreationInfo(getBlockEntityType(), pos, state));
    }

    @Override
    public String toString() {
        return "[Definition: " + id + "]";
    }
}
