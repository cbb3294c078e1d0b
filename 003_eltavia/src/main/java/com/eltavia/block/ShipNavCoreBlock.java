/*
 * Defines a directional block that carries a ShipNavCoreBlockEntity, ticked on client and server
 * alike, and lists its power draw and effects in its tooltip. Its only click behaviour is the
 * optional cover hand-off also used by the ship lasers. With a cover-capable mod flag set, the
 * server offers the click to the entity's cover holder, and every other click passes. A player
 * breaking it notifies that cover holder before the standard break logic runs.
 */
package com.eltavia.block;

import com.eltavia.EltaViaMod;
import com.eltavia.blockentity.ShipNavCoreBlockEntity;
import com.eltavia.integration.gtceu.CoverInteractionHelper;
import com.eltavia.integration.gtceu.EltaViaCoverHolder;
import com.eltavia.registry.EltaViaBlockEntities;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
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

/**
 * Ship Nav Core block.
 * Disables warp sickness and doubles total ship tier.
 *
 * Draws 1A LV power.
 */
public class ShipNavCoreBlock extends BaseEntityBlock {

    /**
     * Uses BlockStateProperties.f_61374_, a different facing property from the f_61372_ used by
     * both laser blocks.
     */
    public static final DirectionProperty FACING = BlockStateProperties.f_61374_;

    public ShipNavCoreBlock(BlockBehaviour.Properties props) {
        super(props);
        m_49959_(f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FACING);
    }

    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext ctx) {
        // Facing is the reverse of the direction m_8125_ gives for the placement context. No power
        // state is read because this block keeps none.
        return m_49966_().m_61124_(FACING, ctx.m_8125_().m_122424_());
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public void m_5871_(ItemStack stack, @Nullable BlockGetter level, List<Component> tooltip, TooltipFlag flag) {
        super.m_5871_(stack, level, tooltip, flag);
        // These three fixed lines follow the default tooltip. They are text only; nothing here
        // applies the listed effects.
        tooltip.add(Component.m_237113_("§7Voltage In: §b1A §7@ §dLV"));
        tooltip.add(Component.m_237113_("§7+ Disables Warp Sickness"));
        tooltip.add(Component.m_237113_("§7+ Doubles total ship tier"));
    }

    @Override
    public float m_5880_(BlockState state, Player player, BlockGetter level, BlockPos pos) {
        // Passes 60 to destroyProgress, below the 80 used by both laser blocks.
        return ShipHullWrenchHandler.destroyProgress(player, 60);
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new ShipNavCoreBlockEntity(pos, state);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos,
                                  Player player, InteractionHand hand, BlockHitResult hit) {
        // GTCEu Cover interaction (if installed)
        if (!level.f_46443_ && (EltaViaMod.GTMTHINGS_LOADED || EltaViaMod.GTNA_LOADED)) {
            // Any Throwable from the cover lookup or handler is caught, so the click falls through
            // to PASS.
            BlockEntity be = level.m_7702_(pos);
            if (be instanceof ShipNavCoreBlockEntity nav) {
                try {
                    EltaViaCoverHolder coverHolder = nav.getCoverHolder();
                    if (coverHolder != null) {
                        boolean handled = CoverInteractionHelper
                                .handleCoverInteraction(coverHolder, player, player.m_21120_(hand));
                        if (handled) return InteractionResult.SUCCESS;
                    }
                } catch (Throwable e) {
                    // Cover integration failures are ignored
                }
            }
        }
        // With no menu, every click not taken by a cover holder passes on, including all
        // client-side clicks.
        return InteractionResult.PASS;
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // Unlike the lasers, the ticker is returned on both sides. The cast assumes m_152132_ only
        // uses it for SHIP_NAV_CORE.
        return m_152132_(type, EltaViaBlockEntities.SHIP_NAV_CORE.get(),
                (lvl, pos, st, blockEntity) ->
                        ShipNavCoreBlockEntity.tick(lvl, pos, st, (ShipNavCoreBlockEntity) blockEntity)
        );
    }

    @Override
    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {
        // Notify GTCEu cover system of block break
        if ((EltaViaMod.GTMTHINGS_LOADED || EltaViaMod.GTNA_LOADED) && !level.f_46443_) {
            // The cover holder is notified first, while the block entity is still fetched from
            // pos. A failure there is swallowed, so super still runs.
            BlockEntity be = level.m_7702_(pos);
            if (be instanceof ShipNavCoreBlockEntity nav) {
                try {
                    EltaViaCoverHolder coverHolder = nav.getCoverHolder();
                    if (coverHolder != null) {
                        coverHolder.onBlockBroken();
                    }
                } catch (Throwable e) {
                    // Cover integration failures are ignored
                }
            }
        }
        super.m_5707_(level, pos, state, player);
    }
}
