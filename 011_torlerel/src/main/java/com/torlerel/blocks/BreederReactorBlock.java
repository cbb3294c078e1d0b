/*
 * Block for the breeder reactor, carrying one ACTIVE state flag that starts false. Using it on the
 * server opens the reactor's menu through NetworkHooks, with the block position written into the
 * extra data. Each placed block gets a BreederReactorBlockEntity. Its ticker is handed out only on
 * the server and calls BreederReactorBlockEntity.serverTick. The block is drawn as a normal model.
 */
package com.torlerel.blocks;

import com.torlerel.init.DSBlocks;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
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
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.network.NetworkHooks;

/**
 * Breeder Reactor block. ACTIVE is true while the block entity burns fuel (it lights the block).
 */
public class BreederReactorBlock extends BaseEntityBlock {

    /**
     * Named "active" in block states; the block entity is expected to switch it.
     */
    public static final BooleanProperty ACTIVE = BooleanProperty.m_61465_("active");

    public BreederReactorBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // A newly placed reactor starts with ACTIVE false, so it starts unlit.
        this.m_49959_(this.f_49792_.m_61090_().m_61124_(ACTIVE, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // A property must be added to the state definition here, or the default state above could
        // not hold ACTIVE.
        builder.m_61104_(ACTIVE);
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        // BaseEntityBlock renders nothing by default, so this is needed for the block model to
        // show.
        return RenderShape.MODEL;
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos,
                                     Player player, InteractionHand hand, BlockHitResult hit) {
        // The client only reports success; the menu is opened by the server-side call.
        if (level.f_46443_) return InteractionResult.SUCCESS;
        // BreederReactorMenu.networkConstructor reads the position first.
        if (level.m_7702_(pos) instanceof BreederReactorBlockEntity reactor && player instanceof ServerPlayer sp) {
            NetworkHooks.openScreen(sp, reactor, buf -> buf.m_130064_(pos));
            // CONSUME once the screen request is sent, so the use goes no further.
            return InteractionResult.CONSUME;
        }
        // PASS when the block entity at pos is not a reactor or the player is not a ServerPlayer.
        return InteractionResult.PASS;
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new BreederReactorBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state,
                                                                  BlockEntityType<T> type) {
        // The reactor burns fuel and pushes energy on the server only.
        if (level.f_46443_) return null;
        // The helper gets both the requested type and the reactor's registered type, so any other
        // block entity type gets no ticker.
        return m_152132_(type, DSBlocks.BREEDER_REACTOR_BE.get(),
                (lvl, p, st, be) -> BreederReactorBlockEntity.serverTick(lvl, p, st, be));
    }
}
