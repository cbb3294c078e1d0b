/*
 * Defines a faced block with a POWERED flag that owns a DehumidifierBlockEntity holding water. On
 * a right-click, when GTM Things or GTNA is loaded, the block entity's cover holder is tried
 * first. Next, a held Items.f_42446_ is traded for an Items.f_42447_ once 1000 mB drains, and
 * otherwise the block entity's menu opens. Breaking notifies the cover holder before
 * super.m_5707_, and the ticker forwards each tick to DehumidifierBlockEntity.tick. Unlike the
 * turrets, break speed here is a fixed rate instead of a call to ShipHullWrenchHandler.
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
 * Dehumidifier — passive water collector.
 * 
 * The dehumidifier collects small amounts of water when placed inside oxygen-sealed, pressurized rooms.
 * Right-clicking with an empty bucket takes out one bucket of water.
 */
public class DehumidifierBlock extends BaseEntityBlock
{
    public static final DirectionProperty FACING = BlockStateProperties.f_61374_;
    /**
     * POWERED is declared by this block and set to false both in the default state and at
     * placement; nothing in this class sets it true.
     */
    public static final BooleanProperty POWERED = BooleanProperty.m_61465_("powered");

    public DehumidifierBlock(BlockBehaviour.Properties props) {
        super(props);
        m_49959_(f_49792_.m_61090_()
                .m_61124_(FACING, Direction.NORTH)
                .m_61124_(POWERED, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> b) {
        // Both FACING and POWERED must be declared here, because the constructor and m_5573_ set
        // each of them on the state.
        b.m_61104_(FACING, POWERED);
    }

    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext ctx) {
        // POWERED is set explicitly at placement as well as in the default state, so a freshly
        // placed block starts with it false.
        return m_49966_()
                .m_61124_(FACING, ctx.m_8125_().m_122424_())
                .m_61124_(POWERED, false);
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public float m_5880_(BlockState state, Player player,
                         BlockGetter level, BlockPos pos) {
        // Creative players break instantly; otherwise very slow
        if (player.m_150110_().f_35937_) return 1.0f;
        // Outside the m_150110_().f_35937_ case the rate is fixed: it ignores the held item and
        // does not go through ShipHullWrenchHandler as the turret and receiver blocks do.
        return 1.0f / 60.0f;  // 60 ticks to break normally
    }

    // ── BlockEntity ──────────────────────────────────────────────────

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new DehumidifierBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level,
                                                                   BlockState state,
                                                                   BlockEntityType<T> type) {
        // The registered DEHUMIDIFIER type is compared with the requested type by m_152132_, which
        // makes the cast in the lambda hold; other types get no ticker.
        return m_152132_(type,
                EltaViaBlockEntities.DEHUMIDIFIER.get(),
                (l, p, s, be) -> DehumidifierBlockEntity.tick(l, p, s,
                        (DehumidifierBlockEntity) be));
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos,
                                     Player player, InteractionHand hand, BlockHitResult hit) {
        // When level.f_46443_ is true the click ends with SUCCESS here, so everything below runs
        // only where that flag is false.
        if (level.f_46443_) return InteractionResult.SUCCESS;
        
        BlockEntity be = level.m_7702_(pos);
        // A missing block entity, or one of another type, returns PASS instead of any of the
        // success results used below.
        if (be instanceof DehumidifierBlockEntity dh) {
            
            // Check cover interaction first (if GTM Things or GTNA is loaded)
            if (EltaViaMod.GTMTHINGS_LOADED || EltaViaMod.GTNA_LOADED) {
                // Because Throwable is caught, even an Error from the integration path leaves the
                // click to continue with the bucket check and the menu.
                try {
                    EltaViaCoverHolder holder = dh.getCoverHolder();
                    if (holder != null) {
                        boolean handled = CoverInteractionHelper.handleCoverInteraction(
                            holder, player, player.m_21120_(hand)
                        );
                        if (handled) {
                            return InteractionResult.SUCCESS;
                        }
                    }
                } catch (Throwable t) {
                    // Safety net: if cover handling throws, continue with normal interaction
                }
            }
            
            ItemStack held = player.m_21120_(hand);
            
            // If player right-clicks with a bucket, drain water and convert to water bucket
            if (held.m_41720_() == Items.f_42446_) {
                // The drained stack is checked, not the request: a returned amount of 1000 passes
                // and one filled bucket is handed out, while an empty stack or any amount under
                // 1000 hands out nothing and the click goes on to the menu.
                FluidStack water = dh.drainWater(1000);  // 1 bucket = 1000 mB
                if (!water.isEmpty() && water.getAmount() >= 1000) {
                    // Replace bucket with water bucket
                    ItemStack filledBucket = new ItemStack(Items.f_42447_);
                    // A single held item is swapped in the hand directly; from a stack of 16, one
                    // is removed leaving 15 and the filled bucket goes to m_36054_, with m_36176_
                    // used when that returns false.
                    if (held.m_41613_() == 1) {
                        player.m_21008_(hand, filledBucket);
                    } else {
                        held.m_41774_(1);
                        if (!player.m_150109_().m_36054_(filledBucket)) {
                            player.m_36176_(filledBucket, false);
                        }
                    }
                    // CONSUME ends the click after a successful fill, so the menu does not also
                    // open on the same click.
                    return InteractionResult.CONSUME;
                }
            }
            
            // Otherwise open GUI
            if (player instanceof ServerPlayer sp)
                NetworkHooks.openScreen(sp, dh, pos);
            // level.f_46443_ is always false at this point because of the early return, so this is
            // m_19078_(false) whether or not a menu was opened.
            return InteractionResult.m_19078_(level.f_46443_);
        }
        return InteractionResult.PASS;
    }

    @Override
    public void m_5871_(ItemStack stack,
                        @Nullable BlockGetter level,
                        List<Component> tooltip, TooltipFlag flag) {
        super.m_5871_(stack, level, tooltip, flag);
        // The tooltip is a fixed literal and does not reflect the stored water or the block
        // entity's state.
        tooltip.add(Component.m_237113_("§7Dehumidifier's collect small amounts of §bWATER§7 when placed in an Oxygen/Air sealed & pressurized room."));
    }

    /**
     * The cover holder is notified before super.m_5707_, while the lookup at pos still runs on the
     * unbroken block; failures are swallowed.
     */
    @Override
    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {
        // Notify the cover holder if GTM Things or GTNA is loaded
        if (EltaViaMod.GTMTHINGS_LOADED || EltaViaMod.GTNA_LOADED) {
            if (!level.f_46443_) {
                BlockEntity be = level.m_7702_(pos);
                if (be instanceof DehumidifierBlockEntity dh) {
                    try {
                        EltaViaCoverHolder holder = dh.getCoverHolder();
                        if (holder != null) {
                            holder.onBlockBroken();
                        }
                    } catch (Throwable t) {
                        // Safety net: if cover handling throws, continue normal destruction
                    }
                }
            }
        }
        // Reached on every path, including absent integrations and a throwing holder, so the
        // inherited break logic is not skipped.
        super.m_5707_(level, pos, state, player);
    }
}
