/*
 * Implements a two-block-tall door whose lower half owns the block entity and ticker, while the
 * upper half only mirrors its state. Placement builds the lower state: the hinge is chosen from
 * the neighbours, falling back to the look angle, and the door starts open if powered. m_6807_
 * then writes the matching upper half above. Right-clicks and changes in redstone power both go
 * through toggle, which rewrites OPEN on both halves and plays a sound, and neighbour updates keep
 * POWERED equal on both halves. Removing either half removes the other, and breaking the upper
 * half in survival drops the lower half's loot.
 */
package com.eltavia.block;

import com.eltavia.blockentity.ShipDoorBlockEntity;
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

/**
 * Ship Door — a two-high swing door.
 *
 * <p>Two-block structure: LOWER half holds the BlockEntity and ticker;
 * UPPER half is a passive partner (same pattern as vanilla two-high doors).
 * Right-click or a redstone signal opens and closes both halves.
 *
 * <h3>States</h3>
 * HALF (LOWER/UPPER), OPEN, FACING, POWERED (redstone), HINGE.
 */
public class ShipDoorBlock extends BaseEntityBlock {

    /**
     * These five shared properties are registered in m_7926_ and given defaults in the
     * constructor; any property added here needs both steps.
     */
    public static final DirectionProperty FACING =
            BlockStateProperties.f_61374_;
    public static final BooleanProperty OPEN =
            BlockStateProperties.f_61446_;
    public static final BooleanProperty POWERED =
            BlockStateProperties.f_61448_;
    public static final EnumProperty<DoubleBlockHalf> HALF =
            BlockStateProperties.f_61401_;
    public static final EnumProperty<DoorHingeSide> HINGE =
            BlockStateProperties.f_61394_;

    /**
     * Shapes are in 1/16-block units. A closed panel is a 3-pixel slab on one edge: facing NORTH
     * it fills z 13–16, facing SOUTH z 0–3.
     */
    private static final VoxelShape CLOSED_N =
            Block.m_49796_(0.0D, 0.0D, 13.0D, 16.0D, 16.0D, 16.0D);
    private static final VoxelShape CLOSED_S =
            Block.m_49796_(0.0D, 0.0D, 0.0D, 16.0D, 16.0D, 3.0D);
    private static final VoxelShape CLOSED_E =
            Block.m_49796_(0.0D, 0.0D, 0.0D, 3.0D, 16.0D, 16.0D);
    private static final VoxelShape CLOSED_W =
            Block.m_49796_(13.0D, 0.0D, 0.0D, 16.0D, 16.0D, 16.0D);

    // Three-pixel-thick panel along the hinge side when open
    private static final VoxelShape OPEN_N_L = Block.m_49796_(0.0D,  0.0D, 0.0D, 3.0D, 16.0D, 16.0D);
    /**
     * For each facing, the left and right open panels sit on opposite faces. NORTH left fills x
     * 0–3 and right x 13–16, while SOUTH swaps them.
     */
    private static final VoxelShape OPEN_N_R = Block.m_49796_(13.0D, 0.0D, 0.0D, 16.0D, 16.0D, 16.0D);
    private static final VoxelShape OPEN_S_L = Block.m_49796_(13.0D, 0.0D, 0.0D, 16.0D, 16.0D, 16.0D);
    private static final VoxelShape OPEN_S_R = Block.m_49796_(0.0D,  0.0D, 0.0D, 3.0D,  16.0D, 16.0D);
    private static final VoxelShape OPEN_E_L = Block.m_49796_(0.0D,  0.0D, 0.0D, 16.0D, 16.0D, 3.0D);
    private static final VoxelShape OPEN_E_R = Block.m_49796_(0.0D,  0.0D, 13.0D, 16.0D, 16.0D, 16.0D);
    private static final VoxelShape OPEN_W_L = Block.m_49796_(0.0D,  0.0D, 13.0D, 16.0D, 16.0D, 16.0D);
    private static final VoxelShape OPEN_W_R = Block.m_49796_(0.0D,  0.0D, 0.0D, 16.0D, 16.0D, 3.0D);

    /**
     * tier is only returned by getTier; shapes and behaviour in this class do not depend on it.
     */
    private final int tier;

    public ShipDoorBlock(int tier, BlockBehaviour.Properties props) {
        // PushReaction.BLOCK is set on the properties before super, so pistons cannot move either
        // half away from its partner.
        super(props.m_278166_(PushReaction.BLOCK));
        this.tier = tier;
        // The default is a closed, unpowered lower half with its hinge on the LEFT, facing NORTH.
        m_49959_(f_49792_.m_61090_()
                .m_61124_(FACING, Direction.NORTH)
                .m_61124_(OPEN, false)
                .m_61124_(POWERED, false)
                .m_61124_(HALF, DoubleBlockHalf.LOWER)
                .m_61124_(HINGE, DoorHingeSide.LEFT));
    }

    public int getTier() { return tier; }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FACING, OPEN, POWERED, HALF, HINGE);
    }

    // ─── Placement ────────────────────────────────────────────────────────

    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext ctx) {
        BlockPos pos = ctx.m_8083_();
        Level level = ctx.m_43725_();
        // The upper half needs the block above. If level.m_151558_() returns 320, any y of 319 or
        // more returns null and placement fails.
        if (pos.m_123342_() >= level.m_151558_() - 1) return null;
        // The position above must accept replacement under this context per m_60629_; otherwise
        // placement fails.
        if (!level.m_8055_(pos.m_7494_()).m_60629_(ctx)) return null;

        Direction facing = ctx.m_8125_();
        // Power at either half counts. OPEN is set to the same value, so a door placed next to a
        // signal starts open and OPEN agrees with POWERED.
        boolean powered = level.m_276867_(pos) || level.m_276867_(pos.m_7494_());
        DoorHingeSide hinge = getHinge(ctx);

        return m_49966_()
                .m_61124_(FACING, facing)
                .m_61124_(HINGE, hinge)
                .m_61124_(POWERED, powered)
                .m_61124_(OPEN, powered)
                .m_61124_(HALF, DoubleBlockHalf.LOWER);
    }

    @Override
    public void m_6807_(BlockState state, Level level, BlockPos pos,
                            BlockState oldState, boolean moving) {
        if (state.m_61143_(HALF) == DoubleBlockHalf.LOWER) {
            // Only a LOWER placement writes the partner, so the upper half's own m_6807_ call does
            // nothing and cannot recurse. The upper copy keeps FACING, OPEN, POWERED and HINGE
            // from the lower state.
            level.m_7731_(pos.m_7494_(), state.m_61124_(HALF, DoubleBlockHalf.UPPER), 3);
        }
    }

    // ─── Breaking ─────────────────────────────────────────────────────────

    @Override
    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {
        // Breaking the upper half drops the lower half's loot
        if (!level.f_46443_ && !player.m_7500_() && state.m_61143_(HALF) == DoubleBlockHalf.UPPER) {
            // The upper half has no block entity, so drops are computed from the lower state, the
            // lower block entity and the player's main-hand item.
            BlockPos lowerPos = pos.m_7495_();
            BlockState lowerState = level.m_8055_(lowerPos);
            // The lower position must still hold this block as a LOWER half; otherwise nothing
            // extra drops.
            if (lowerState.m_60713_(this) && lowerState.m_61143_(HALF) == DoubleBlockHalf.LOWER) {
                Block.m_49881_(lowerState, level, lowerPos, level.m_7702_(lowerPos), player, player.m_21205_());
            }
        }
        super.m_5707_(level, pos, state, player);
    }

    /** Removes the other half when one half is removed. */
    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos,
                         BlockState newState, boolean moving) {
        // Skipped while moving, and when the new state is the same block, as when only OPEN or
        // POWERED changes. Without this second check, toggling the door would delete its partner.
        if (!moving && !state.m_60713_(newState.m_60734_())) {
            BlockPos other = state.m_61143_(HALF) == DoubleBlockHalf.LOWER ? pos.m_7494_() : pos.m_7495_();
            // The partner is removed only if it is still this block, so an unrelated block above
            // or below is never touched.
            if (level.m_8055_(other).m_60713_(this)) {
                level.m_7471_(other, false);
            }
        }
        super.m_6810_(state, level, pos, newState, moving);
    }

    // ─── Neighbour Update (redstone) ──────────────────────────────────────

    @Override
    public void m_6861_(BlockState state, Level level, BlockPos pos,
                                Block block, BlockPos fromPos, boolean moving) {
        // Signal is checked at this half and at its partner, so powering either block drives the
        // whole door.
        boolean powered = level.m_276867_(pos)
                || level.m_276867_(state.m_61143_(HALF) == DoubleBlockHalf.LOWER
                        ? pos.m_7494_() : pos.m_7495_());
        // Work happens only when power changes, so repeated neighbour updates with the same signal
        // do not toggle the door again.
        if (powered != state.m_61143_(POWERED)) {
            BlockPos lower = state.m_61143_(HALF) == DoubleBlockHalf.LOWER ? pos : pos.m_7495_();
            BlockState lowerState = level.m_8055_(lower);
            BlockState upperState = level.m_8055_(lower.m_7494_());

            if (lowerState.m_60713_(this)) {
                // POWERED is written with flag 2 on both halves, while toggle writes OPEN with
                // flag 10.
                level.m_7731_(lower, lowerState.m_61124_(POWERED, powered), 2);
            }
            if (upperState.m_60713_(this)) {
                level.m_7731_(lower.m_7494_(), upperState.m_61124_(POWERED, powered), 2);
            }

            // A closed door that gains power has OPEN false against powered true, so it opens;
            // losing power closes it. If a player closed a powered door and power is then lost,
            // OPEN false equals powered false, so nothing happens. toggle gets the lower state
            // read fresh after the POWERED write.
            if (state.m_61143_(OPEN) != powered) {
                toggle(level.m_8055_(lower), level, lower);
            }
        }
    }

    // ─── Collision / Shape ────────────────────────────────────────────────

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        // The outline shape depends on OPEN, FACING and HINGE; the collision shape below reuses
        // it.
        Direction facing = state.m_61143_(FACING);
        boolean open = state.m_61143_(OPEN);
        boolean isRight = state.m_61143_(HINGE) == DoorHingeSide.RIGHT;

        if (!open) {
            return switch (facing) {
                case NORTH -> CLOSED_N;
                case SOUTH -> CLOSED_S;
                case EAST  -> CLOSED_E;
                default    -> CLOSED_W;
            };
        }
        return switch (facing) {
            case NORTH -> isRight ? OPEN_N_R : OPEN_N_L;
            case SOUTH -> isRight ? OPEN_S_R : OPEN_S_L;
            case EAST  -> isRight ? OPEN_E_R : OPEN_E_L;
            default    -> isRight ? OPEN_W_R : OPEN_W_L;
        };
    }

    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        // An open door has an empty collision shape while its outline still shows the panel; a
        // closed door collides with its outline.
        return state.m_61143_(OPEN) ? Shapes.m_83040_()
                                    : m_5940_(state, level, pos, ctx);
    }

    @Override
    public boolean m_7357_(BlockState state, BlockGetter level, BlockPos pos, PathComputationType type) {
        // Pathfinding treats the door as passable only when open, for every computation type.
        return state.m_61143_(OPEN);
    }

    @Override
    public RenderShape m_7514_(BlockState state) { return RenderShape.MODEL; }

    @Override
    public float m_5880_(BlockState state, Player player, net.minecraft.world.level.BlockGetter level, net.minecraft.core.BlockPos pos) {
        // Break progress uses the same handler call with 60 as the ship core.
        return ShipHullWrenchHandler.destroyProgress(player, 60);
    }

    // ─── BlockEntity (LOWER only) ─────────────────────────────────────────

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        // Only the LOWER half gets a block entity; the UPPER half returns null.
        return state.m_61143_(HALF) == DoubleBlockHalf.LOWER
                ? new ShipDoorBlockEntity(pos, state) : null;
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(
            Level level, BlockState state, BlockEntityType<T> type) {
        // The UPPER half never ticks, which matches it having no block entity.
        if (state.m_61143_(HALF) != DoubleBlockHalf.LOWER) return null;
        return m_152132_(type,
                EltaViaBlockEntities.SHIP_DOOR.get(),
                (lvl, pos, st, be) -> ShipDoorBlockEntity.tick(lvl, pos, st, (ShipDoorBlockEntity) be));
    }

    // ─── Interaction ─────────────────────────────────────────────────────

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos,
                                 Player player, InteractionHand hand, BlockHitResult hit) {
        if (!level.f_46443_) {
            // Either half can be clicked; toggle works out the lower position from HALF.
            toggle(state, level, pos);
        }
        return InteractionResult.m_19078_(level.f_46443_);
    }

    /** Opens or closes both halves of the door and plays a sound. */
    public static void toggle(BlockState state, Level level, BlockPos pos) {
        // The new value flips the OPEN of the state passed in, so both halves end up with the same
        // value even if they had drifted apart.
        boolean newOpen = !state.m_61143_(OPEN);
        BlockPos lower = state.m_61143_(HALF) == DoubleBlockHalf.LOWER ? pos : pos.m_7495_();
        BlockPos upper = lower.m_7494_();
        BlockState lowerState = level.m_8055_(lower);
        BlockState upperState = level.m_8055_(upper);

        // Each half is written only if that position still holds the same block as state, so a
        // missing half is skipped rather than recreated.
        if (lowerState.m_60713_(state.m_60734_())) {
            level.m_7731_(lower, lowerState.m_61124_(OPEN, newOpen), 10);
        }
        if (upperState.m_60713_(state.m_60734_())) {
            level.m_7731_(upper, upperState.m_61124_(OPEN, newOpen), 10);
        }

        // The null player argument is passed to m_5594_ as the sound's player, and the sound plays
        // at the position passed in, not always at the lower half.
        level.m_5594_(null, pos, newOpen ? SoundEvents.f_12627_
                                        : SoundEvents.f_12626_,
                SoundSource.BLOCKS, 1.0F, 1.0F);
    }

    /**
     * Scoring: a door on the counterCW side adds 2 and a solid block there subtracts 1; a door on
     * the clockW side subtracts 2 and a solid block there adds 1. For example, a solid block only
     * on the counterCW side gives -1, so LEFT; a door only on that side gives +2, so RIGHT.
     */
    private DoorHingeSide getHinge(BlockPlaceContext ctx) {
        Direction facing = ctx.m_8125_();
        Direction counterCW = facing.m_122428_();
        Direction clockW = facing.m_122427_();
        BlockPos pos = ctx.m_8083_();
        Level level = ctx.m_43725_();
        BlockState leftSide = level.m_8055_(pos.m_121945_(counterCW));
        BlockState rightSide = level.m_8055_(pos.m_121945_(clockW));
        int score = 0;
        if (leftSide.m_60734_() instanceof ShipDoorBlock) score += 2;
        else if (leftSide.m_60838_(level, pos.m_121945_(counterCW))) score--;
        if (rightSide.m_60734_() instanceof ShipDoorBlock) score -= 2;
        else if (rightSide.m_60838_(level, pos.m_121945_(clockW))) score++;
        if (score < 0) return DoorHingeSide.LEFT;
        if (score > 0) return DoorHingeSide.RIGHT;
        // A score of zero falls back to the look angle relative to the facing. For yaw 10 and
        // facingYaw 0, relYaw is 10, giving LEFT; for yaw -10, relYaw is 350, giving RIGHT.
        float yaw = ctx.m_7074_();
        float facingYaw = facing.m_122435_();
        float relYaw = ((yaw - facingYaw) + 360.0F) % 360.0F;
        return relYaw >= 180.0F ? DoorHingeSide.RIGHT : DoorHingeSide.LEFT;
    }
}
