package com.garroren.block;

import com.garroren.blockentity.GarroRenBlockEntity;
import com.garroren.config.GarroRenConfig;
import com.garroren.gtceu.GarroRenCoverInteractionHelper;
import com.garroren.registry.DMBlockEntities;
import com.garroren.registry.DMBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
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
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.network.NetworkHooks;

import org.jetbrains.annotations.Nullable;

/**
 * The DOGE Miner block.
 * Highly resistant to breaking; right-click opens GUI; breaking it with a wrench drops it as an item.
 */
public class GarroRenBlock extends BaseEntityBlock {

    public static final DirectionProperty FACING = BlockStateProperties.f_61374_;
    /**
     * Any item in the forge:tools/wrenches tag counts as a wrench; tag membership is the only
     * check.
     */
    private static final TagKey<Item> WRENCHES = ItemTags.create(
            new ResourceLocation("forge", "tools/wrenches"));

    public GarroRenBlock(BlockBehaviour.Properties props) {
        super(props);
        m_49959_(f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FACING);
    }

    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext ctx) {
        return m_49966_().m_61124_(FACING, ctx.m_8125_().m_122424_());
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new GarroRenBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(
            Level level, BlockState state, BlockEntityType<T> type) {
        // No ticker is returned while f_46443_ is set, so serverTick and its ServerLevel cast only
        // ever run when it is false.
        if (level.f_46443_) return null;
        return m_152132_(
                type,
                DMBlockEntities.DOGE_MINER.get(),
                (blockLevel, blockPos, blockState, blockEntity) ->
                        GarroRenBlockEntity.serverTick(blockLevel, blockPos, blockState, (GarroRenBlockEntity) blockEntity)
        );
    }

    /** Returns true if the player is holding a wrench ({@code forge:tools/wrenches} tag). */
    private static boolean holdingWrench(Player player) {
        return player.m_21205_().m_204117_(WRENCHES);
    }

    /**
     * Replaces the default hardness/tool-dependent speed formula so the player can always
     * attempt to break the block with any hand, but wrench usage provides a vastly superior
     * break speed (as if mined with a correct tool of speed 6.0).
     */
    @Override
    public float m_5880_(BlockState state, Player player, BlockGetter level, BlockPos pos) {
        // Returns a fixed 1.0 here, ignoring both the held item and hardness.
        if (player.m_150110_().f_35937_) return 1.0F;
        // The wrench result is 60 times the bare-hand one for any hardness: 6 / h / 30 = 0.2 / h
        // versus 1 / (300 h). With hardness 50 that is 0.004 versus about 0.0000667. A hardness of
        // 0 gives an infinite float, not an exception.
        float hardness = state.m_60800_(level, pos);
        if (holdingWrench(player)) {
            return 6.0F / hardness / 30.0F;
        }
        return 1.0F / (hardness * 10.0F * 30.0F);
    }

    /**
     * On right-click, first lets the held item interact with the covers; otherwise
     * opens the GUI on the server.
     */
    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos,
                                 Player player, InteractionHand hand,
                                 BlockHitResult hit) {
        // Cover and screen handling run only when f_46443_ is false, and the ServerPlayer cast
        // below relies on that.
        if (!level.f_46443_) {
            BlockEntity be = level.m_7702_(pos);
            if (be instanceof GarroRenBlockEntity dme) {
                var coverHolder = dme.getCoverHolder();
                if (coverHolder != null) {
                    ItemStack held = player.m_21120_(hand);
                    // When a cover takes the held item, the click ends with SUCCESS and the screen
                    // is not opened. Without a cover holder, the screen always opens.
                    if (GarroRenCoverInteractionHelper.handleCoverInteraction(coverHolder, player, held)) {
                        return InteractionResult.SUCCESS;
                    }
                }
                NetworkHooks.openScreen((ServerPlayer) player, dme, pos);
            }
        }
        return InteractionResult.m_19078_(level.f_46443_);
    }

    /**
     * When a non-creative player breaks the block with a wrench, an extra item drop of
     * the block is spawned. The default removal logic always runs so the block/block-entity
     * are removed normally and {@link #m_6810_} handles inventory dropping.
     */
    @Override
    public boolean onDestroyedByPlayer(BlockState state, Level level, BlockPos pos,
                                       Player player, boolean willHarvest, FluidState fluid) {
        // The extra miner item drops only when f_46443_ is false, m_7500_() is false and a wrench
        // is held. Both branches still call super, so removal is the same either way. The stored
        // output stack is dropped separately in m_6810_.
        if (!level.f_46443_ && !player.m_7500_() && holdingWrench(player)) {
            m_49840_(level, pos, new ItemStack(DMBlocks.DOGE_MINER_ITEM.get()));
            return super.onDestroyedByPlayer(state, level, pos, player, willHarvest, fluid);
        }
        return super.onDestroyedByPlayer(state, level, pos, player, willHarvest, fluid);
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        // Output drop and cover cleanup run only when state.m_60713_(newState.m_60734_()) is
        // false. They run before delegating to super, so the block entity at pos is looked up
        // first.
        if (!state.m_60713_(newState.m_60734_())) {
            BlockEntity be = level.m_7702_(pos);
            if (be instanceof GarroRenBlockEntity dme) {
                if (GarroRenConfig.DROP_INVENTORY_ON_BREAK.get()) {
                    // getOutputItem returns a copy, so the handler's own stack stays in place. The
                    // drop only happens when DROP_INVENTORY_ON_BREAK is set.
                    ItemStack stack = dme.getOutputItem();
                    if (!stack.m_41619_()) Block.m_49840_(level, pos, stack);
                }
                var coverHolder = dme.getCoverHolder();
                if (coverHolder != null) {
                    coverHolder.onBlockBroken();
                }
            }
        }
        super.m_6810_(state, level, pos, newState, isMoving);
    }
}
