/*
 * Defines a horizontally facing block backed by a MissileLauncherBlockEntity, which supplies its
 * screen, its cover holder and its per-tick logic. On a server right-click, the held item is first
 * passed to the cover holder when GTMTHINGS_LOADED or GTNA_LOADED is set. The launcher's screen
 * opens only if the cover holder does not claim the click. When a player breaks the block, the
 * cover holder is notified ahead of the inherited destroy handling. The ticker passes each tick to
 * the static MissileLauncherBlockEntity.tick with the cast block entity.
 */
package com.eltavia.block;

import com.eltavia.EltaViaMod;
import com.eltavia.blockentity.MissileLauncherBlockEntity;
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
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.network.NetworkHooks;

/**
 * Missile Launcher block.
 */
public class MissileLauncherBlock extends BaseEntityBlock {

    /**
     * FACING is the only property in this block's state definition, and both the constructor and
     * placement set it.
     */
    public static final DirectionProperty FACING = BlockStateProperties.f_61374_;

    public MissileLauncherBlock(Properties props) {
        super(props);
        // NORTH is only the fallback; placement replaces it with a direction derived from the
        // placer.
        m_49959_(f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // Without this registration, the FACING writes in the constructor and in placement would
        // fail for lack of the property.
        builder.m_61104_(FACING);
    }

    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext ctx) {
        // The stored facing is the placement context's direction passed through m_122424_, and it
        // is fixed when the block is placed.
        return this.m_49966_().m_61124_(FACING, ctx.m_8125_().m_122424_());
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        // MODEL is needed because BaseEntityBlock defaults to a shape that is not rendered.
        return RenderShape.MODEL;
    }

    @Override
    public float m_5880_(final BlockState state, final Player player,
                         final BlockGetter level, final BlockPos pos) {
        // Mining speed depends only on the player and the value 60, through ShipHullWrenchHandler,
        // and not on this block's state or position.
        return ShipHullWrenchHandler.destroyProgress(player, 60);
    }

    @Override
    public void m_5871_(final ItemStack stack, @Nullable final BlockGetter level,
                        final List<Component> tooltip, final TooltipFlag flag) {
        super.m_5871_(stack, level, tooltip, flag);
        // Fixed text added after the inherited tooltip lines; the figures are not read from the
        // block entity, and the section-sign codes set colours.
        tooltip.add(Component.m_237113_("§7Power: §b4A §7@ §dLuV §7(32,768 EU/t)"));
        tooltip.add(Component.m_237113_("§7Ammo: §fMissile Round"));
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(final BlockPos pos, final BlockState state) {
        // One block entity is made per placed block, and use, playerWillDestroy and the ticker all
        // look it up at pos.
        return new MissileLauncherBlockEntity(pos, state);
    }

    @Override
    public InteractionResult m_6227_(final BlockState state, final Level level, final BlockPos pos,
                                     final Player player, final InteractionHand hand, final BlockHitResult hit) {
        // Client calls skip all of this and only reach the closing return.
        if (!level.m_5776_() && player instanceof ServerPlayer sp) {
            final BlockEntity be = level.m_7702_(pos);
            if (be instanceof MissileLauncherBlockEntity turret) {
                // Unless one of these flags is set, every server click on a launcher opens its
                // screen.
                if (EltaViaMod.GTMTHINGS_LOADED || EltaViaMod.GTNA_LOADED) {
                    // A Throwable from the cover lookup or the helper is swallowed, so the click
                    // continues on to the screen.
                    try {
                        final EltaViaCoverHolder holder = turret.getCoverHolder();
                        if (holder != null) {
                            // The item in the used hand is offered to the cover holder; true stops
                            // here with SUCCESS, so the screen stays closed.
                            final boolean handled = CoverInteractionHelper.handleCoverInteraction(holder, player, player.m_21120_(hand));
                            if (handled) {
                                return InteractionResult.SUCCESS;
                            }
                        }
                    } catch (final Throwable ignored) {
                    }
                }
                // Writes the block position into the extra data that goes with the screen-open
                // request.
                NetworkHooks.openScreen(sp, turret, buf -> buf.m_130064_(pos));
            }
        }
        // Returned on both sides, including when pos holds no launcher block entity; only the
        // client-side flag changes the result.
        return InteractionResult.m_19078_(level.m_5776_());
    }

    @Override
    public void m_5707_(final Level level, final BlockPos pos, final BlockState state, final Player player) {
        // Only the server, with at least one integration flag set, gives the cover holder a chance
        // to react.
        if ((EltaViaMod.GTMTHINGS_LOADED || EltaViaMod.GTNA_LOADED) && !level.f_46443_) {
            final BlockEntity be = level.m_7702_(pos);
            if (be instanceof MissileLauncherBlockEntity turret) {
                try {
                    final EltaViaCoverHolder holder = turret.getCoverHolder();
                    if (holder != null) {
                        // The holder is notified before the superclass call below.
                        holder.onBlockBroken();
                    }
                } catch (final Throwable ignored) {
                }
            }
        }
        // Runs even when the cover step threw or was skipped, so the inherited destroy handling is
        // never lost.
        super.m_5707_(level, pos, state, player);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(
            final Level level, final BlockState state, final BlockEntityType<T> type) {
        // A non-null ticker is returned only for the registered MISSILE_LAUNCHER type, which
        // guarantees that the cast inside the lambda succeeds.
        return m_152132_(
            type,
            EltaViaBlockEntities.MISSILE_LAUNCHER.get(),
            (blockLevel, blockPos, blockState, blockEntity) -> MissileLauncherBlockEntity.tick(
                blockLevel, blockPos, blockState, (MissileLauncherBlockEntity) blockEntity
            )
        );
    }
}
