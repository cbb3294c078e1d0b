/*
 * Defines a directional block that owns a BallisticTurretBlockEntity and routes player input to
 * it. On a right-click, when GTM Things or GTNA is loaded, the block entity's cover holder gets
 * the click first, and only an unhandled click opens the turret menu. Breaking gives the cover
 * holder an onBlockBroken call before super.m_5707_ runs. The ticker forwards each tick to the
 * static BallisticTurretBlockEntity.tick, and break speed comes from the shared
 * ShipHullWrenchHandler.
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
 * Ballistic turret.
 *
 * Power tier : IV
 * Voltage    : 8192 EU/t
 * Amperage   : 2A
 * Ammo       : Ballistic Round
 */
public class BallisticTurretBlock extends BaseEntityBlock
{
    public static final DirectionProperty FACING = BlockStateProperties.f_61374_;

    public BallisticTurretBlock(BlockBehaviour.Properties props) {
        super(props);
        // The default state needs a FACING value because m_7926_ declares that property; NORTH
        // only stands until m_5573_ derives a facing from the BlockPlaceContext.
        m_49959_(f_49792_.m_61090_()
                .m_61124_(FACING, Direction.NORTH));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> b) {
        // FACING is the only declared property, so states of this block differ only in facing; any
        // property added here also needs a default in the constructor.
        b.m_61104_(FACING);
    }

    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext ctx) {
        return m_49966_().m_61124_(FACING, ctx.m_8125_().m_122424_());
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public float m_5880_(BlockState state, Player player,
                         BlockGetter level, BlockPos pos) {
        // Uses the same base of 60 as the EMP turret, below the receiver's 80; what the base does
        // to break time is decided inside ShipHullWrenchHandler.
        return ShipHullWrenchHandler.destroyProgress(player, 60);
    }

    @Override
    public void m_5871_(ItemStack stack,
                        @Nullable BlockGetter level,
                        List<Component> tooltip, TooltipFlag flag) {
        super.m_5871_(stack, level, tooltip, flag);
        // The tooltip text is a fixed literal and is not read from the block entity, so a change
        // to the turret's power or ammo handling does not update it.
        tooltip.add(Component.m_237113_("§7Power: §b2A §7@ §dIV §7(8,192 EU/t)"));
        tooltip.add(Component.m_237113_("§7Ammo: §fBallistic Round"));
    }

    // ── BlockEntity ──────────────────────────────────────────────────

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new BallisticTurretBlockEntity(pos, state);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos,
                                     Player player, InteractionHand hand, BlockHitResult hit)
    {
        // Nothing below runs when level.m_5776_() is true or the player is not a ServerPlayer,
        // since NetworkHooks.openScreen needs a ServerPlayer; those clicks only produce the return
        // value at the end.
        if (!level.m_5776_() && player instanceof ServerPlayer sp) {
            BlockEntity be = level.m_7702_(pos);
            if (be instanceof BallisticTurretBlockEntity turret) {
                
                // Check cover interaction first (if GTM Things or GTNA is loaded)
                if (EltaViaMod.GTMTHINGS_LOADED || EltaViaMod.GTNA_LOADED) {
                    // Catching Throwable rather than Exception also swallows Errors, such as a
                    // failure to load an integration class, so any failure on the cover path falls
                    // through to opening the menu.
                    try {
                        EltaViaCoverHolder holder = turret.getCoverHolder();
                        if (holder != null) {
                            // A true result means the cover holder took the click with the item in
                            // the given hand, so the menu is skipped; false falls through to the
                            // menu.
                            boolean handled = CoverInteractionHelper.handleCoverInteraction(
                                holder, player, player.m_21120_(hand)
                            );
                            if (handled) {
                                return InteractionResult.SUCCESS;
                            }
                        }
                    } catch (Throwable t) {
                        // Safety net: if cover handling throws, continue with normal menu opening
                    }
                }
                
                // Default: open turret menu
                NetworkHooks.openScreen(sp,
                        turret,
                        buf -> buf.m_130064_(pos));
            }
        }
        // Every path not taken by a cover ends here, including a block entity of another type, so
        // the result depends only on level.m_5776_() and not on whether a menu opened.
        return InteractionResult.m_19078_(level.m_5776_());
    }

    /**
     * The block entity at pos is looked up and its cover holder notified before super.m_5707_
     * runs; a throw from the holder is swallowed so the inherited call still happens.
     */
    @Override
    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {
        // Notify the cover holder if GTM Things or GTNA is loaded
        if (EltaViaMod.GTMTHINGS_LOADED || EltaViaMod.GTNA_LOADED) {
            if (!level.f_46443_) {
                BlockEntity be = level.m_7702_(pos);
                if (be instanceof BallisticTurretBlockEntity turret) {
                    try {
                        EltaViaCoverHolder holder = turret.getCoverHolder();
                        if (holder != null) {
                            holder.onBlockBroken();
                        }
                    } catch (Throwable t) {
                        // Safety net: if cover handling throws, continue normal destruction
                    }
                }
            }
        }
        super.m_5707_(level, pos, state, player);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level,
                                                                   BlockState state,
                                                                   BlockEntityType<T> type) {
        // m_152132_ compares the requested type with the registered BALLISTIC_TURRET type, which
        // is what makes the lambda's cast to BallisticTurretBlockEntity hold; for any other type
        // no ticker is returned.
        return m_152132_(type,
                EltaViaBlockEntities.BALLISTIC_TURRET.get(),
                (l, p, s, be) -> BallisticTurretBlockEntity.tick(l, p, s,
                        (BallisticTurretBlockEntity) be));
    }
}
