/*
 * Defines a directional ship weapons core block that owns a WeaponsCoreBlockEntity. On the server,
 * a player interaction first offers the held item to the entity's cover holder when either cover
 * integration flag is set. Otherwise it opens the core's screen, writing the position and a sync
 * packet into the extra data. Ticking goes to the entity's static tick, and breaking the block
 * notifies the cover holder before the superclass break logic runs.
 */
package com.eltavia.block;

import com.eltavia.EltaViaMod;
import com.eltavia.blockentity.WeaponsCoreBlockEntity;
import com.eltavia.integration.gtceu.CoverInteractionHelper;
import com.eltavia.integration.gtceu.EltaViaCoverHolder;
import com.eltavia.network.WeaponsCoreGuiSyncPacket;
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
 * Ship weapons core.
 *
 * Right-clicking opens the weapons core GUI. If GTM Things or GTNA is loaded,
 * a cover interaction with the held item is tried first.
 */
public class WeaponsCoreBlock extends BaseEntityBlock {

    /**
     * Facing property registered on the state definition; the constructor defaults it to NORTH and
     * placement overwrites it.
     */
    public static final DirectionProperty FACING = BlockStateProperties.f_61374_;

    public WeaponsCoreBlock(BlockBehaviour.Properties props) {
        super(props);
        // The default state sets FACING to NORTH, so a state built without a placement context
        // still has a facing value.
        m_49959_(f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // FACING must be added here, since setting a value for a property the state definition
        // does not contain would fail.
        builder.m_61104_(FACING);
    }

    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext ctx) {
        // Placement starts from the default state and replaces only FACING, using a direction
        // computed from the placement context.
        return m_49966_().m_61124_(FACING, ctx.m_8125_().m_122424_());
    }

    @Override
    public RenderShape m_7514_(BlockState state) { return RenderShape.MODEL; }

    // ── Tooltip ───────────────────────────────────────────────────────────────

    @Override
    public void m_5871_(ItemStack stack, @Nullable BlockGetter level,
                                  List<Component> tooltip, TooltipFlag flag) {
        super.m_5871_(stack, level, tooltip, flag);
        // These lines are appended after the superclass's lines, and each carries its own
        // section-sign colour code, so the turret entries use a different colour from the heading
        // lines.
        tooltip.add(Component.m_237113_("§7Ship weapons core — controls multiple ship turrets."));
        tooltip.add(Component.m_237113_("§7Compatible turrets:"));
        tooltip.add(Component.m_237113_("  §f Laser Turret"));
        tooltip.add(Component.m_237113_("  §f EMP Turret"));
        tooltip.add(Component.m_237113_("  §f Ballistic Turret"));
        tooltip.add(Component.m_237113_("  §f Missile Launcher"));
        tooltip.add(Component.m_237113_("  §f PDC Turret"));
        tooltip.add(Component.m_237113_("§7Use §eShip Weapon Binding Tool §7to link turrets to this core."));
    }

    // ── Hardness ──────────────────────────────────────────────────────────────

    @Override
    @SuppressWarnings("deprecation")
    public float m_5880_(BlockState state, Player player,
                                     net.minecraft.world.level.BlockGetter level, BlockPos pos) {
        // Break progress comes from ShipHullWrenchHandler.destroyProgress with 60 as its second
        // argument; the state, level and position are not used.
        return ShipHullWrenchHandler.destroyProgress(player, 60);
    }

    // ── BlockEntity ───────────────────────────────────────────────────────────

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        // Each placed core gets its own WeaponsCoreBlockEntity bound to this position and state.
        return new WeaponsCoreBlockEntity(pos, state);
    }

    @SuppressWarnings("deprecation")
    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos,
                                  Player player, InteractionHand hand, BlockHitResult hit) {
        // Only the server side with a ServerPlayer opens a network screen; the client skips to the
        // return below with no side effects.
        if (!level.f_46443_ && player instanceof ServerPlayer sp) {
            BlockEntity be = level.m_7702_(pos);
            if (be instanceof WeaponsCoreBlockEntity core) {
                // If GTCEu/GTNA loaded, let cover placement GUI try first
                if (com.eltavia.EltaViaMod.GTMTHINGS_LOADED
                    || com.eltavia.EltaViaMod.GTNA_LOADED) {
                    // Any Throwable from the optional cover integration, including linkage errors,
                    // is swallowed so the interaction falls through to opening the screen.
                    try {
                        EltaViaCoverHolder holder = core.getCoverHolder();
                        if (holder != null) {
                            boolean handled = CoverInteractionHelper.handleCoverInteraction(
                                holder, player, player.m_21120_(hand));
                            // A handled cover interaction ends the click here, and the screen is
                            // not opened.
                            if (handled) return InteractionResult.SUCCESS;
                        }
                    } catch (Throwable ignored) {}
                }
                // Open Weapons Core GUI
                NetworkHooks.openScreen(sp, core, buf -> {
                    // The position is written first and the encoded sync packet second; the
                    // client-side reader must consume the buffer in this same order.
                    buf.m_130064_(pos);
                    WeaponsCoreGuiSyncPacket.encode(new WeaponsCoreGuiSyncPacket(core), buf);
                });
            }
        }
        // The result is chosen from the same level flag that gates the server branch, so both
        // sides return a value even when no core entity was found.
        return InteractionResult.m_19078_(level.f_46443_);
    }

    @Nullable
    @Override
    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(
            Level level, BlockState state, BlockEntityType<T> type) {
        // The lambda casts to WeaponsCoreBlockEntity, which holds only for entities of the
        // registered WEAPONS_CORE type passed alongside the requested type.
        return m_152132_(type, EltaViaBlockEntities.WEAPONS_CORE.get(),
                (lvl, blockPos, blockState, entity) ->
                    WeaponsCoreBlockEntity.tick(lvl, blockPos, blockState,
                        (WeaponsCoreBlockEntity) entity));
    }

    // ── Cleanup: notify the cover holder on destruction ──────────────────────

    @SuppressWarnings("deprecation")
    @Override
    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {
        // The cover holder is notified only when an integration flag is set and only on the
        // server; exceptions it throws are ignored.
        if (com.eltavia.EltaViaMod.GTMTHINGS_LOADED
            || com.eltavia.EltaViaMod.GTNA_LOADED) {
            if (!level.f_46443_) {
                BlockEntity be = level.m_7702_(pos);
                if (be instanceof WeaponsCoreBlockEntity core) {
                    try {
                        EltaViaCoverHolder holder = core.getCoverHolder();
                        if (holder != null) holder.onBlockBroken();
                    } catch (Throwable ignored) {}
                }
            }
        }
        // The superclass runs last, after the cover holder was reached through the block entity
        // lookup above.
        super.m_5707_(level, pos, state, player);
    }
}
