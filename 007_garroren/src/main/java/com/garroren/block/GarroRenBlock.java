/*
 * Defines a directional block that owns a GarroRenBlockEntity and passes server-side ticking to
 * that entity's serverTick. On the server, a right-click first offers the clicked hand's item to
 * the entity's cover holder, and otherwise opens the entity's menu. Holding an item tagged
 * forge:tools/wrenches changes two things through the shared holdingWrench test: the break speed,
 * and whether a DOGE_MINER_ITEM is dropped when the block is destroyed. When another block
 * replaces it, the output slot contents are dropped and the cover holder is told the block broke.
 */
package com.garroren.block;

import com.garroren.blockentity.GarroRenBlockEntity;
import com.garroren.gtceu.GarroRenCoverHolder;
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

public class GarroRenBlock extends BaseEntityBlock {

    /**
     * The only state property. It is registered in the builder below, set to NORTH in the
     * constructor's default state, and chosen per placement from the placement context, so every
     * state of this block carries one.
     */
    public static final DirectionProperty FACING = BlockStateProperties.f_61374_;

    // Tag for any valid wrench
    private static final TagKey<Item> WRENCHES =
            ItemTags.create(new ResourceLocation("forge", "tools/wrenches"));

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
        // Starts from the default state and overrides only FACING with the direction taken from
        // the context; any other properties keep their defaults.
        return this.m_49966_().m_61124_(FACING, ctx.m_8125_().m_122424_());
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        // One entity per placed block; its type is the DOGE_MINER entry that the ticker below
        // matches against.
        return new GarroRenBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // No ticker is returned where f_46443_ is set. serverTick casts the level to ServerLevel,
        // so the ticker must exist only where that flag is clear, which is the same side that
        // opens screens in the click handler.
        if (level.f_46443_) return null;
        // The lambda's cast to GarroRenBlockEntity relies on m_152132_ matching the type against
        // DOGE_MINER first.
        return m_152132_(type, DMBlockEntities.DOGE_MINER.get(),
                (lvl, pos, st, be) -> GarroRenBlockEntity.serverTick(lvl, pos, st, (GarroRenBlockEntity) be));
    }

    // ------------------------------------------------------------------ //
    //  Wrench support -- allows any Forge-tagged wrench to pick up       //
    //  the block                                                          //
    // ------------------------------------------------------------------ //

    private static boolean holdingWrench(Player player) {
        // Reads one fixed stack of the player rather than the stack in the clicking hand, and
        // tests it against WRENCHES. Both the speed formula and the drop rule call this, so they
        // judge the same stack.
        return player.m_21205_().m_204117_(WRENCHES);
    }

    /**
     * Override mining speed so a wrench breaks the block much faster
     * than mining it without one.
     */
    @Override
    public float m_5880_(BlockState state, Player player, BlockGetter level, BlockPos pos) {
        if (player.m_150110_().f_35937_) return 1.0F; // creative
        // Worked example with a hardness of 5: a wrench gives 6 / 5 / 30 = 0.04, and bare hands
        // give 1 / (5 * 10 * 30) ≈ 0.00067. The wrench is therefore 60 times faster whatever the
        // hardness. A hardness of 0 makes both float divisions yield positive infinity instead of
        // throwing.
        float baseHardness = state.m_60800_(level, pos);
        // Wrench: tool speed 6.0, slowed down by a factor of 30
        if (holdingWrench(player)) return 6.0F / baseHardness / 30.0F;
        // No wrench: bare-hand speed, slowed down by a factor of 300
        return 1.0F / (baseHardness * 10.0F * 30.0F);
    }

    /**
     * Right-click to open the GUI.
     * When a cover is installed, the cover gets a chance to handle
     * the interaction first.
     */
    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos,
                                 Player player, InteractionHand hand, BlockHitResult hit) {
        // Everything inside runs only where f_46443_ is clear; on the other side the method goes
        // straight to the shared return.
        if (!level.f_46443_) {
            var be = level.m_7702_(pos);
            if (be instanceof GarroRenBlockEntity dme) {

                // Give the cover a chance to handle the click first
                GarroRenCoverHolder coverHolder = dme.getCoverHolder();
                if (coverHolder != null) {
                    // The item comes from the hand that made the click, unlike the fixed stack
                    // that holdingWrench reads.
                    ItemStack held = player.m_21120_(hand);
                    // A true result ends the interaction here, so the screen is not opened; false
                    // falls through to the menu.
                    if (GarroRenCoverInteractionHelper.handleCoverInteraction(coverHolder, player, held)) {
                        return InteractionResult.SUCCESS;
                    }
                }

                // No cover handled it -- open the Doge Miner GUI
                NetworkHooks.openScreen((ServerPlayer) player, dme, pos);
            }
        }
        // Reached on both sides, and also when the entity is missing or of another type; only the
        // cover path returns something else.
        return InteractionResult.m_19078_(level.f_46443_);
    }

    @Override
    public boolean onDestroyedByPlayer(BlockState state, Level level, BlockPos pos, Player player, boolean willHarvest, FluidState fluid) {
        if (!level.f_46443_ && !player.m_7500_() && holdingWrench(player)) {
            // Adds one block item on top of whatever the parent call does, only on the server,
            // with a wrench, and for players whose m_7500_ is false. It runs before super, while
            // the block is still in place.
            m_49840_(level, pos, new ItemStack(DMBlocks.DOGE_MINER_ITEM.get()));
        }
        return super.onDestroyedByPlayer(state, level, pos, player, willHarvest, fluid);
    }


    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos,
                    BlockState newState, boolean isMoving) {
        // The output drop and the cover notice are skipped when the check against newState's
        // m_60734_ passes. In that case the slot contents stay in the entity and the cover is not
        // told of a break.
        if (!state.m_60713_(newState.m_60734_())) {
            var be = level.m_7702_(pos);
            if (be instanceof GarroRenBlockEntity dme) {
                // Drop any item sitting in the output slot
                ItemStack stack = dme.getOutputItem();
                if (!level.f_46443_ && !stack.m_41619_()) {
                    // The drop is limited to the side where f_46443_ is clear and to a non-empty
                    // slot, while the cover notice below runs on both sides.
                    m_49840_(level, pos, stack);
                }
                // Handle cover break side effects
                GarroRenCoverHolder coverHolder = dme.getCoverHolder();
                if (coverHolder != null) coverHolder.onBlockBroken();
            }
        }
        // Called in every case after the entity's contents are handled, so the parent's removal
        // work still runs when the guard above was skipped.
        super.m_6810_(state, level, pos, newState, isMoving);
    }
}
