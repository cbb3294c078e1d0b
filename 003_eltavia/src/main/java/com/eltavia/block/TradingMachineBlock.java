/*
 * Defines a horizontal-facing trading machine block that sets up and reads ownership data on its
 * TradingMachineBlockEntity and opens its screen on the server. When a player places it, that
 * player becomes owner, command user and dependency user. A right-click fills in a missing command
 * or dependency user from the owner, sends a TradingMachineTradeListPacket, and then opens the
 * screen. Neighbour updates and clicks call wakeFromIdle with a reason string, and the comparator
 * value is read from the entity. When either integration flag is set, GTCEu cover holders get the
 * first chance at a click and are told when the block is broken.
 */
package com.eltavia.block;

import com.eltavia.EltaViaMod;
import com.eltavia.blockentity.TradingMachineBlockEntity;
import com.eltavia.integration.gtceu.CoverInteractionHelper;
import com.eltavia.integration.gtceu.EltaViaCoverHolder;
import com.eltavia.network.TradingMachineTradeListPacket;
import com.eltavia.network.EltaViaNetwork;
import com.eltavia.registry.EltaViaBlockEntities;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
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
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkHooks;

/**
 * Trading Machine — converts incoming currency items into quest rewards.
 * See {@link com.eltavia.blockentity.TradingMachineBlockEntity} for the behavior.
 */
public class TradingMachineBlock extends BaseEntityBlock {

    /**
     * Facing is kept in the block state. The constructor sets NORTH as the default, and the
     * property has to be registered in the state builder below before the default and placement
     * states can hold it.
     */
    public static final DirectionProperty FACING = BlockStateProperties.f_61374_;

    public TradingMachineBlock(BlockBehaviour.Properties properties) {
        super(properties);
        m_49959_(this.f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(new Property[]{FACING});
    }

    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // Starts from the default state, so FACING is the only value that differs from it.
        return m_49966_().m_61124_(FACING, context.m_8125_().m_122424_());
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state,
                        @Nullable LivingEntity placer, ItemStack stack) {
        super.m_6402_(level, pos, state, placer, stack);
        // Owners are only assigned on the server and only for player placers. A block placed any
        // other way has all three roles unset, and the right-click fallback below also needs an
        // owner, so they stay unset.
        if (!level.f_46443_ && placer instanceof Player player) {
            BlockEntity be = level.m_7702_(pos);
            if (be instanceof TradingMachineBlockEntity tm) {
                // The same UUID and display string go into all three roles, so a new machine acts
                // for its placer in each one.
                String ownerName = player.m_7755_().getString();
                tm.setOwner(player.m_20148_(), ownerName);
                tm.setCommandUser(player.m_20148_(), ownerName);
                tm.setDependencyUser(player.m_20148_(), ownerName);
            }
        }
    }

    @Override
    public float m_5880_(BlockState state, Player player,
                         BlockGetter level, BlockPos pos) {
        // Break speed uses the shared destroyProgress helper with 60, lower than the thruster's
        // 80.
        return ShipHullWrenchHandler.destroyProgress(player, 60);
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new TradingMachineBlockEntity(pos, state);
    }

    @Nullable
    @Override
    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(
            Level level, BlockState state, BlockEntityType<T> type) {
        // The ticker is returned only when the type matches TRADING_MACHINE, which is why the cast
        // in the lambda holds.
        return m_152132_(type, EltaViaBlockEntities.TRADING_MACHINE.get(),
                (lvl, pos, s, be) ->
                        TradingMachineBlockEntity.tick(lvl, pos, s, (TradingMachineBlockEntity) be));
    }

    @Override
    public void m_6861_(BlockState state, Level level, BlockPos pos,
                        Block block, BlockPos fromPos, boolean isMoving) {
        super.m_6861_(state, level, pos, block, fromPos, isMoving);
        // Calls with f_46443_ set are ignored. On the server, every call wakes the machine with
        // the reason "redstone", no matter which block at fromPos changed.
        if (level.f_46443_) return;

        BlockEntity be = level.m_7702_(pos);
        if (be instanceof TradingMachineBlockEntity tm) {
            tm.wakeFromIdle("redstone");
        }
    }

    @Override
    public boolean m_7278_(BlockState state) {
        return true;
    }

    @Override
    public int m_6782_(BlockState state, Level level, BlockPos pos) {
        // Gives 0 when the position no longer holds a trading machine entity.
        BlockEntity be = level.m_7702_(pos);
        if (be instanceof TradingMachineBlockEntity tm) {
            return tm.getComparatorLevel();
        }
        return 0;
    }

    @Override
    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {
        // The cover holder is told before the parent break handling, and only on the server with
        // an integration flag set; a Throwable it raises is swallowed.
        if ((EltaViaMod.GTMTHINGS_LOADED || EltaViaMod.GTNA_LOADED) && !level.f_46443_) {
            BlockEntity be = level.m_7702_(pos);
            if (be instanceof TradingMachineBlockEntity tm) {
                try {
                    EltaViaCoverHolder holder = tm.getCoverHolder();
                    if (holder != null) holder.onBlockBroken();
                } catch (Throwable t) { /* cover system error */ }
            }
        }
        // Runs whether or not a holder existed or threw.
        super.m_5707_(level, pos, state, player);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos,
                                     Player player, InteractionHand hand, BlockHitResult hit) {
        // Calls with f_46443_ set, and server calls from a player that is not a ServerPlayer,
        // return m_19078_ of f_46443_ without touching the entity.
        if (level.f_46443_ || !(player instanceof ServerPlayer sp)) {
            return InteractionResult.m_19078_(level.f_46443_);
        }
        BlockEntity be = level.m_7702_(pos);
        if (be instanceof TradingMachineBlockEntity tm) {
            // Check covers first (GTCEu integration)
            if (EltaViaMod.GTMTHINGS_LOADED || EltaViaMod.GTNA_LOADED) {
                try {
                    EltaViaCoverHolder holder = tm.getCoverHolder();
                    if (holder != null) {
                        boolean handled = CoverInteractionHelper.handleCoverInteraction(
                            holder, player, player.m_21120_(hand));
                        // A click the cover used returns early, which skips the wake, the packet
                        // and the screen.
                        if (handled) return InteractionResult.SUCCESS;
                    }
                } catch (Throwable t) { /* cover system error */ }
            }

            tm.wakeFromIdle("player");
            // The command user is filled only when it is missing and an owner exists. An online
            // owner supplies its current UUID and name; otherwise the stored owner UUID and name
            // are reused, and with no stored name the user stays null.
            if (tm.getCommandUserUUID() == null && tm.getOwnerUUID() != null) {
                ServerPlayer ownerOnline = sp.f_8924_.m_6846_().m_11259_(tm.getOwnerUUID());
                if (ownerOnline != null) {
                    tm.setCommandUser(ownerOnline.m_20148_(), ownerOnline.m_7755_().getString());
                } else if (tm.getOwnerName() != null) {
                    tm.setCommandUser(tm.getOwnerUUID(), tm.getOwnerName());
                }
            }
            // Handled separately from the command user with its own online lookup, so either role
            // can be filled while the other is already set.
            if (tm.getDependencyUserUUID() == null && tm.getOwnerUUID() != null) {
                ServerPlayer ownerOnline = sp.f_8924_.m_6846_().m_11259_(tm.getOwnerUUID());
                if (ownerOnline != null) {
                    tm.setDependencyUser(ownerOnline.m_20148_(), ownerOnline.m_7755_().getString());
                } else if (tm.getOwnerName() != null) {
                    tm.setDependencyUser(tm.getOwnerUUID(), tm.getOwnerName());
                }
            }
            // The trade list packet is sent before openScreen. It carries trades for this player,
            // selected choices, the selected quest, online team member names and both user names,
            // with a null name sent as an empty string.
            EltaViaNetwork.CHANNEL.sendTo(
                    new TradingMachineTradeListPacket(
                            tm.getTradeListForPlayer(sp),
                            tm.getSelectedChoicesSnapshot(),
                            tm.getSelectedQuestId(),
                            tm.getOnlineTeamMemberNames(),
                            tm.getCommandUserName() == null ? "" : tm.getCommandUserName(),
                            tm.getDependencyUserName() == null ? "" : tm.getDependencyUserName()
                    ),
                    sp.f_8906_.f_9742_, NetworkDirection.PLAY_TO_CLIENT
            );
            // The screen is opened with the entity's getExtraData as the buffer contents.
            NetworkHooks.openScreen(sp, tm, tm.getExtraData());
        }
        // Also reached on the server when the position holds no trading machine entity, in which
        // case nothing is sent.
        return InteractionResult.m_19078_(level.f_46443_);
    }

    @Override
    public void m_5871_(ItemStack stack, @Nullable BlockGetter level,
                        List<Component> tooltip, TooltipFlag flag) {
        super.m_5871_(stack, level, tooltip, flag);
        tooltip.add(Component.m_237113_("§7Converts currency into quest rewards autonomously."));
        tooltip.add(Component.m_237113_("§7+ Insert currency via any side"));
        tooltip.add(Component.m_237113_("§7+ Extract rewards from bottom"));
        tooltip.add(Component.m_237113_("§7+ CC:Tweaked peripheral: trading_machine"));
    }
}
