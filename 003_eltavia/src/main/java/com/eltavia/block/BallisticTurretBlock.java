/*
 * Defines a turret block with a FACING property, backed by a BallisticTurretBlockEntity that is
 * ticked through its static tick method. On the server, a right-click first offers the held item
 * to the entity's cover holder when either GTMTHINGS_LOADED or GTNA_LOADED is set. The turret's
 * menu opens only if that cover step does not handle the click. Breaking the block calls the cover
 * holder's onBlockBroken before the parent's break logic. Any Throwable from cover code is
 * swallowed, so a failing integration falls back to the plain behaviour.
 */
package com.eltavia.block;

import com.eltavia.EltaViaMod;
import com.eltavia.blockentity.BallisticTurretBlockEntity;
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
 * Basic block definition for the Ballistic Turret.
 */
public class BallisticTurretBlock extends BaseEntityBlock {

    /**
     * Only state property; registered in m_7926_, which the constructor and m_5573_ both depend
     * on.
     */
    public static final DirectionProperty FACING = BlockStateProperties.f_61374_;

    public BallisticTurretBlock(BlockBehaviour.Properties props) {
        super(props);
        // The turret faces NORTH until placement supplies a direction.
        m_49959_(f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FACING);
    }

    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext ctx) {
        // The facing is taken from the placement context's direction after m_122424_.
        return m_49966_().m_61124_(FACING, ctx.m_8125_().m_122424_());
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        // Without this override, the BaseEntityBlock default would hide the block model.
        return RenderShape.MODEL;
    }

    @Override
    public float m_5880_(BlockState state, Player player, BlockGetter level, BlockPos pos) {
        // Break speed is left entirely to ShipHullWrenchHandler with 60 as its argument, whatever
        // the player holds; unlike the bank interface block, there is no fallback to the parent.
        return ShipHullWrenchHandler.destroyProgress(player, 60);
    }

    @Override
    public void m_5871_(ItemStack stack, @Nullable BlockGetter level, List<Component> tooltip, TooltipFlag flag) {
        // The parent's tooltip lines come first, followed by two fixed lines that use § colour
        // codes.
        super.m_5871_(stack, level, tooltip, flag);
        tooltip.add(Component.m_237113_("§7Power: §b2A §7@ §dIV §7(8,192 EU/t)"));
        tooltip.add(Component.m_237113_("§7Ammo: §fBallistic Round"));
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new BallisticTurretBlockEntity(pos, state);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // This early return on the client, or for a player that is not a ServerPlayer, means
        // everything below runs on the server with sp bound.
        if (level.m_5776_() || !(player instanceof ServerPlayer sp)) {
            return InteractionResult.m_19078_(level.m_5776_());
        }
        BlockEntity be = level.m_7702_(pos);
        // A missing or different block entity skips both the cover step and the screen, but the
        // same final result is still returned.
        if (be instanceof BallisticTurretBlockEntity turret) {
            // GTM:Things cover interaction
            if (EltaViaMod.GTMTHINGS_LOADED || EltaViaMod.GTNA_LOADED) {
                try {
                    EltaViaCoverHolder holder = turret.getCoverHolder();
                    if (holder != null) {
                        // The item in the hand that was used is passed on; a true result ends the
                        // interaction before any screen opens.
                        boolean handled = CoverInteractionHelper.handleCoverInteraction(holder, player, player.m_21120_(hand));
                        if (handled) return InteractionResult.SUCCESS;
                    }
                } catch (Throwable ignored) {}
            }
            // The buffer writer puts pos into the extra data sent with the open request, so the
            // client receives the turret's position along with the menu.
            NetworkHooks.openScreen(sp, turret, buf -> buf.m_130064_(pos));
        }
        // m_5776_ is always false here because of the early return, so this is m_19078_(false).
        return InteractionResult.m_19078_(level.m_5776_());
    }

    @Override
    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {
        // Covers are notified only when an integration flag is set and f_46443_ is false, so
        // client-side breaks skip this block entirely.
        if ((EltaViaMod.GTMTHINGS_LOADED || EltaViaMod.GTNA_LOADED) && !level.f_46443_) {
            BlockEntity be = level.m_7702_(pos);
            if (be instanceof BallisticTurretBlockEntity turret) {
                try {
                    EltaViaCoverHolder holder = turret.getCoverHolder();
                    // onBlockBroken runs while the block entity can still be looked up, before
                    // super.m_5707_ is called.
                    if (holder != null) holder.onBlockBroken();
                } catch (Throwable ignored) {}
            }
        }
        // The parent call always runs, including after a cover exception has been swallowed.
        super.m_5707_(level, pos, state, player);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // The cast is reached only for the registered BALLISTIC_TURRET type, because m_152132_
        // compares the types first.
        return m_152132_(type, EltaViaBlockEntities.BALLISTIC_TURRET.get(), (level0, pos0, state0, blockEntity) -> BallisticTurretBlockEntity.tick(level0, pos0, state0, (BallisticTurretBlockEntity) blockEntity));
    }
}
