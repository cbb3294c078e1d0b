// Stand-in for GTCEu's MetaMachineBlock: the block of a machine: six-way facing, builds the machine's block entity, tells it
// who placed it, hands clicks to it and ticks it on the server.
package com.gregtechceu.gtceu.api.block;

import javax.annotation.Nullable;

import com.gregtechceu.gtceu.api.data.RotationState;
import com.gregtechceu.gtceu.api.machine.MachineDefinition;
import com.gregtechceu.gtceu.api.machine.MetaMachine;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.BlockHitResult;

public class MetaMachineBlock extends Block implements EntityBlock {
    public final MachineDefinition definition;

    public MetaMachineBlock(BlockBehaviour.Properties properties, MachineDefinition definition) {
        super(properties);
        this.definition = definition;
        m_49959_(m_49966_().m_61124_(BlockStateProperties.f_61372_, Direction.NORTH));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(BlockStateProperties.f_61372_);
    }

    public MachineDefinition getDefinition() {
        return definition;
    }

    public RotationState getRotationState() {
        return definition.getRotationState();
    }

    /** Faces the placing player when the rotation state allows it. */
    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // Placement only ever faces horizontally, opposite the player's horizontal facing; GTCEu
        // can also turn the front up or down when the player stands close above or below the block
        // and the rotation state allows it.
        Direction facing = context.m_8125_().m_122424_();
        return getRotationState().test(facing) ? m_49966_().m_61124_(getRotationState().property, facing) : m_49966_();
    }

    /** setPlacedBy(Level, BlockPos, BlockState, LivingEntity, ItemStack): the machine learns who placed it */
    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        if (level.m_7702_(pos) instanceof MetaMachine machine) machine.onMachinePlaced(placer, stack);
    }

    /** use(...): the machine handles the click (tools in hand) */
    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        return level.m_7702_(pos) instanceof MetaMachine machine ? machine.onUse(player, hand, hit) : InteractionResult.PASS;
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return definition.createMetaMachine(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        return level.m_5776_() ? null : (l, p, s, be) -> {
            if (be instanceof MetaMachine machine) machine.serverTick();
        };
    }
}
