/*
 * Defines an EMP turret block with a FACING property, backed by an EmpTurretBlockEntity that is
 * ticked through its static tick method. A server-side right-click gives the entity's cover holder
 * the held item first when GTMTHINGS_LOADED or GTNA_LOADED is set, and opens the turret menu only
 * if no cover handled it. Breaking the block calls onBlockBroken on that holder before the
 * parent's break logic. Throwables from cover code are swallowed, so the plain menu and break
 * behaviour still run.
 */
package com.eltavia.block;

import com.eltavia.EltaViaMod;
import com.eltavia.blockentity.EmpTurretBlockEntity;
import com.eltavia.integration.gtceu.CoverInteractionHelper;
import com.eltavia.integration.gtceu.EltaViaCoverHolder;
import com.eltavia.registry.EltaViaBlockEntities;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.network.NetworkHooks;

/**
 * Basic block definition for the EMP Turret.
 */
public class EmpTurretBlock extends BaseEntityBlock {

    /**
     * Only state property of the turret; it is registered in m_7926_ and is set in the constructor
     * and on placement.
     */
    public static final DirectionProperty FACING = BlockStateProperties.f_61374_;

    public EmpTurretBlock(BlockBehaviour.Properties props) {
        super(props);
        // Starts facing NORTH until m_5573_ chooses a direction.
        m_49959_(f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // Without this registration, the m_61124_ calls in the constructor and m_5573_ would be
        // rejected.
        builder.m_61104_(FACING);
    }

    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext ctx) {
        // The stored facing is the placement context's direction after m_122424_.
        return m_49966_().m_61124_(FACING, ctx.m_8125_().m_122424_());
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        // MODEL overrides the invisible BaseEntityBlock default so the block model is drawn.
        return RenderShape.MODEL;
    }

    @Override
    public float m_5880_(BlockState state, Player player, BlockGetter level, BlockPos pos) {
        // ShipHullWrenchHandler decides break speed with 60 as its argument, whatever the player
        // holds, with no fallback to the parent.
        return ShipHullWrenchHandler.destroyProgress(player, 60);
    }

    @Override
    public void m_5871_(ItemStack stack, @Nullable BlockGetter level, List<Component> tooltip, TooltipFlag flag) {
        // The parent's lines come first, then two fixed lines that use § colour codes.
        super.m_5871_(stack, level, tooltip, flag);
        tooltip.add(Component.m_237113_("§7Power: §b2A §7@ §dZPM §7(131,072 EU/t)"));
        tooltip.add(Component.m_237113_("§7Ammo: §fEMP Round"));
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new EmpTurretBlockEntity(pos, state);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // Client calls, and players that are not a ServerPlayer, return here, so the code below
        // always runs on the server with sp bound.
        if (level.m_5776_() || !(player instanceof ServerPlayer sp)) {
            return InteractionResult.m_19078_(level.m_5776_());
        }
        BlockEntity be = level.m_7702_(pos);
        // When no EmpTurretBlockEntity is found, neither the covers nor the screen are touched,
        // yet the same result is returned.
        if (be instanceof EmpTurretBlockEntity turret) {
            // GTM:Things cover interaction
            if (EltaViaMod.GTMTHINGS_LOADED || EltaViaMod.GTNA_LOADED) {
                try {
                    EltaViaCoverHolder holder = turret.getCoverHolder();
                    if (holder != null) {
                        // A true result from the cover helper returns SUCCESS before the menu
                        // opens; false falls through to openScreen.
                        boolean handled = CoverInteractionHelper.handleCoverInteraction(holder, player, player.m_21120_(hand));
                        if (handled) return InteractionResult.SUCCESS;
                    }
                } catch (Throwable ignored) {}
            }
            // The buffer writer sends pos with the open request so the client side of the menu can
            // find the turret.
            NetworkHooks.openScreen(sp, turret, buf -> buf.m_130064_(pos));
        }
        // m_5776_ is always false at this point because of the early return, so this is
        // m_19078_(false).
        return InteractionResult.m_19078_(level.m_5776_());
    }

    @Override
    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {
        // Cover notification runs only on the server and only when an integration flag is set.
        if ((EltaViaMod.GTMTHINGS_LOADED || EltaViaMod.GTNA_LOADED) && !level.f_46443_) {
            BlockEntity be = level.m_7702_(pos);
            if (be instanceof EmpTurretBlockEntity turret) {
                try {
                    EltaViaCoverHolder holder = turret.getCoverHolder();
                    // A null holder is skipped, and onBlockBroken happens before super.m_5707_ so
                    // the block entity is still present.
                    if (holder != null) holder.onBlockBroken();
                } catch (Throwable ignored) {}
            }
        }
        // The parent call always runs, whether the cover step succeeded, was skipped or threw.
        super.m_5707_(level, pos, state, player);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // The cast in the lambda is reached only when m_152132_ finds the registered EMP_TURRET
        // type; no side check is made, so the tick method receives both client and server levels.
        return m_152132_(type, EltaViaBlockEntities.EMP_TURRET.get(), (level0, pos0, state0, blockEntity) -> EmpTurretBlockEntity.tick(level0, pos0, state0, (EmpTurretBlockEntity) blockEntity));
    }
}
