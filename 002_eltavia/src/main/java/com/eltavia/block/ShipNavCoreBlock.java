/*
 * Navigation core block that faces a horizontal direction and carries a ShipNavCoreBlockEntity. A
 * right-click only lets the held item act on the cover holder when GTMThings or GTNA is loaded;
 * otherwise it passes and opens no menu. Breaking notifies the cover holder before the parent's
 * handling. Unlike the mining laser, it registers its ticker on both client and server, and a
 * wrench removes it in 60 ticks.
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

public class ShipNavCoreBlock extends BaseEntityBlock {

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
    public BlockState m_5573_(BlockPlaceContext context) {
        // Faces opposite the placer's horizontal facing, so a player facing east places it facing
        // west, toward themselves; looking up or down does not matter.
        return m_49966_().m_61124_(FACING, context.m_8125_().m_122424_());
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public void m_5871_(ItemStack stack, @Nullable BlockGetter level, List<Component> tooltip, TooltipFlag flag) {
        super.m_5871_(stack, level, tooltip, flag);
        // Fixed tooltip lines added after the parent's; they are text only and change nothing in
        // this class.
        tooltip.add(Component.m_237113_("§7Voltage In: §b1A §7@ §dLV"));
        tooltip.add(Component.m_237113_("§7+ Disables Warp Sickness"));
        tooltip.add(Component.m_237113_("§7+ Doubles total ship tier"));
    }

    @Override
    public float m_5880_(BlockState state, Player player, BlockGetter levelReader, BlockPos pos) {
        // With a wrench each tick adds 1/60, about 0.0167, so it breaks in 60 ticks, faster than
        // the mining laser's 80.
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
        // GTMThings/GTNA cover interaction
        if (!level.f_46443_ && (EltaViaMod.GTMTHINGS_LOADED || EltaViaMod.GTNA_LOADED)) {
            BlockEntity _be = level.m_7702_(pos);
            if (_be instanceof ShipNavCoreBlockEntity _nav) {
                try {
                    EltaViaCoverHolder holder = _nav.getCoverHolder();
                    if (holder != null) {
                        boolean handled = CoverInteractionHelper.handleCoverInteraction(
                                holder, player, player.m_21120_(hand));
                        // A handled interaction consumes the click; otherwise the held item's own
                        // use runs.
                        if (handled) return InteractionResult.SUCCESS;
                    }
                } catch (Throwable ignored) {}
            }
        }
        // Returned on the client and whenever no cover handled the click; this block has no menu
        // of its own.
        return InteractionResult.PASS;
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // Registered regardless of side, so ShipNavCoreBlockEntity.tick also runs on clients. The
        // cast depends on the helper matching SHIP_NAV_CORE.
        return m_152132_(type, EltaViaBlockEntities.SHIP_NAV_CORE.get(),
                (l, p, s, be) -> ShipNavCoreBlockEntity.tick(l, p, s, (ShipNavCoreBlockEntity) be));
    }

    @Override
    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {
        // GTMThings/GTNA: notify the cover holder before the block is destroyed
        if ((EltaViaMod.GTMTHINGS_LOADED || EltaViaMod.GTNA_LOADED) && !level.f_46443_) {
            BlockEntity _be = level.m_7702_(pos);
            if (_be instanceof ShipNavCoreBlockEntity _nav) {
                try {
                    EltaViaCoverHolder holder = _nav.getCoverHolder();
                    if (holder != null) holder.onBlockBroken();
                } catch (Throwable ignored) {}
            }
        }
        super.m_5707_(level, pos, state, player);
    }
}
