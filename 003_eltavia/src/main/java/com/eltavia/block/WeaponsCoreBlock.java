/*
 * Defines a horizontal-facing weapons core block that opens a screen for its
 * WeaponsCoreBlockEntity, ticks it through WeaponsCoreBlockEntity.tick, and lists turret types in
 * its tooltip. On the server, a right-click first offers the click to a GTCEu cover holder when
 * either integration flag is set, then opens the screen with the block position followed by an
 * encoded WeaponsCoreGuiSyncPacket as extra data. Breaking the block tells the cover holder before
 * the parent handling runs.
 */
package com.eltavia.block;

import com.eltavia.EltaViaMod;
import com.eltavia.blockentity.WeaponsCoreBlockEntity;
import com.eltavia.integration.gtceu.CoverInteractionHelper;
import com.eltavia.integration.gtceu.EltaViaCoverHolder;
import com.eltavia.network.WeaponsCoreGuiSyncPacket;
import com.eltavia.registry.EltaViaBlockEntities;

import java.util.List;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.FriendlyByteBuf;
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
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.network.NetworkHooks;

/**
 * Weapons Core — controls multiple ship turrets linked to it
 * with the Ship Weapon Binding Tool.
 */
public class WeaponsCoreBlock extends BaseEntityBlock {

    /**
     * Facing is kept in the block state, defaults to NORTH in the constructor, and is registered
     * in the state builder below.
     */
    public static final DirectionProperty FACING = BlockStateProperties.f_61374_;

    public WeaponsCoreBlock(BlockBehaviour.Properties props) {
        super(props);
        m_49959_(f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> b) {
        b.m_61104_(new Property[]{FACING});
    }

    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext ctx) {
        // Only FACING changes from the default state, using the placement context's direction.
        return m_49966_().m_61124_(FACING, ctx.m_8125_().m_122424_());
    }

    @Override public RenderShape m_7514_(BlockState state) { return RenderShape.MODEL; }

    @Override
    public void m_5871_(ItemStack stack, @Nullable BlockGetter level,
                        List<Component> tooltip, TooltipFlag flag) {
        super.m_5871_(stack, level, tooltip, flag);
        tooltip.add(Component.m_237113_("§7Ship weapons core — controls multiple ship turrets."));
        tooltip.add(Component.m_237113_("§7Compatible turrets:"));
        tooltip.add(Component.m_237113_("  §f Laser Turret"));
        tooltip.add(Component.m_237113_("  §f EMP Turret"));
        tooltip.add(Component.m_237113_("  §f Ballistic Turret"));
        tooltip.add(Component.m_237113_("  §f Missile Launcher"));
        tooltip.add(Component.m_237113_("  §f PDC Turret"));
        tooltip.add(Component.m_237113_("§7Use §eShip Weapon Binding Tool §7to link turrets to this core."));
    }

    @Override
    public float m_5880_(BlockState state, Player player,
                         BlockGetter level, BlockPos pos) {
        // Same break speed value as the trading machine.
        return ShipHullWrenchHandler.destroyProgress(player, 60);
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new WeaponsCoreBlockEntity(pos, state);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos,
                                     Player player, InteractionHand hand,
                                     BlockHitResult hit) {
        // Only a ServerPlayer on a level with f_46443_ false is handled; every other case goes to
        // the shared return at the end.
        if (!level.f_46443_ && player instanceof ServerPlayer sp) {
            BlockEntity be = level.m_7702_(pos);
            if (be instanceof WeaponsCoreBlockEntity core) {
                // Check covers first (GTCEu integration)
                if (EltaViaMod.GTMTHINGS_LOADED || EltaViaMod.GTNA_LOADED) {
                    // A Throwable from the cover lookup or handling is caught, so the screen still
                    // opens.
                    try {
                        EltaViaCoverHolder holder = core.getCoverHolder();
                        if (holder != null) {
                            boolean handled = CoverInteractionHelper.handleCoverInteraction(
                                holder, player, player.m_21120_(hand));
                            // A click the cover used returns SUCCESS and opens no screen.
                            if (handled) return InteractionResult.SUCCESS;
                        }
                    } catch (Throwable t) { /* cover system error */ }
                }
                // The buffer holds the position first, then the sync packet's encoding, so
                // whatever reads it has to read the position before the packet fields.
                NetworkHooks.openScreen(sp, core, (Consumer<FriendlyByteBuf>) buf -> {
                    buf.m_130064_(pos);
                    WeaponsCoreGuiSyncPacket.encode(
                        new WeaponsCoreGuiSyncPacket(core), buf);
                });
            }
        }
        // Every path returns m_19078_ of f_46443_, except a click the cover used, which returned
        // SUCCESS above.
        return InteractionResult.m_19078_(level.f_46443_);
    }

    @Nullable
    @Override
    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(
            Level level, BlockState state, BlockEntityType<T> type) {
        // The ticker is returned only when the type matches WEAPONS_CORE, which makes the cast in
        // the lambda valid.
        return m_152132_(type, EltaViaBlockEntities.WEAPONS_CORE.get(),
                (lvl, pos, s, be) -> WeaponsCoreBlockEntity.tick(lvl, pos, s, (WeaponsCoreBlockEntity) be));
    }

    @Override
    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {
        // Notify covers when block is broken
        if ((EltaViaMod.GTMTHINGS_LOADED || EltaViaMod.GTNA_LOADED) && !level.f_46443_) {
            BlockEntity be = level.m_7702_(pos);
            if (be instanceof WeaponsCoreBlockEntity core) {
                // Errors from the cover holder are swallowed so the parent break handling below
                // always runs.
                try {
                    EltaViaCoverHolder holder = core.getCoverHolder();
                    if (holder != null) holder.onBlockBroken();
                } catch (Throwable t) { /* cover system error */ }
            }
        }

        // Parent break handling runs last, after any cover notification.
        super.m_5707_(level, pos, state, player);
    }
}
