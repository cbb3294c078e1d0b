/*
 * Defines a machine block with FACING and POWERED properties, backed by a DehumidifierBlockEntity
 * that stores water and is ticked through its static tick method. A server-side right-click runs
 * three steps in order: an optional cover interaction, then filling one empty bucket from stored
 * water, then opening the menu. A bucket is filled only when the entity returns at least 1000 mB;
 * otherwise the click falls through to the menu. Breaking notifies the cover holder before the
 * parent break logic. Break speed depends only on the player's f_35937_ ability flag, with no tool
 * check.
 */
package com.eltavia.block;

import com.eltavia.EltaViaMod;
import com.eltavia.blockentity.DehumidifierBlockEntity;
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
import net.minecraft.world.item.Items;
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
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.network.NetworkHooks;

/**
 * Dehumidifier block - collects water when placed in a sealed, pressurized room.
 */
public class DehumidifierBlock extends BaseEntityBlock {

    public static final DirectionProperty FACING = BlockStateProperties.f_61374_;
    /**
     * Within this class POWERED is only ever set to false, both in the default state and on
     * placement.
     */
    public static final BooleanProperty POWERED = BooleanProperty.m_61465_("powered");

    public DehumidifierBlock(BlockBehaviour.Properties props) {
        super(props);
        // Every declared property needs a default value; FACING starts NORTH and POWERED starts
        // false.
        m_49959_(f_49792_.m_61090_()
                .m_61124_(FACING, Direction.NORTH)
                .m_61124_(POWERED, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // Both properties must be registered here, or the m_61124_ calls in the constructor and
        // m_5573_ would be rejected.
        builder.m_61104_(FACING, POWERED);
    }

    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext ctx) {
        // POWERED is set to false explicitly on placement as well as taken from the default, so a
        // newly placed block starts unpowered.
        return m_49966_()
                .m_61124_(FACING, ctx.m_8125_().m_122424_())
                .m_61124_(POWERED, false);
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public float m_5880_(BlockState state, Player player, BlockGetter level, BlockPos pos) {
        // The returned value is progress added per tick: 1.0 completes at once, while 1/60 (about
        // 0.0167) needs 60 ticks, three seconds at 20 ticks per second.
        if (player.m_150110_().f_35937_) {
            // Creative mode: instant break
            return 1.0F;
        }
        // Survival: very slow break
        return 1.0F / 60.0F;
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new DehumidifierBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // m_152132_ hands back the ticker only for the registered DEHUMIDIFIER type, so the cast
        // inside the lambda cannot meet another block entity type.
        return m_152132_(type, EltaViaBlockEntities.DEHUMIDIFIER.get(), 
                (level0, pos0, state0, blockEntity) -> DehumidifierBlockEntity.tick(level0, pos0, state0, (DehumidifierBlockEntity) blockEntity));
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // The client returns before any lookup, so the cover, bucket and menu logic all run only
        // on the server.
        if (level.f_46443_) {
            return InteractionResult.SUCCESS;
        }

        BlockEntity be = level.m_7702_(pos);
        // PASS lets the interaction continue elsewhere when no dehumidifier block entity is
        // present at pos.
        if (!(be instanceof DehumidifierBlockEntity dehumidifier)) {
            return InteractionResult.PASS;
        }

        // GTM:Things cover interaction
        if (EltaViaMod.GTMTHINGS_LOADED || EltaViaMod.GTNA_LOADED) {
            try {
                EltaViaCoverHolder holder = dehumidifier.getCoverHolder();
                if (holder != null) {
                    // A click that the cover step handles never reaches the bucket or menu code
                    // below; any Throwable from it is dropped and the normal flow continues.
                    boolean handled = CoverInteractionHelper.handleCoverInteraction(
                        holder, player, player.m_21120_(hand));
                    if (handled) {
                        return InteractionResult.SUCCESS;
                    }
                }
            } catch (Throwable ignored) {}
        }

        ItemStack held = player.m_21120_(hand);
        
        // Check if player is holding an empty bucket - extract water
        if (held.m_41720_() == Items.f_42446_) {
            // Draining is requested with any empty bucket; how much leaves storage is up to
            // drainWater, and only a returned full 1000 mB fills the bucket.
            FluidStack water = dehumidifier.drainWater(1000); // 1 bucket = 1000 mB
            // Example: if 600 mB comes back, the check fails and the click goes on to open the
            // menu, while exactly 1000 mB passes.
            if (!water.isEmpty() && water.getAmount() >= 1000) {
                // Fill bucket with water
                ItemStack filledBucket = new ItemStack(Items.f_42447_);
                // With a single bucket held, the hand slot is replaced; from a larger stack, one
                // is removed by m_41774_ and the water bucket is given through m_36054_, or
                // through m_36176_ if that returns false.
                if (held.m_41613_() == 1) {
                    player.m_21008_(hand, filledBucket);
                } else {
                    held.m_41774_(1);
                    if (!player.m_150109_().m_36054_(filledBucket)) {
                        player.m_36176_(filledBucket, false);
                    }
                }
                // Returning CONSUME here means filling a bucket never also opens the screen.
                return InteractionResult.CONSUME;
            }
        }

        // Open GUI if not extracting water
        if (player instanceof ServerPlayer sp) {
            // The BlockPos overload of openScreen sends pos to the client along with the menu, and
            // the block entity serves as the MenuProvider.
            NetworkHooks.openScreen(sp, dehumidifier, pos);
        }
        // f_46443_ is always false here because of the client return at the top, so this is
        // m_19078_(false).
        return InteractionResult.m_19078_(level.f_46443_);
    }

    @Override
    public void m_5871_(ItemStack stack, @Nullable BlockGetter level, List<Component> tooltip, TooltipFlag flag) {
        super.m_5871_(stack, level, tooltip, flag);
        // The parent's lines are added first, then one fixed description line.
        tooltip.add(Component.m_237113_("§7Dehumidifier's collect small amounts of §bWATER§7 when placed in an Oxygen/Air sealed & pressurized room."));
    }

    @Override
    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {
        // Notify GTM:Things covers before the block is destroyed
        if ((EltaViaMod.GTMTHINGS_LOADED || EltaViaMod.GTNA_LOADED) && !level.f_46443_) {
            // Only a DehumidifierBlockEntity at pos is notified; another type or an empty position
            // goes straight to the parent call.
            BlockEntity be = level.m_7702_(pos);
            if (be instanceof DehumidifierBlockEntity dehumidifier) {
                try {
                    EltaViaCoverHolder holder = dehumidifier.getCoverHolder();
                    if (holder != null) {
                        holder.onBlockBroken();
                    }
                } catch (Throwable ignored) {}
            }
        }
        // The parent break logic runs last, after the cover holder has been notified or its
        // exception swallowed.
        super.m_5707_(level, pos, state, player);
    }
}
