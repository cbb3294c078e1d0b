/*
 * Defines a thruster block whose tier, fixed when the block is constructed, decides its tooltip
 * line, how it reacts to a right-click, and which tier it writes into its ShipThrusterBlockEntity.
 * The tier is set on the entity when the entity is created, and set again in m_6807_ whenever the
 * two differ, so the entity's tier follows the block. On the server, a right-click tries these
 * steps in order: GTCEu cover handling (tier 3, only when either integration flag is set), bucket
 * filling (tiers 1 and 4), a chat message (tier 3), then opening the entity's screen. Ticking is
 * passed to ShipThrusterBlockEntity.tick for the SHIP_THRUSTER entity type.
 */
package com.eltavia.block;

import com.eltavia.EltaViaMod;
import com.eltavia.blockentity.ShipThrusterBlockEntity;
import com.eltavia.integration.gtceu.CoverInteractionHelper;
import com.eltavia.integration.gtceu.EltaViaCoverHolder;
import com.eltavia.registry.EltaViaBlockEntities;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.network.NetworkHooks;

/**
 * Ship Thruster.
 * T1 (Rocket Fuel) and T4 (Liquid Star Matter) accept a bucket via right-click.
 * T3 (ZPM): draws voltage from adjacent GTCEu cables during warmup; no GUI.
 */
public class ShipThrusterBlock extends BaseEntityBlock {

    /**
     * Tier number given at construction. Values 1 to 4 have tooltip lines, and tiers 1, 3 and 4
     * get special right-click handling; any other value goes straight to the screen.
     */
    private final int tier;

    public ShipThrusterBlock(int tier, BlockBehaviour.Properties props) {
        super(props);
        this.tier = tier;
    }

    /** Returns the tier of this thruster block. */
    public int getTier() { return tier; }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public float m_5880_(BlockState state, Player player,
                         BlockGetter level, BlockPos pos) {
        // Break speed comes from ShipHullWrenchHandler.destroyProgress with 80 as its second
        // argument, while the trading machine and weapons core pass 60 to the same call.
        return ShipHullWrenchHandler.destroyProgress(player, 80);
    }

    @Override
    public void m_5871_(ItemStack stack, @Nullable BlockGetter level,
                        List<Component> tooltip, TooltipFlag flag) {
        super.m_5871_(stack, level, tooltip, flag);
        // A tier with no matching case adds nothing, so only the parent's tooltip lines remain.
        switch (tier) {
            case 1 -> tooltip.add(Component.m_237113_("§7Consumes: §fRocket Fuel"));
            case 2 -> tooltip.add(Component.m_237113_("§7Consumes: §fUranium Ingot"));
            case 3 -> tooltip.add(Component.m_237113_("§7Voltage In: §b1A §7@ §dZPM"));
            case 4 -> tooltip.add(Component.m_237113_("§7Consumes: §fLiquid Star Matter"));
        }
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        ShipThrusterBlockEntity be = new ShipThrusterBlockEntity(pos, state);
        be.setTier(tier); // set tier immediately
        return be;
    }

    @Override
    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState old, boolean moving) {
        // Runs only when f_46443_ is false and the position holds a thruster entity; in any other
        // case nothing changes.
        if (!level.f_46443_ && level.m_7702_(pos) instanceof ShipThrusterBlockEntity be) {
            // Writes only on a mismatch: an entity holding tier 0 under a tier-4 block is set to
            // 4, and an entity that already matches is left alone.
            if (be.getTier() != tier) be.setTier(tier);
        }
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos,
                                     Player player, InteractionHand hand, BlockHitResult hit) {
        // When f_46443_ is set, the click reports SUCCESS without touching the entity; all the
        // real work happens in the branch below.
        if (level.f_46443_) return InteractionResult.SUCCESS;

        BlockEntity be = level.m_7702_(pos);
        // With no thruster entity at the position, the click is passed on.
        if (!(be instanceof ShipThrusterBlockEntity thruster)) return InteractionResult.PASS;

        // T3: Check covers first (GTCEu integration)
        if (tier == 3 && (EltaViaMod.GTMTHINGS_LOADED || EltaViaMod.GTNA_LOADED)) {
            // Any Throwable from looking up or handling the cover is caught, so a failing cover
            // drops through to the normal tier handling below instead of ending the click.
            try {
                EltaViaCoverHolder holder = thruster.getCoverHolder();
                if (holder != null) {
                    boolean handled = CoverInteractionHelper.handleCoverInteraction(
                        holder, player, player.m_21120_(hand));
                    // Returning here means a click the cover used does not also fill a bucket or
                    // send the tier-3 message.
                    if (handled) return InteractionResult.SUCCESS;
                }
            } catch (Throwable t) { /* cover system error */ }
        }

        // T1 / T4: accept a bucket of the liquid directly via right-click
        if (tier == 1 || tier == 4) {
            ItemStack held = player.m_21120_(hand);
            // An empty hand skips the fill. When tryFillFromBucket returns false, tiers 1 and 4
            // carry on and open the screen.
            if (!held.m_41619_() && thruster.tryFillFromBucket(held, player)) {
                return InteractionResult.CONSUME;
            }
        }

        // T3 uses voltage — no GUI needed. Give the player an info message instead.
        if (tier == 3) {
            player.m_213846_(Component.m_237113_(
                "§e[EltaVia] §fT3 Thruster draws §e1A @ ZPM§f from adjacent GTCEu cables during warmup only."));
            // Returns before the screen code, so this handler never opens a screen for a tier-3
            // thruster.
            return InteractionResult.CONSUME;
        }

        // Reached by tier 2, by unknown tiers, and by tiers 1 and 4 when no bucket was taken. The
        // screen is only opened for a ServerPlayer, with the entity's position as extra data.
        if (player instanceof ServerPlayer sp) {
            NetworkHooks.openScreen(sp, thruster, thruster.m_58899_());
            return InteractionResult.CONSUME;
        }
        return InteractionResult.PASS;
    }

    @Override
    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {
        // Notify covers when block is broken
        if (tier == 3 && (EltaViaMod.GTMTHINGS_LOADED || EltaViaMod.GTNA_LOADED) && !level.f_46443_) {
            BlockEntity be = level.m_7702_(pos);
            if (be instanceof ShipThrusterBlockEntity thruster) {
                // A failure in the cover holder is swallowed, so the parent break handling below
                // still runs.
                try {
                    EltaViaCoverHolder holder = thruster.getCoverHolder();
                    if (holder != null) holder.onBlockBroken();
                } catch (Throwable t) { /* cover system error */ }
            }
        }

        super.m_5707_(level, pos, state, player);
    }

    @Nullable
    @Override
    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(
            Level level, BlockState state, BlockEntityType<T> type) {
        // m_152132_ compares the requested type with SHIP_THRUSTER and returns the ticker only
        // when they match; the cast inside the lambda depends on that match.
        return m_152132_(type, EltaViaBlockEntities.SHIP_THRUSTER.get(),
                (lvl, pos, blockState, entity) ->
                        ShipThrusterBlockEntity.tick(lvl, pos, blockState, (ShipThrusterBlockEntity) entity));
    }
}
