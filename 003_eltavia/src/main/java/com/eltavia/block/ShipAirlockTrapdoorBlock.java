/*
 * Implements a one-cell hatch that lies on the floor or ceiling of its cell when closed and stands
 * against a side wall when open. It follows the signal at its own position. The method taking a
 * player and hit result flips OPEN through the private toggle, while m_6861_ applies POWERED, and
 * OPEN when needed, in one write with its own sound. Collision is empty while open, and every
 * placed cell gets its own ShipAirlockTrapdoorBlockEntity and ticker.
 */
package com.eltavia.block;

import com.eltavia.blockentity.ShipAirlockTrapdoorBlockEntity;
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
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** 不同级别的飞船气闸门: 红石控制. */
public class ShipAirlockTrapdoorBlock extends BaseEntityBlock {

    /**
     * Four properties, all registered in m_7926_. HALF here is the TOP/BOTTOM Half enum, not the
     * door's two-cell DoubleBlockHalf.
     */
    public static final DirectionProperty FACING = BlockStateProperties.f_61374_;
    public static final BooleanProperty OPEN = BlockStateProperties.f_61446_;
    public static final BooleanProperty POWERED = BlockStateProperties.f_61448_;
    public static final EnumProperty<Half> HALF = BlockStateProperties.f_61402_;

    /**
     * Closed shapes are 3-pixel floor or ceiling plates picked by HALF. Open shapes are 3-pixel
     * wall plates picked by FACING; for example, OPEN_N spans z 13 to 16.
     */
    private static final VoxelShape CLOSED_BOTTOM = Block.m_49796_(0, 0, 0, 16, 3, 16);
    private static final VoxelShape CLOSED_TOP = Block.m_49796_(0, 13, 0, 16, 16, 16);
    private static final VoxelShape OPEN_N = Block.m_49796_(0, 0, 13, 16, 16, 16);
    private static final VoxelShape OPEN_S = Block.m_49796_(0, 0, 0, 16, 16, 3);
    private static final VoxelShape OPEN_E = Block.m_49796_(0, 0, 0, 3, 16, 16);
    private static final VoxelShape OPEN_W = Block.m_49796_(13, 0, 0, 16, 16, 16);

    /**
     * Set once in the constructor and exposed through getTier; nothing in this class reads it.
     */
    private final int tier;

    public ShipAirlockTrapdoorBlock(int tier, BlockBehaviour.Properties props) {
        // PushReaction.BLOCK is applied to the passed properties before super, so pistons cannot
        // push the hatch.
        super(props.m_278166_(PushReaction.BLOCK));
        this.tier = tier;
        m_49959_(f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH)
                .m_61124_(OPEN, false).m_61124_(POWERED, false).m_61124_(HALF, Half.BOTTOM));
    }

    public int getTier() {
        return tier;
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FACING, OPEN, POWERED, HALF);
    }

    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext ctx) {
        Direction facing = ctx.m_8125_();
        // Only a click on an UP face gives BOTTOM. Any other face, side faces included, gives TOP,
        // because the hit height is not consulted.
        Half half = ctx.m_43719_() == Direction.UP ? Half.BOTTOM : Half.TOP;
        // Unlike the door, power is sampled only at the placement cell. OPEN starts equal to
        // POWERED, so the next m_6861_ has nothing to change.
        boolean powered = ctx.m_43725_().m_276867_(ctx.m_8083_());
        return m_49966_()
                .m_61124_(FACING, facing)
                .m_61124_(HALF, half)
                .m_61124_(POWERED, powered)
                .m_61124_(OPEN, powered);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                     InteractionHand hand, BlockHitResult hit) {
        // State changes only when f_46443_ is false, and m_19078_ receives the same flag for the
        // returned result.
        if (!level.f_46443_) {
            toggle(state, level, pos);
        }
        return InteractionResult.m_19078_(level.f_46443_);
    }

    /**
     * Flips OPEN from the passed state and writes only this cell, with flag 10. The pitch ranges
     * from 0.9 up to 1.0 through m_188501_.
     */
    private static void toggle(BlockState state, Level level, BlockPos pos) {
        boolean nowOpen = !state.m_61143_(OPEN);
        level.m_7731_(pos, state.m_61124_(OPEN, nowOpen), 10);
        level.m_5594_(null, pos, nowOpen ? SoundEvents.f_12012_ : SoundEvents.f_12011_,
                SoundSource.BLOCKS, 1.0F, 0.9F + level.f_46441_.m_188501_() * 0.1F);
    }

    @Override
    public void m_6861_(BlockState state, Level level, BlockPos pos, Block block, BlockPos fromPos, boolean isMoving) {
        // Only this cell's power is read; there is no partner cell to check.
        boolean powered = level.m_276867_(pos);
        boolean wasPowered = state.m_61143_(POWERED);
        if (powered != wasPowered) {
            BlockState next = state.m_61124_(POWERED, powered);
            // A hatch already in the position the power calls for keeps its OPEN and plays no
            // sound. For example, an open hatch gaining power only records POWERED true, while a
            // closed one opens.
            if (state.m_61143_(OPEN) != powered) {
                next = next.m_61124_(OPEN, powered);
                level.m_5594_(null, pos, powered ? SoundEvents.f_12012_ : SoundEvents.f_12011_,
                        SoundSource.BLOCKS, 1.0F, 0.9F + level.f_46441_.m_188501_() * 0.1F);
            }
            // POWERED and any OPEN change go out in a single write with flag 2, without calling
            // toggle.
            level.m_7731_(pos, next, 2);
        }
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        if (state.m_61143_(OPEN)) {
            return switch (state.m_61143_(FACING)) {
                case NORTH -> OPEN_N;
                case SOUTH -> OPEN_S;
                case EAST -> OPEN_E;
                default -> OPEN_W;
            };
        }
        // When closed, FACING is ignored.
        return state.m_61143_(HALF) == Half.TOP ? CLOSED_TOP : CLOSED_BOTTOM;
    }

    /** 打开时没有碰撞箱. */
    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        // Otherwise collision is the same plate as the outline from m_5940_.
        return state.m_61143_(OPEN) ? Shapes.m_83040_() : m_5940_(state, level, pos, ctx);
    }

    @Override
    public boolean m_7357_(BlockState state, BlockGetter level, BlockPos pos, PathComputationType type) {
        // Returns OPEN for every PathComputationType.
        return state.m_61143_(OPEN);
    }

    @Override
    public float m_5880_(BlockState state, Player player, BlockGetter level, BlockPos pos) {
        // Break progress uses 60 here, against 80 for the two-cell door.
        return ShipHullWrenchHandler.destroyProgress(player, 60);
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public boolean m_7923_(BlockState state) {
        return false;
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        // Unlike the door, every state gets a block entity whatever its HALF.
        return new ShipAirlockTrapdoorBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // m_152132_ supplies the lambda only when the type is SHIP_AIRLOCK_TRAPDOOR, which keeps
        // the cast valid.
        return m_152132_(type, EltaViaBlockEntities.SHIP_AIRLOCK_TRAPDOOR.get(),
                (level2, pos, state2, blockEntity) -> ShipAirlockTrapdoorBlockEntity.tick(level2, pos, state2,
                        (ShipAirlockTrapdoorBlockEntity) blockEntity));
    }
}
