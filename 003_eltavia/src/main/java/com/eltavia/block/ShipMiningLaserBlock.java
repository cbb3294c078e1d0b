/*
 * Defines a directional machine block that keeps a powered flag in its state in step with the
 * level's signal and opens a menu backed by ShipMiningLaserBlockEntity on right-click. It ticks
 * that entity only on the server. When either cover-capable mod flag in EltaViaMod is set,
 * right-clicks go first to an optional cover holder. Holding a ShipLaserTargeterItem skips the
 * menu so the item can handle the click. When a player breaks the block, the cover holder is told
 * before the normal break logic runs.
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

/**
 * Ship Mining Laser block.
 * ZPM Tier, 1A Power Draw.
 */
public class ShipMiningLaserBlock extends BaseEntityBlock {

    /**
     * Both properties are registered in m_7926_; the default state is NORTH and unpowered until
     * placement sets them.
     */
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
    public BlockState m_5573_(BlockPlaceContext ctx) {
        // Facing is the reverse of the context direction from m_7820_. POWERED is read at
        // placement, so a block set down beside an active signal starts powered without waiting
        // for a neighbour update.
        return m_49966_()
                .m_61124_(FACING, ctx.m_7820_().m_122424_())
                .m_61124_(POWERED, ctx.m_43725_().m_276867_(ctx.m_8083_()));
    }

    @Override
    public void m_6861_(BlockState state, Level level, BlockPos pos, Block block, BlockPos fromPos, boolean isMoving) {
        if (!level.m_5776_()) {
            // This runs only on the server. The state is written only when the reading differs
            // from POWERED, so repeated neighbour updates with no change leave the block
            // untouched.
            boolean powered = level.m_276867_(pos);
            if (powered != state.m_61143_(POWERED)) {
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
        // This line is added after the default tooltip lines; the section-sign codes set its
        // colours.
        tooltip.add(Component.m_237113_("§7Voltage In: §b1A §7@ §dZPM"));
    }

    @Override
    public float m_5880_(BlockState state, Player player, BlockGetter level, BlockPos pos) {
        // Passes 80 to destroyProgress, the same as the salvage laser and more than the nav core's
        // 60.
        return ShipHullWrenchHandler.destroyProgress(player, 80);
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new ShipMiningLaserBlockEntity(pos, state);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos,
                                  Player player, InteractionHand hand, BlockHitResult hit) {
        // GTCEu Cover interaction (if installed)
        if (!level.m_5776_() && (EltaViaMod.GTMTHINGS_LOADED || EltaViaMod.GTNA_LOADED)) {
            // The cover attempt sits in a try that catches Throwable. Any error from the optional
            // integration falls through to the normal click handling below instead of failing the
            // interaction.
            BlockEntity be = level.m_7702_(pos);
            if (be instanceof ShipMiningLaserBlockEntity laser) {
                try {
                    EltaViaCoverHolder coverHolder = laser.getCoverHolder();
                    if (coverHolder != null) {
                        boolean handled = CoverInteractionHelper
                                .handleCoverInteraction(coverHolder, player, player.m_21120_(hand));
                        // Only a handled click stops here; an unhandled one still reaches the
                        // targeter check and the menu.
                        if (handled) return InteractionResult.SUCCESS;
                    }
                } catch (Throwable e) {
                    // Cover integration failures are ignored
                }
            }
        }
        // Leave clicks with the targeter to the item
        if (player.m_21120_(hand).m_41720_() instanceof ShipLaserTargeterItem) {
            // This check runs on both sides, before the menu code, so a targeter click never opens
            // the laser menu.
            return InteractionResult.PASS;
        }
        // Open GUI on server
        if (!level.m_5776_() && player instanceof ServerPlayer sp) {
            BlockEntity be = level.m_7702_(pos);
            if (be instanceof ShipMiningLaserBlockEntity laser) {
                // The block position is the only extra data written when the screen opens.
                NetworkHooks.openScreen(sp, laser, buf -> buf.m_130064_(pos));
            }
        }
        // Reached whenever nothing earlier returned, whether or not a menu opened; the value
        // depends on the same side check used above.
        return InteractionResult.m_19078_(level.m_5776_());
    }

    @Override
    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {
        // Notify GTCEu cover system of block break
        if ((EltaViaMod.GTMTHINGS_LOADED || EltaViaMod.GTNA_LOADED) && !level.f_46443_) {
            // The cover holder is notified before super handles the break. Errors are swallowed,
            // so the normal break always proceeds.
            BlockEntity be = level.m_7702_(pos);
            if (be instanceof ShipMiningLaserBlockEntity laser) {
                try {
                    EltaViaCoverHolder coverHolder = laser.getCoverHolder();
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

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // Client levels get no ticker at all. On the server, the cast in the lambda relies on
        // m_152132_ matching SHIP_MINING_LASER.
        if (level.m_5776_()) return null;
        return m_152132_(type, EltaViaBlockEntities.SHIP_MINING_LASER.get(),
                (lvl, pos, st, blockEntity) ->
                        ShipMiningLaserBlockEntity.tickServer(lvl, pos, st, (ShipMiningLaserBlockEntity) blockEntity)
        );
    }
}
