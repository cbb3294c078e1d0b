/*
 * Defines a block with a FACING property, backed by an AE2BankInterfaceBlockEntity that is created
 * per block and ticked through that entity's static tick method. Using the block on the server
 * opens the block entity's menu, so the block entity also acts as the menu provider. Break speed
 * goes through ShipHullWrenchHandler only when the player's m_21205_ item is a wrench. The block
 * always drops itself as one plain item, and its tooltip describes storage reached through a
 * storage bus rather than a physical inventory.
 */
package com.eltavia.block;

import com.eltavia.blockentity.AE2BankInterfaceBlockEntity;
import com.eltavia.registry.EltaViaBlockEntities;

import java.util.Collections;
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
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.network.NetworkHooks;

/**
 * Basic horizontal machine block for the AE2 Bank Interface.
 */
public class AE2BankInterfaceBlock extends BaseEntityBlock {

    /**
     * Only state property of this block; it has to be registered in m_7926_ before the constructor
     * or m_5573_ can set it.
     */
    public static final DirectionProperty FACING = BlockStateProperties.f_61374_;

    public AE2BankInterfaceBlock(BlockBehaviour.Properties props) {
        super(props);
        // The default state points NORTH, so a state built without a placement context still has a
        // defined direction.
        m_49959_(f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // A property left out of this builder would be rejected when m_61124_ sets it in the
        // constructor or on placement.
        builder.m_61104_(FACING);
    }

    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext ctx) {
        // The stored facing is the placement context's direction passed through m_122424_; every
        // other part of the state stays at its default.
        return m_49966_().m_61124_(FACING, ctx.m_8125_().m_122424_());
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        // BaseEntityBlock otherwise reports an invisible render shape, so without this override
        // the block model would not be drawn.
        return RenderShape.MODEL;
    }

    @Override
    public float m_5880_(BlockState state, Player player, BlockGetter level, BlockPos pos) {
        // Only a wrench takes the ShipHullWrenchHandler path, with 60 as its argument; any other
        // item falls back to the parent's normal progress.
        if (ShipHullWrenchHandler.isWrench(player.m_21205_())) {
            return ShipHullWrenchHandler.destroyProgress(player, 60);
        }
        return super.m_5880_(state, player, level, pos);
    }

    @Override
    public List<ItemStack> m_49635_(BlockState state, LootParams.Builder builder) {
        // Loot parameters are ignored and the drop is one fresh stack of this block, so no block
        // entity data is carried onto the item.
        return Collections.singletonList(new ItemStack(this));
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        // A new block entity is made for each placed block; it must also be a MenuProvider,
        // because m_6227_ passes it to openScreen.
        return new AE2BankInterfaceBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // m_152132_ returns the ticker only when the requested type is the registered
        // AE2_BANK_INTERFACE type, which keeps the cast in the lambda from failing; there is no
        // side check, so the tick method receives both client and server levels.
        return m_152132_(type, EltaViaBlockEntities.AE2_BANK_INTERFACE.get(), (level0, pos0, state0, blockEntity) -> AE2BankInterfaceBlockEntity.tick(level0, pos0, state0, (AE2BankInterfaceBlockEntity) blockEntity));
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // The screen opens only when f_46443_ is false and the player is a ServerPlayer; the
        // BlockPos overload of openScreen sends pos to the client with the menu.
        if (!level.f_46443_ && player instanceof ServerPlayer sp) {
            BlockEntity be = level.m_7702_(pos);
            if (be instanceof AE2BankInterfaceBlockEntity bank) {
                NetworkHooks.openScreen(sp, bank, pos);
            }
        }
        // This result depends only on f_46443_, so it is the same whether or not a screen opened
        // or a block entity was found.
        return InteractionResult.m_19078_(level.f_46443_);
    }

    @Override
    public void m_5871_(ItemStack stack, @Nullable BlockGetter level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237113_("§7Virtual Lightman's Currency bank storage for AE2."));
        tooltip.add(Component.m_237113_("§7Use an AE2 Storage Bus; no physical inventory is used."));
    }
}
