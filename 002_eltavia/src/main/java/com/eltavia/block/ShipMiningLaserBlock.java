/*
 * Directional, redstone-aware mining laser block backed by a ShipMiningLaserBlockEntity. Placement
 * records both its facing and whether it already receives redstone, and server-side neighbour
 * updates keep POWERED in sync afterwards. A right-click first offers the held item to the cover
 * holder when GTMThings or GTNA is loaded, steps aside for the laser targeter item, and otherwise
 * opens the block entity's menu on the server. Breaking notifies the cover holder first, and only
 * the server gets a ticker, which drives ShipMiningLaserBlockEntity.tickServer.
 */
package com.eltavia.block;

import com.eltavia.EltaViaMod;
import com.eltavia.blockentity.ShipMiningLaserBlockEntity;
import com.eltavia.integration.gtceu.CoverInteractionHelper;
import com.eltavia.integration.gtceu.EltaViaCoverHolder;
import com.eltavia.item.ShipLaserTargeterItem;
import com.eltavia.registry.EltaViaBlockEntities;

import java.util.List;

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
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.network.NetworkHooks;

public class ShipMiningLaserBlock extends BaseEntityBlock {

    public static final DirectionProperty FACING = BlockStateProperties.f_61372_;
    public static final BooleanProperty POWERED = BlockStateProperties.f_61448_;

    public ShipMiningLaserBlock(BlockBehaviour.Properties props) {
        super(props);
        m_49959_(f_49792_.m_61090_()
                .m_61124_(FACING, Direction.NORTH)
                .m_61124_(POWERED, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FACING, POWERED);
    }

    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // Faces opposite the direction the placer looks nearest to: a player looking north places
        // it facing south, and one looking down places it facing up. POWERED is read at placement,
        // so a block placed beside an active signal starts powered.
        return m_49966_()
                .m_61124_(FACING, context.m_7820_().m_122424_())
                .m_61124_(POWERED, context.m_43725_().m_276867_(context.m_8083_()));
    }

    @Override
    public void m_6861_(BlockState state, Level level, BlockPos pos, Block block, BlockPos fromPos, boolean isMoving) {
        // Runs on the server only. Clients learn the new state through the block update.
        if (!level.m_5776_()) {
            boolean powered = level.m_276867_(pos);
            // Writes only when the signal actually changed, which avoids a block update on every
            // neighbour change.
            if (powered != state.m_61143_(POWERED)) {
                // Flag 2 sends the change to clients without notifying neighbours again.
                level.m_7731_(pos, state.m_61124_(POWERED, powered), 2);
            }
        }
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public void m_5871_(ItemStack stack, @Nullable BlockGetter level, List<Component> tooltip, TooltipFlag flag) {
        super.m_5871_(stack, level, tooltip, flag);
        // Static text appended after the parent's tooltip lines.
        tooltip.add(Component.m_237113_("§7Voltage In: §b1A §7@ §dZPM"));
    }

    @Override
    public float m_5880_(BlockState state, Player player, BlockGetter levelReader, BlockPos pos) {
        // Passes 80 ticks explicitly, the same as the handler's default.
        return ShipHullWrenchHandler.destroyProgress(player, 80);
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new ShipMiningLaserBlockEntity(pos, state);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // GTMThings/GTNA cover interaction; when handled, the GUI is not opened
        if (!level.m_5776_() && (EltaViaMod.GTMTHINGS_LOADED || EltaViaMod.GTNA_LOADED)) {
            BlockEntity _be = level.m_7702_(pos);
            if (_be instanceof ShipMiningLaserBlockEntity _laser) {
                // Any Throwable, including a missing integration class, is swallowed, and the
                // click continues to the normal handling below.
                try {
                    EltaViaCoverHolder holder = _laser.getCoverHolder();
                    if (holder != null) {
                        boolean handled = CoverInteractionHelper.handleCoverInteraction(
                                holder, player, player.m_21120_(hand));
                        // A handled cover interaction consumes the click, so the menu does not
                        // open.
                        if (handled) return InteractionResult.SUCCESS;
                    }
                } catch (Throwable ignored) {}
            }
        }

        // Don't open GUI when using the targeter item (it handles right-clicks itself)
        if (player.m_21120_(hand).m_41720_() instanceof ShipLaserTargeterItem) {
            return InteractionResult.PASS;
        }

        if (!level.m_5776_() && player instanceof ServerPlayer serverPlayer) {
            BlockEntity be = level.m_7702_(pos);
            if (be instanceof ShipMiningLaserBlockEntity laser) {
                // Writes the block position into the opening buffer so the client side of the menu
                // receives which laser it belongs to.
                NetworkHooks.openScreen(serverPlayer, laser,
                        (FriendlyByteBuf buf) -> buf.m_130064_(pos));
            }
        }
        // Returns SUCCESS on the client and CONSUME on the server.
        return InteractionResult.m_19078_(level.m_5776_());
    }

    @Override
    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {
        // GTMThings/GTNA: notify the cover holder before the block is destroyed
        if ((EltaViaMod.GTMTHINGS_LOADED || EltaViaMod.GTNA_LOADED) && !level.f_46443_) {
            BlockEntity _be = level.m_7702_(pos);
            if (_be instanceof ShipMiningLaserBlockEntity _laser) {
                try {
                    EltaViaCoverHolder holder = _laser.getCoverHolder();
                    if (holder != null) holder.onBlockBroken();
                } catch (Throwable ignored) {}
            }
        }
        super.m_5707_(level, pos, state, player);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // Clients get no ticker, so the laser entity never ticks client-side.
        if (level.m_5776_()) return null;
        // The helper returns a ticker only when the requested type is SHIP_MINING_LASER; the cast
        // in the lambda depends on that match.
        return m_152132_(type, EltaViaBlockEntities.SHIP_MINING_LASER.get(),
                (l, p, s, be) -> ShipMiningLaserBlockEntity.tickServer(l, p, s, (ShipMiningLaserBlockEntity) be));
    }
}
