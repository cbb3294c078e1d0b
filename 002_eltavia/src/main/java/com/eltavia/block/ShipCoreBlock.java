/*
 * Defines the ship core block, which carries a facing state and hands most work to its
 * ShipCoreBlockEntity: the block creates that entity, ticks it through its static tick, and routes
 * player use to it. On a server-side use, the entity's cover holder gets the first chance when
 * either integration flag is set. If the cover does not handle it, an unowned core is claimed by
 * the player, and the core's screen then opens with the entity's extra data. Breaking notifies the
 * cover holder under the same flags, and cover calls swallow any Throwable so a failure falls
 * through to the normal path.
 */
package com.eltavia.block;

import com.eltavia.EltaViaMod;
import com.eltavia.blockentity.ShipCoreBlockEntity;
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

public class ShipCoreBlock extends BaseEntityBlock {

    /**
     * Facing kept in the block state; it must be registered in the state definition before the
     * constructor can give it a default.
     */
    public static final DirectionProperty FACING = BlockStateProperties.f_61374_;

    public ShipCoreBlock(BlockBehaviour.Properties props) {
        super(props);
        // The default state faces NORTH until placement sets a facing from the placer.
        m_49959_(f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FACING);
    }

    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext ctx) {
        // Facing is taken from the placement context's direction and reversed.
        return this.m_49966_().m_61124_(FACING, ctx.m_8125_().m_122424_());
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public void m_5871_(ItemStack stack, @Nullable BlockGetter level, List<Component> tooltip, TooltipFlag flag) {
        super.m_5871_(stack, level, tooltip, flag);
        // The tooltip lines are literal text with section-sign colour codes, not translation keys,
        // so they are not localised.
        tooltip.add(Component.m_237113_("§7Voltage In: §b1A §7@ §dLV"));
        tooltip.add(Component.m_237113_("§7+ Main ship-block that controls eltavia ships."));
        tooltip.add(Component.m_237113_("§7+ Has to be placed adjacent to ship hull block(s)"));
    }

    @Override
    public float m_5880_(BlockState state, Player player, BlockGetter level, BlockPos pos) {
        // Passes 60 to the wrench handler, where the cargo airlock passes 100 and the chest hatch
        // uses the one-argument form.
        return ShipHullWrenchHandler.destroyProgress(player, 60);
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new ShipCoreBlockEntity(pos, state);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // Only the server with a ServerPlayer proceeds, since opening the screen and sending the
        // message need the server player.
        if (!level.f_46443_ && player instanceof ServerPlayer sp) {
            BlockEntity be = level.m_7702_(pos);
            if (be instanceof ShipCoreBlockEntity core) {
                // Let GTM covers handle the interaction first
                if (EltaViaMod.GTMTHINGS_LOADED || EltaViaMod.GTNA_LOADED) {
                    // A null cover holder or any thrown error skips straight to the ownership step
                    // instead of aborting the use.
                    try {
                        EltaViaCoverHolder coverHolder = core.getCoverHolder();
                        if (coverHolder != null) {
                            ItemStack heldItem = player.m_21120_(hand);
                            // A use handled by a cover returns before the claim or the screen, so
                            // covers take precedence over the menu.
                            if (CoverInteractionHelper.handleCoverInteraction(coverHolder, player, heldItem)) {
                                return InteractionResult.SUCCESS;
                            }
                        }
                    } catch (Throwable ignored) {}
                }
                // Claim ship ownership if it has no owner yet
                if (core.getOwnerUUID() == null) {
                    // The message is sent only when claimByPlayer reports success, and the ship
                    // name is read after the claim.
                    if (core.claimByPlayer(sp)) {
                        sp.m_213846_(Component.m_237113_("§a[EltaVia] §fShip secured. You are now the owner of \"§e" + core.getShipName() + "§f\"."));
                    }
                }
                // Opens on every server-side use that no cover handled, whether or not a claim
                // just happened and whoever owns the ship.
                NetworkHooks.openScreen(sp, core, core.getExtraData());
            }
        }
        // Gives SUCCESS on the client and CONSUME on the server.
        return InteractionResult.m_19078_(level.f_46443_);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // The helper returns the lambda only when the type matches the registered core type, which
        // the cast relies on.
        return m_152132_(type, EltaViaBlockEntities.SHIP_CORE.get(),
            (lvl, blockPos, blockState, blockEntity) -> ShipCoreBlockEntity.tick(lvl, blockPos, blockState, (ShipCoreBlockEntity) blockEntity));
    }

    @Override
    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {
        // Notify cover holder its block is being broken
        if ((EltaViaMod.GTMTHINGS_LOADED || EltaViaMod.GTNA_LOADED) && !level.f_46443_) {
            // The cover holder is told of the break before the inherited break handling runs; on
            // the client this is skipped.
            BlockEntity be = level.m_7702_(pos);
            if (be instanceof ShipCoreBlockEntity core) {
                try {
                    EltaViaCoverHolder coverHolder = core.getCoverHolder();
                    if (coverHolder != null) coverHolder.onBlockBroken();
                } catch (Throwable ignored) {}
            }
        }
        super.m_5707_(level, pos, state, player);
    }

}
