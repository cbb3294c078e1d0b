package net.milelor.stagecoach.block;

import java.util.List;

import net.milelor.stagecoach.Stagecoach;
import net.milelor.stagecoach.StagecoachRegistry;
import net.milelor.stagecoach.compat.ClaimCompat;
import net.milelor.stagecoach.footprint.Footprint;
import net.milelor.stagecoach.footprint.StagecoachShapes;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;

/**
 * Placement checks and the part blocks that fill the stagecoach footprint around its controller.
 */
public final class StagecoachStructure {
    private StagecoachStructure() {}

    /**
     * Why a placement was refused. Each value maps to exactly one message key in
     * Refusal.message().
     */
    public enum Reason {
        BUILD_LIMIT,
        BLOCKED,
        ENTITY,
        PROTECTED
    }

    /** @param what the obstructing block or entity, or an empty component when there is nothing to name. */
    public record Refusal(Reason reason, BlockPos pos, Component what) {

        /**
         * Only BLOCKED and ENTITY put the obstruction into the text. For the other reasons the
         * empty what is never shown.
         */
        public Component message() {
            return switch (reason) {
                case BUILD_LIMIT -> Stagecoach.text("place.build_limit");
                case BLOCKED -> Stagecoach.text("place.blocked", what);
                case ENTITY -> Stagecoach.text("place.entity", what);
                case PROTECTED -> Stagecoach.text("place.protected");
            };
        }
    }

    /**
     * Whole-or-nothing placement. Fills {@code blocked} (length {@link Footprint#CELL_COUNT}) with
     * the individually obstructed cells if a per-cell mask is wanted — the ghost preview does.
     *
     * @return the first obstruction, or {@code null} if the box fits.
     */
    public static @Nullable Refusal check(BlockPlaceContext ctx, BlockState controller, boolean @Nullable [] blocked) {
        Level world = ctx.m_43725_();
        BlockPos origin = ctx.m_8083_();
        Direction facing = controller.m_61143_(StagecoachBlock.FACING);
        @Nullable Player player = ctx.m_43723_();
        Refusal first = null;

        for (int i = 0; i < Footprint.CELL_COUNT; i++) {
            BlockPos pos = StagecoachShapes.cellPos(origin, facing, i);
            Refusal refusal = checkCell(ctx, world, player, pos, i);
            // With a mask, every cell is checked so the preview can mark each obstruction. Without
            // one, the loop stops at the first refusal.
            if (blocked != null) {
                blocked[i] = refusal != null;
            }
            // The returned refusal is always the lowest-index failing cell, whether or not a mask
            // is filled.
            if (refusal != null && first == null) {
                first = refusal;
                if (blocked == null) {
                    return first;
                }
            }
        }
        return first;
    }

    private static @Nullable Refusal checkCell(BlockPlaceContext ctx, Level world, @Nullable Player player,
            BlockPos pos, int index) {
        // Cell 0 is where the controller itself goes, and whether it can go there is left to the
        // caller's placement context. For cell 0 only entities are checked here.
        if (index != 0) {
            // Checks run in this order, and the first failure becomes the cell's reason. A cell
            // above the build limit is therefore never reported as blocked or protected.
            if (!world.m_46739_(pos)) {
                return new Refusal(Reason.BUILD_LIMIT, pos, Component.m_237119_());
            }

            BlockState there = world.m_8055_(pos);
            if (!there.m_60629_(BlockPlaceContext.m_43644_(ctx, pos, Direction.UP))) {
                // A cell already taken by another coach's controller or part is named generically
                // instead of by its block.
                boolean coach = there.m_60734_() instanceof StagecoachBlock || there.m_60734_() instanceof StagecoachPartBlock;
                return new Refusal(Reason.BLOCKED, pos, coach ? Stagecoach.text("place.another") : there.m_60734_().m_49954_());
            }
            // With no player, neither protection check runs.
            if (player != null && !world.m_7966_(player, pos)) {
                return new Refusal(Reason.PROTECTED, pos, Component.m_237119_());
            }
            // Claim mods are asked separately from vanilla protection.
            if (player instanceof ServerPlayer sp
                    && ClaimCompat.prevents(sp, pos)) {
                return new Refusal(Reason.PROTECTED, pos, Component.m_237119_());
            }
        }

        // Only live entities that block building count as being in the way.
        List<Entity> inTheWay = world.m_6249_(null, new AABB(pos),
                e -> !e.m_213877_() && e.f_19850_);
        if (!inTheWay.isEmpty()) {
            // Only the first entity found is named in the message.
            return new Refusal(Reason.ENTITY, pos, inTheWay.get(0).m_5446_());
        }
        return null;
    }

    /** Places the part blocks around a controller that is already placed. */
    public static void placeParts(Level world, BlockPos controllerPos, BlockState controller) {
        Direction facing = controller.m_61143_(StagecoachBlock.FACING);
        // Index 0 is the controller, which the caller has already placed, so parts start at 1.
        for (int i = 1; i < Footprint.CELL_COUNT; i++) {
            world.m_7731_(StagecoachShapes.cellPos(controllerPos, facing, i), partState(controller, i), 3);
        }
    }

    /**
     * Removes only cells that still carry our own part state.
     */
    public static void removeParts(LevelAccessor world, BlockPos controllerPos, BlockState controller) {
        Direction facing = controller.m_61143_(StagecoachBlock.FACING);
        for (int i = 1; i < Footprint.CELL_COUNT; i++) {
            BlockPos pos = StagecoachShapes.cellPos(controllerPos, facing, i);
            BlockState state = world.m_8055_(pos);
            // Index, facing and wood must all match this controller. A part left by a neighbouring
            // coach, or a block placed since, is left alone.
            if (state.m_60713_(StagecoachRegistry.PART)
                    && state.m_61143_(StagecoachPartBlock.PART) == i
                    && state.m_61143_(StagecoachPartBlock.FACING) == facing
                    && state.m_61143_(StagecoachPartBlock.WOOD) == ((StagecoachBlock) controller.m_60734_()).wood()) {
                world.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
            }
        }
    }

    /** The controller position a part cell belongs to. */
    public static BlockPos controllerPos(BlockPos partPos, BlockState part) {
        return StagecoachShapes.controllerPos(partPos,
                part.m_61143_(StagecoachPartBlock.FACING), part.m_61143_(StagecoachPartBlock.PART));
    }

    /** {@code true} while the part's controller is in place with the same wood and facing. */
    public static boolean hasController(Level world, BlockPos partPos, BlockState part) {
        // A controller replaced by a coach of another wood or facing does not count, so such a
        // part is treated as orphaned.
        BlockState controller = world.m_8055_(controllerPos(partPos, part));
        return controller.m_60734_() instanceof StagecoachBlock sb
                && sb.wood() == part.m_61143_(StagecoachPartBlock.WOOD)
                && controller.m_61143_(StagecoachBlock.FACING) == part.m_61143_(StagecoachPartBlock.FACING);
    }

    /**
     * Same precondition as removeParts: controller must be a StagecoachBlock state. removeParts
     * matches exactly the facing, wood and index set here.
     */
    public static BlockState partState(BlockState controller, int index) {
        return StagecoachRegistry.PART.m_49966_()
                .m_61124_(StagecoachPartBlock.FACING, controller.m_61143_(StagecoachBlock.FACING))
                .m_61124_(StagecoachPartBlock.WOOD, ((StagecoachBlock) controller.m_60734_()).wood())
                .m_61124_(StagecoachPartBlock.PART, index);
    }
}
