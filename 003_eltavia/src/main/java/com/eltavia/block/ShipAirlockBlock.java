/*
 * Implements a two-cell-tall door that opens and closes by player action or by a signal reaching
 * either cell, keeping OPEN and POWERED matched across both halves. Placement builds the lower
 * state, m_6807_ then writes the matching upper half, and m_6810_ removes the partner when one
 * half is replaced by another block. The static toggle flips both halves together and is shared by
 * the method taking a player and hit result and by m_6861_. Shapes are fixed 3-pixel slabs chosen
 * by facing, open state and hinge. Only the lower half owns a ShipAirlockBlockEntity and ticker.
 */
package com.eltavia.block;

import com.eltavia.blockentity.ShipAirlockBlockEntity;
import com.eltavia.registry.EltaViaBlockEntities;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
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
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.DoorHingeSide;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** 飞船气闸门(双格门): 高2, 红石控制. */
public class ShipAirlockBlock extends BaseEntityBlock {

    /**
     * All five properties are registered in m_7926_. The two halves are meant to differ only in
     * HALF, which the sync paths below keep true by writing both cells together.
     */
    public static final DirectionProperty FACING = BlockStateProperties.f_61374_;
    public static final BooleanProperty OPEN = BlockStateProperties.f_61446_;
    public static final BooleanProperty POWERED = BlockStateProperties.f_61448_;
    public static final EnumProperty<DoubleBlockHalf> HALF = BlockStateProperties.f_61401_;
    public static final EnumProperty<DoorHingeSide> HINGE = BlockStateProperties.f_61394_;

    /**
     * Closed shapes are 3-pixel slabs against one edge of the cell, picked by FACING alone. For
     * example, CLOSED_N spans z 13 to 16.
     */
    private static final VoxelShape CLOSED_N = Block.m_49796_(0, 0, 13, 16, 16, 16);
    private static final VoxelShape CLOSED_S = Block.m_49796_(0, 0, 0, 16, 16, 3);
    private static final VoxelShape CLOSED_E = Block.m_49796_(0, 0, 0, 3, 16, 16);
    private static final VoxelShape CLOSED_W = Block.m_49796_(13, 0, 0, 16, 16, 16);
    /**
     * Open shapes move the slab to a side wall picked by HINGE. For NORTH, LEFT gives x 0 to 3 and
     * RIGHT gives x 13 to 16, and the other facings follow the same pattern turned with them.
     */
    private static final VoxelShape OPEN_N_LEFT = Block.m_49796_(0, 0, 0, 3, 16, 16);
    private static final VoxelShape OPEN_N_RIGHT = Block.m_49796_(13, 0, 0, 16, 16, 16);
    private static final VoxelShape OPEN_S_LEFT = Block.m_49796_(13, 0, 0, 16, 16, 16);
    private static final VoxelShape OPEN_S_RIGHT = Block.m_49796_(0, 0, 0, 3, 16, 16);
    private static final VoxelShape OPEN_E_LEFT = Block.m_49796_(0, 0, 0, 16, 16, 3);
    private static final VoxelShape OPEN_E_RIGHT = Block.m_49796_(0, 0, 13, 16, 16, 16);
    private static final VoxelShape OPEN_W_LEFT = Block.m_49796_(0, 0, 13, 16, 16, 16);
    private static final VoxelShape OPEN_W_RIGHT = Block.m_49796_(0, 0, 0, 16, 16, 3);

    /**
     * Set once in the constructor and exposed through getTier; nothing in this class reads it.
     */
    private final int tier;

    public ShipAirlockBlock(int tier, BlockBehaviour.Properties props) {
        // PushReaction.BLOCK is applied to the passed properties before super, so pistons cannot
        // move either half on its own.
        super(props.m_278166_(PushReaction.BLOCK));
        this.tier = tier;
        // The default state is a closed, unpowered, north-facing lower half with a left hinge.
        // m_5573_ replaces each of these at placement.
        m_49959_(f_49792_.m_61090_()
                .m_61124_(FACING, Direction.NORTH)
                .m_61124_(OPEN, false)
                .m_61124_(POWERED, false)
                .m_61124_(HALF, DoubleBlockHalf.LOWER)
                .m_61124_(HINGE, DoorHingeSide.LEFT));
    }

    public int getTier() {
        return tier;
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FACING, OPEN, POWERED, HALF, HINGE);
    }

    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext ctx) {
        BlockPos pos = ctx.m_8083_();
        Level level = ctx.m_43725_();
        // Placement returns null when pos's y is at or above m_151558_() - 1, which leaves no cell
        // for the upper half. It also returns null when the block above fails m_60629_ for this
        // context.
        if (pos.m_123342_() >= level.m_151558_() - 1 || !level.m_8055_(pos.m_7494_()).m_60629_(ctx)) {
            return null;
        }
        Direction facing = ctx.m_8125_();
        DoorHingeSide hinge = getHinge(ctx);
        // Power is sampled at both cells, so a signal reaching only the future upper cell still
        // counts. OPEN starts equal to POWERED, so a door placed on a live signal starts open and
        // the next m_6861_ sees no change.
        boolean powered = level.m_276867_(pos) || level.m_276867_(pos.m_7494_());
        return m_49966_()
                .m_61124_(FACING, facing)
                .m_61124_(HINGE, hinge)
                .m_61124_(POWERED, powered)
                .m_61124_(OPEN, powered)
                .m_61124_(HALF, DoubleBlockHalf.LOWER);
    }

    /** 下半部分放置或更新时, 同步写入上半部分. */
    @Override
    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState old, boolean moving) {
        // The HALF check ends the chain: the upper state written here comes back through this
        // method with HALF UPPER and writes nothing further.
        if (state.m_61143_(HALF) == DoubleBlockHalf.LOWER) {
            level.m_7731_(pos.m_7494_(), state.m_61124_(HALF, DoubleBlockHalf.UPPER), 3);
        }
    }

    /**
     * Scores the side neighbours: a left neighbour passing m_60838_ counts -1 and a right one
     * counts +1. A single qualifying side decides the hinge directly, while both or neither gives
     * 0 and falls through to the yaw test.
     */
    private DoorHingeSide getHinge(BlockPlaceContext ctx) {
        Direction facing = ctx.m_8125_();
        Direction left = facing.m_122428_();
        Direction right = facing.m_122427_();
        BlockPos pos = ctx.m_8083_();
        Level level = ctx.m_43725_();
        BlockState leftState = level.m_8055_(pos.m_121945_(left));
        BlockState rightState = level.m_8055_(pos.m_121945_(right));
        int score = (leftState.m_60838_(level, pos.m_121945_(left)) ? -1 : 0)
                + (rightState.m_60838_(level, pos.m_121945_(right)) ? 1 : 0);
        if (score < 0) return DoorHingeSide.LEFT;
        if (score > 0) return DoorHingeSide.RIGHT;
        float yaw = ctx.m_7074_();
        float facingAngle = facing.m_122435_();
        // Adding 360 before the modulo keeps rel non-negative for yaw - facingAngle down to -360.
        // With facingAngle 0, a yaw of -30 gives 330 and so RIGHT, while a yaw of 90 gives 90 and
        // so LEFT.
        float rel = (yaw - facingAngle + 360F) % 360F;
        return rel >= 180F ? DoorHingeSide.RIGHT : DoorHingeSide.LEFT;
    }

    @Override
    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {
        // This runs only when f_46443_ is false, the player fails m_7500_, and the broken cell is
        // the UPPER half. Block.m_49881_ is then run for the lower cell with that cell's block
        // entity and the player's m_21205_ item, because only the lower half holds a block entity.
        if (!level.f_46443_ && !player.m_7500_()
                && state.m_61143_(HALF) == DoubleBlockHalf.UPPER) {
            BlockPos lowerPos = pos.m_7495_();
            BlockState lowerState = level.m_8055_(lowerPos);
            if (lowerState.m_60713_(this) && lowerState.m_61143_(HALF) == DoubleBlockHalf.LOWER) {
                BlockEntity blockEntity = level.m_7702_(lowerPos);
                Block.m_49881_(lowerState, level, lowerPos, blockEntity, player, player.m_21205_());
            }
        }
        super.m_5707_(level, pos, state, player);
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        // Skipped while moving, and also when the replacement is this same block (for example an
        // OPEN or POWERED change). Only real removal takes the partner with it.
        if (!isMoving && !state.m_60713_(newState.m_60734_())) {
            BlockPos other = otherHalf(state, pos);
            // Checking that the partner still holds this block ends the chain. When the partner's
            // own removal runs this method, the first cell no longer matches, so nothing more is
            // removed.
            if (level.m_8055_(other).m_60713_(this)) {
                level.m_7471_(other, false);
            }
        }
        super.m_6810_(state, level, pos, newState, isMoving);
    }

    /**
     * Expects a state of this block. The partner is one cell up from a LOWER half and one cell
     * down from an UPPER one.
     */
    private static BlockPos otherHalf(BlockState state, BlockPos pos) {
        return state.m_61143_(HALF) == DoubleBlockHalf.LOWER ? pos.m_7494_() : pos.m_7495_();
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                     InteractionHand hand, BlockHitResult hit) {
        // State changes only when f_46443_ is false. m_19078_ gets the same flag, so the returned
        // result differs between the two sides while only one side writes.
        if (!level.f_46443_) {
            toggle(state, level, pos);
        }
        return InteractionResult.m_19078_(level.f_46443_);
    }

    /**
     * Public and static so callers can flip a door from either half. The new OPEN value comes from
     * the passed state, not from the world. Each half is written with flag 10 only if it still
     * holds the same block, and the sound plays at pos with pitch from 0.9 up to 1.0.
     */
    public static void toggle(BlockState state, Level level, BlockPos pos) {
        boolean nowOpen = !state.m_61143_(OPEN);
        // From an UPPER half the lower cell is one below. For example, an upper pos at y 65 gives
        // lower y 64 and upper y 65.
        BlockPos lower = state.m_61143_(HALF) == DoubleBlockHalf.LOWER ? pos : pos.m_7495_();
        BlockPos upper = lower.m_7494_();
        BlockState lowerState = level.m_8055_(lower);
        BlockState upperState = level.m_8055_(upper);
        if (lowerState.m_60713_(state.m_60734_())) {
            level.m_7731_(lower, lowerState.m_61124_(OPEN, nowOpen), 10);
        }
        if (upperState.m_60713_(state.m_60734_())) {
            level.m_7731_(upper, upperState.m_61124_(OPEN, nowOpen), 10);
        }
        level.m_5594_(null, pos, nowOpen ? SoundEvents.f_12056_ : SoundEvents.f_12055_,
                SoundSource.BLOCKS, 1.0F, 0.9F + level.f_46441_.m_188501_() * 0.1F);
    }

    @Override
    public void m_6861_(BlockState state, Level level, BlockPos pos, Block block, BlockPos fromPos, boolean isMoving) {
        boolean powered = level.m_276867_(pos) || level.m_276867_(otherHalf(state, pos));
        boolean wasPowered = state.m_61143_(POWERED);
        if (powered != wasPowered) {
            // Both halves get the same POWERED value, so a later update arriving at either cell
            // compares against a matching state.
            BlockPos lower = state.m_61143_(HALF) == DoubleBlockHalf.LOWER ? pos : pos.m_7495_();
            BlockPos upper = lower.m_7494_();
            BlockState lowerState = level.m_8055_(lower);
            BlockState upperState = level.m_8055_(upper);
            if (lowerState.m_60713_(this)) {
                level.m_7731_(lower, lowerState.m_61124_(POWERED, powered), 2);
            }
            if (upperState.m_60713_(this)) {
                level.m_7731_(upper, upperState.m_61124_(POWERED, powered), 2);
            }
            // Compares the incoming OPEN with the new power. A closed door that gains power, or an
            // open one that loses it, goes through toggle. A door already opened by hand stays
            // open when power arrives.
            if (state.m_61143_(OPEN) != powered) {
                // The lower state is read again after the POWERED writes, so toggle flips OPEN on
                // top of the updated values.
                toggle(level.m_8055_(lower), level, lower);
            }
        }
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        Direction facing = state.m_61143_(FACING);
        boolean open = state.m_61143_(OPEN);
        boolean right = state.m_61143_(HINGE) == DoorHingeSide.RIGHT;
        // When closed, HINGE is ignored.
        if (!open) {
            return switch (facing) {
                case NORTH -> CLOSED_N;
                case SOUTH -> CLOSED_S;
                case EAST -> CLOSED_E;
                default -> CLOSED_W;
            };
        }
        return switch (facing) {
            case NORTH -> right ? OPEN_N_RIGHT : OPEN_N_LEFT;
            case SOUTH -> right ? OPEN_S_RIGHT : OPEN_S_LEFT;
            case EAST -> right ? OPEN_E_RIGHT : OPEN_E_LEFT;
            default -> right ? OPEN_W_RIGHT : OPEN_W_LEFT;
        };
    }

    /** 打开时没有碰撞箱. */
    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        // Otherwise collision is the same slab as the outline from m_5940_.
        return state.m_61143_(OPEN) ? Shapes.m_83040_() : m_5940_(state, level, pos, ctx);
    }

    @Override
    public boolean m_7357_(BlockState state, BlockGetter level, BlockPos pos, PathComputationType type) {
        // Returns OPEN for every PathComputationType.
        return state.m_61143_(OPEN);
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public boolean m_7923_(BlockState state) {
        return false;
    }

    @Override
    public float m_5880_(BlockState state, Player player, BlockGetter level, BlockPos pos) {
        // Break progress comes from ShipHullWrenchHandler.destroyProgress with 80 here, against 60
        // for the single-cell trapdoor.
        return ShipHullWrenchHandler.destroyProgress(player, 80);
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        // The upper half returns null, which is why m_5707_ looks up the block entity one cell
        // down.
        return state.m_61143_(HALF) == DoubleBlockHalf.LOWER ? new ShipAirlockBlockEntity(pos, state) : null;
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // An UPPER state gets no ticker, matching m_142194_. For the lower half, m_152132_
        // supplies the lambda only when the type is SHIP_AIRLOCK, which keeps the cast valid.
        if (state.m_61143_(HALF) != DoubleBlockHalf.LOWER) return null;
        return m_152132_(type, EltaViaBlockEntities.SHIP_AIRLOCK.get(),
                (level2, pos, state2, blockEntity) -> ShipAirlockBlockEntity.tick(level2, pos, state2,
                        (ShipAirlockBlockEntity) blockEntity));
    }
}
