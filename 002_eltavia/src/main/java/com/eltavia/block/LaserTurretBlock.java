/*
 * Ties a directional laser turret block to its LaserTurretBlockEntity. A use on the server first
 * offers the held item to the entity's cover holder when either integration flag is set. If the
 * cover holder does not take it, the turret screen opens with the block position attached. When
 * either flag is set, breaking the block tells the cover holder before normal destruction runs.
 * Ticking is forwarded to LaserTurretBlockEntity.tick for entities of the registered LASER_TURRET
 * type.
 */
package com.eltavia.block;

import com.eltavia.EltaViaMod;
import com.eltavia.blockentity.LaserTurretBlockEntity;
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

public class LaserTurretBlock extends BaseEntityBlock {

    /**
     * FACING is the block's only state property, and it defaults to north.
     */
    public static final DirectionProperty FACING = BlockStateProperties.f_61374_;

    public LaserTurretBlock(BlockBehaviour.Properties props) {
        super(props);
        m_49959_(f_49792_.m_61090_()
                .m_61124_(FACING, Direction.NORTH));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FACING);
    }

    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext ctx) {
        // Placement keeps all other defaults and derives only FACING from the placement context.
        return m_49966_().m_61124_(FACING, ctx.m_8125_().m_122424_());
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        // MODEL has the block drawn from its block model.
        return RenderShape.MODEL;
    }

    @Override
    public float m_5880_(BlockState state, Player player,
                                    BlockGetter level, BlockPos pos) {
        // Passes 60 as the second argument, unlike the one-argument call used by the casing
        // blocks.
        return ShipHullWrenchHandler.destroyProgress(player, 60);
    }

    @Override
    public void m_5871_(ItemStack stack, @Nullable BlockGetter level,
                                List<Component> tooltip, TooltipFlag flag) {
        // The superclass lines come first, and the fixed power and ammo lines follow them. The §
        // codes set the colour of each segment.
        super.m_5871_(stack, level, tooltip, flag);
        tooltip.add(Component.m_237113_("§7Power: §b2-4A §7@ §dLuV §7(65,536-131,072 EU/t)"));
        tooltip.add(Component.m_237113_("§7No ammo required §8(laser)"));
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        // Each placed turret gets its own new block entity.
        return new LaserTurretBlockEntity(pos, state);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos,
                                 Player player, InteractionHand hand, BlockHitResult hit) {
        // All of the work runs only when the player is a ServerPlayer and the level flag is false,
        // because the screen can only be opened for a ServerPlayer.
        if (!level.f_46443_ && player instanceof ServerPlayer sp) {
            BlockEntity be = level.m_7702_(pos);
            if (be instanceof LaserTurretBlockEntity turret) {
                // GTM Things / GTNA cover interaction; falls through to the turret screen if not handled
                if (EltaViaMod.GTMTHINGS_LOADED || EltaViaMod.GTNA_LOADED) {
                    // Catching Throwable means errors from the cover code, and not only
                    // exceptions, still end with the screen opening instead of the click failing.
                    try {
                        EltaViaCoverHolder coverHolder = turret.getCoverHolder();
                        if (coverHolder != null) {
                            boolean handled = CoverInteractionHelper
                                    .handleCoverInteraction(coverHolder, player, player.m_21120_(hand));
                            // An item the cover holder handled returns at once, so the screen
                            // never opens for that click.
                            if (handled) return InteractionResult.SUCCESS;
                        }
                    } catch (Throwable ignored) {}
                }
                // The turret block entity serves as the menu provider, and the lambda writes pos
                // into the extra data that is sent along when the screen opens.
                NetworkHooks.openScreen(sp, turret, buf -> buf.m_130064_(pos));
            }
        }
        // The result is built from the same level flag tested above, so a click that finds no
        // turret entity still returns this value.
        return InteractionResult.m_19078_(level.f_46443_);
    }

    @Override
    public void m_5707_(Level level,
                                  BlockPos pos,
                                  BlockState state,
                                  Player player) {
        // The cover holder is told only when an integration flag is set, the level flag is false
        // and the entity really is a LaserTurretBlockEntity.
        if (EltaViaMod.GTMTHINGS_LOADED || EltaViaMod.GTNA_LOADED) {
            if (!level.f_46443_) {
                BlockEntity be = level.m_7702_(pos);
                if (be instanceof LaserTurretBlockEntity turret) {
                    try {
                        EltaViaCoverHolder coverHolder = turret.getCoverHolder();
                        // A null holder is skipped, and any Throwable is swallowed so that
                        // breaking goes on.
                        if (coverHolder != null) coverHolder.onBlockBroken();
                    } catch (Throwable ignored) {}
                }
            }
        }
        // The superclass call comes after the cover notification, so the block entity is looked up
        // before the superclass's own handling runs.
        super.m_5707_(level, pos, state, player);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state,
                                                                    BlockEntityType<T> type) {
        // The lambda casts the generic entity to LaserTurretBlockEntity and forwards the same
        // level, position and state to its static tick method.
        return m_152132_(type, EltaViaBlockEntities.LASER_TURRET.get(),
                (lvl, pos, st, be) -> LaserTurretBlockEntity.tick(lvl, pos, st,
                        (LaserTurretBlockEntity) be));
    }
}
