/*
 * Defines a horizontally facing block whose block entity does all the work. On a server-side
 * right-click, a cover holder on the block entity gets the first chance at the click when either
 * addon flag is set. If no cover takes it, an unowned core is claimed by the clicking player, who
 * gets a chat message, and the core's screen opens with the entity's extra data. The ticker
 * forwards each tick of a SHIP_CORE entity to ShipCoreBlockEntity.tick. When a player breaks the
 * block, the cover holder is told before the normal break logic runs.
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

/**
 * The Ship Core block — the brain of a EltaVia ship.
 *
 * <p>Right-click claims an unowned ship for the player and opens the ship core screen.
 *
 * <p>GTCEu cover pass-through:
 * <ul>
 *   <li>Right-clicks are first offered to the block entity's {@link EltaViaCoverHolder}
 *       through {@link CoverInteractionHelper}.</li>
 *   <li>The cover holder is notified when a player breaks the block.</li>
 *   <li>Cover logic is gated behind {@link EltaViaMod#GTMTHINGS_LOADED} and
 *       {@link EltaViaMod#GTNA_LOADED}; nothing executes when neither addon is present.</li>
 * </ul>
 */
public class ShipCoreBlock extends BaseEntityBlock {

    /**
     * FACING reuses a shared property, so it must be registered in m_7926_ before the constructor
     * can give it a default value.
     */
    public static final DirectionProperty FACING = BlockStateProperties.f_61374_;

    public ShipCoreBlock(BlockBehaviour.Properties props) {
        super(props);
        // The default state faces NORTH, and placement replaces it. This only works because the
        // state definition built from m_7926_ already contains FACING.
        m_49959_(f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FACING);
    }

    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // FACING is taken from the placement context's direction after passing through m_122424_,
        // so it is not the raw context direction. The method never returns null, so placement is
        // never refused here.
        return m_49966_().m_61124_(FACING, context.m_8125_().m_122424_());
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public void m_5871_(ItemStack stack, @javax.annotation.Nullable net.minecraft.world.level.BlockGetter level, java.util.List<net.minecraft.network.chat.Component> tooltip, net.minecraft.world.item.TooltipFlag flag) {
        super.m_5871_(stack, level, tooltip, flag);
        // Tooltip lines are literal strings with § colour codes rather than translation keys, so
        // they read the same in every language.
        tooltip.add(Component.m_237113_("§7Voltage In: §b1A §7@ §dLV"));
        tooltip.add(Component.m_237113_("§7+ Main ship-block that controls eltavia ships."));
        tooltip.add(Component.m_237113_("§7+ Has to be placed adjacent to ship hull block(s)"));
    }

    @Override
    public float m_5880_(BlockState state, Player player, net.minecraft.world.level.BlockGetter level, net.minecraft.core.BlockPos pos) {
        // Break progress comes from ShipHullWrenchHandler with an extra argument of 60, unlike the
        // one-argument call used by the chest hatch.
        return ShipHullWrenchHandler.destroyProgress(player, 60);
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        // Each placed core gets its own entity; ticking is wired separately in m_142354_.
        return new ShipCoreBlockEntity(pos, state);
    }

    // ─── GUI Interaction ─────────────────────────────────────────────────

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos,
                                 Player player, InteractionHand hand, BlockHitResult hit) {
        // Everything below runs only when level.f_46443_ is false and the player is a
        // ServerPlayer; otherwise the method goes straight to the final return.
        if (!level.f_46443_ && player instanceof ServerPlayer serverPlayer) {
            BlockEntity be = level.m_7702_(pos);
            if (be instanceof ShipCoreBlockEntity core) {
                // GTCEu cover support intercept
                if (EltaViaMod.GTMTHINGS_LOADED || EltaViaMod.GTNA_LOADED) {
                    // Any Throwable from the cover path is swallowed, and the click then falls
                    // through to the claim and screen steps as if no cover existed.
                    try {
                        // A null holder skips cover handling entirely.
                        EltaViaCoverHolder holder = core.getCoverHolder();
                        if (holder != null) {
                            boolean handled = CoverInteractionHelper
                                    .handleCoverInteraction(holder, player, player.m_21120_(hand));

                            // Returning here stops both the ownership claim and the screen for
                            // this click.
                            if (handled) {
                                return InteractionResult.SUCCESS; // Handled by a cover; don't open the menu
                            }
                        }
                    } catch (Throwable ignored) { }
                }

                // Server-side: secure the ship for the player if unowned
                if (core.getOwnerUUID() == null) {
                    // claimByPlayer may return false; then no message is sent, but the screen
                    // still opens. A core that already has an owner skips straight to the screen.
                    boolean claimed = core.claimByPlayer(serverPlayer);
                    if (claimed) {
                        // The ship name is read after the claim, so the message shows the name the
                        // core holds once claimed.
                        serverPlayer.m_213846_(
                                Component.m_237113_("§a[EltaVia] §fShip secured. You are now the owner of "
                                        + "\"§e" + core.getShipName() + "§f\"."));
                    }
                }
                // Open the ship core screen
                NetworkHooks.openScreen(serverPlayer, core, core.getExtraData());
            }
        }
        // The result depends only on level.f_46443_, so a click still returns a result when no
        // ShipCoreBlockEntity is found at pos.
        return InteractionResult.m_19078_(level.f_46443_);
    }

    // ─── Ticker ──────────────────────────────────────────────────────────

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level,
                                                                    BlockState state,
                                                                    BlockEntityType<T> type) {
        // m_152132_ checks the requested type against SHIP_CORE, and the cast inside the lambda
        // relies on that match.
        return m_152132_(type, EltaViaBlockEntities.SHIP_CORE.get(),
                (lvl, pos, st, be) -> ShipCoreBlockEntity.tick(lvl, pos, st, (ShipCoreBlockEntity) be));
    }

    // ─── Cover Cleanup on Break ──────────────────────────────────────────

    @Override
    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {
        // Notify the GTCEu cover holder that the block is being broken
        if ((EltaViaMod.GTMTHINGS_LOADED || EltaViaMod.GTNA_LOADED) && !level.f_46443_) {
            // The cover holder is only looked up when an addon flag is set and the level is not
            // the f_46443_ side.
            BlockEntity be = level.m_7702_(pos);
            if (be instanceof ShipCoreBlockEntity core) {
                try {
                    EltaViaCoverHolder holder = core.getCoverHolder();
                    if (holder != null) {
                        // onBlockBroken runs before super, while the block entity is still in
                        // place. Any Throwable it throws is ignored.
                        holder.onBlockBroken();
                    }
                } catch (Throwable ignored) { }
            }
        }
        // The parent break logic runs in every case, whether or not a cover holder was found.
        super.m_5707_(level, pos, state, player);
    }
}
