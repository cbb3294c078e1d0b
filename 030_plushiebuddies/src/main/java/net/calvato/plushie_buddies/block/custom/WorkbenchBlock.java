/*
 * Implements a two-block-tall block with a block entity, whose lower and upper halves are told
 * apart by HALF and whose FACING is set at placement. Placement is refused near the m_151558_
 * limit or when the cell above rejects the context; after the lower half lands, the upper half is
 * written above it. Neighbour updates replace a half with Blocks.f_50016_'s default state when its
 * partner is gone, and breaking one half clears the other. Only the lower half owns the
 * WorkbenchBlockEntity, so interaction, ticking and drops are all routed to the lower position.
 */
package net.calvato.plushie_buddies.block.custom;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.network.NetworkHooks;
import net.calvato.plushie_buddies.block.entity.blockentity.WorkbenchBlockEntity;

import org.jetbrains.annotations.Nullable;

public class WorkbenchBlock extends BaseEntityBlock {

    /**
     * Reuses the horizontal facing property of HorizontalDirectionalBlock, so FACING only takes
     * horizontal values.
     */
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.f_54117_;
    public static final EnumProperty<DoubleBlockHalf> HALF = BlockStateProperties.f_61401_;

    public WorkbenchBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // The default state faces NORTH and is the LOWER half; both properties must be registered
        // in m_7926_ for these setters to work.
        this.m_49959_(this.f_49792_.m_61090_()
                .m_61124_(FACING, Direction.NORTH)
                .m_61124_(HALF, DoubleBlockHalf.LOWER));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(new Property[]{FACING, HALF});
    }

    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        BlockPos pos = context.m_8083_();
        Level level = context.m_43725_();

        // Returns null when y is at or above m_151558_() - 1, leaving no row for the upper half;
        // with a limit of 10, y 9 is refused and y 8 is allowed.
        if (pos.m_123342_() >= level.m_151558_() - 1) {
            return null;
        }

        // Also refuses when the state above returns false from m_60629_ for this context, so the
        // upper half is not written over that cell.
        if (!level.m_8055_(pos.m_7494_()).m_60629_(context)) {
            return null;
        }

        // The placed state is always the LOWER half; the upper half is added afterwards in
        // m_6402_.
        return this.m_49966_()
                .m_61124_(FACING, context.m_8125_().m_122424_())
                .m_61124_(HALF, DoubleBlockHalf.LOWER);
    }

    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.m_6402_(level, pos, state, placer, stack);

        // Runs only when f_46443_ is false and the placed state is LOWER; the upper copy keeps
        // FACING and swaps only HALF.
        if (!level.f_46443_ && state.m_61143_(HALF) == DoubleBlockHalf.LOWER) {
            BlockPos above = pos.m_7494_();
            // place the upper half, then notify the neighbours
            level.m_7731_(above, state.m_61124_(HALF, DoubleBlockHalf.UPPER), 3);
            level.m_6289_(pos, Blocks.f_50016_);
            state.m_60701_(level, pos, 3);
        }
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) {
        DoubleBlockHalf half = state.m_61143_(HALF);

        // An UPPER half survives only on top of a LOWER half of this same block; a LOWER half
        // needs the state below to pass m_60783_ on its UP face.
        if (half == DoubleBlockHalf.UPPER) {
            BlockState below = level.m_8055_(pos.m_7495_());
            return below.m_60734_() == this && below.m_61143_(HALF) == DoubleBlockHalf.LOWER;
        } else {
            BlockState below = level.m_8055_(pos.m_7495_());
            return below.m_60783_(level, pos.m_7495_(), Direction.UP);
        }
    }

    @Override
    public BlockState m_7417_(BlockState state, Direction direction, BlockState neighborState,
                              LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        DoubleBlockHalf half = state.m_61143_(HALF);

        // Only the link between the halves is checked. A LOWER half whose UP neighbour is not an
        // UPPER half of this block becomes Blocks.f_50016_'s default state, and so does an UPPER
        // half whose DOWN neighbour is not a LOWER one. Every other direction falls through to the
        // superclass.
        if (half == DoubleBlockHalf.LOWER && direction == Direction.UP) {
            if (neighborState.m_60734_() != this || neighborState.m_61143_(HALF) != DoubleBlockHalf.UPPER) {
                return Blocks.f_50016_.m_49966_();
            }
        } else if (half == DoubleBlockHalf.UPPER && direction == Direction.DOWN) {
            if (neighborState.m_60734_() != this || neighborState.m_61143_(HALF) != DoubleBlockHalf.LOWER) {
                return Blocks.f_50016_.m_49966_();
            }
        }

        return super.m_7417_(state, direction, neighborState, level, pos, neighborPos);
    }

    @Override
    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {
        // When f_46443_ is false, finds the partner half: above for LOWER, below for UPPER.
        if (!level.f_46443_) {
            DoubleBlockHalf half = state.m_61143_(HALF);
            BlockPos otherPos = half == DoubleBlockHalf.LOWER ? pos.m_7494_() : pos.m_7495_();
            BlockState otherState = level.m_8055_(otherPos);

            // Both checks must pass, so a different block or a same-HALF block at that spot is
            // left alone. Otherwise the partner is set to Blocks.f_50016_'s default state with
            // flag 3, and event 2001 is fired with the id that m_49956_ returns for the partner's
            // state.
            if (otherState.m_60734_() == this && otherState.m_61143_(HALF) != half) {
                level.m_7731_(otherPos, Blocks.f_50016_.m_49966_(), 3);
                level.m_5898_(player, 2001, otherPos, Block.m_49956_(otherState));
            }
        }

        // The superclass call runs after the partner is cleared, whatever the value of f_46443_.
        super.m_5707_(level, pos, state, player);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                     InteractionHand hand, BlockHitResult hit) {
        // When m_5776_() is false, the block entity is looked up at the LOWER position, so
        // clicking either half opens the same screen. A missing or wrong-typed entity throws
        // IllegalStateException, and the cast below fails for any player that is not a
        // ServerPlayer.
        if (!level.m_5776_()) {
            BlockPos bePos = state.m_61143_(HALF) == DoubleBlockHalf.UPPER ? pos.m_7495_() : pos;
            BlockEntity be = level.m_7702_(bePos);
            if (!(be instanceof WorkbenchBlockEntity workbenchBlockEntity)) {
                throw new IllegalStateException("Our Container provider is missing!");
            }
            NetworkHooks.openScreen((ServerPlayer) player, workbenchBlockEntity, bePos);
        }

        // m_19078_ receives m_5776_()'s value, so the returned result differs depending on that
        // flag.
        return InteractionResult.m_19078_(level.m_5776_());
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        // Only the LOWER half gets a WorkbenchBlockEntity; the UPPER half returns null, which is
        // why the other methods redirect to the position below.
        return state.m_61143_(HALF) == DoubleBlockHalf.LOWER
                ? new WorkbenchBlockEntity(pos, state)
                : null;
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state,
                                                                  BlockEntityType<T> type) {
        // No ticker when f_46443_ is true or for the UPPER half. The lambda ignores type and casts
        // be directly, so it relies on a LOWER-half position holding only a WorkbenchBlockEntity.
        if (level.f_46443_) {
            return null;
        }
        if (state.m_61143_(HALF) == DoubleBlockHalf.UPPER) {
            return null;
        }
        return (lvl, pos, st, be) -> {
            WorkbenchBlockEntity workbench = (WorkbenchBlockEntity) be;
            workbench.tick();
        };
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        // Only when the block itself changes, not just a property such as FACING or HALF, and only
        // at the LOWER half, drops() is called before the superclass removal. The UPPER half has
        // no entity to drop from.
        if (state.m_60734_() != newState.m_60734_()) {
            if (state.m_61143_(HALF) == DoubleBlockHalf.LOWER) {
                BlockEntity blockEntity = level.m_7702_(pos);
                if (blockEntity instanceof WorkbenchBlockEntity workbenchBlockEntity) {
                    workbenchBlockEntity.drops();
                }
            }
        }
        super.m_6810_(state, level, pos, newState, isMoving);
    }
}
