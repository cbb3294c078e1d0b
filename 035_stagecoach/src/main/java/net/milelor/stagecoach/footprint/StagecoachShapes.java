package net.milelor.stagecoach.footprint;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Per-cell collision shapes for the coach part blocks, in world coordinates,
 * rotated to the coach's horizontal facing (see {@link Footprint}).
 */
public final class StagecoachShapes {
    private StagecoachShapes() {}

    /** Precomputed unions of per-voxel boxes, indexed [rotationTurns][cellIndex]. */
    private static final VoxelShape[][] SHAPES = new VoxelShape[4][Footprint.CELL_COUNT];

    static {
        for (int turns = 0; turns < 4; turns++) {
            for (int i = 0; i < Footprint.CELL_COUNT; i++) {
                VoxelShape shape = Shapes.m_83040_();
                for (int[] b : Footprint.boxes(i, turns)) {
                    shape = Shapes.m_83110_(shape, Block.m_49796_(b[0], b[1], b[2], b[3], b[4], b[5]));
                }
                SHAPES[turns][i] = shape.m_83296_();
            }
        }
    }

    /**
     * index must lie in [0, Footprint.CELL_COUNT), or the array lookup throws.
     */
    public static VoxelShape shape(Direction facing, int index) {
        return SHAPES[turns(facing)][index];
    }

    /** Number of clockwise quarter turns from north; any non-horizontal facing counts as north. */
    public static int turns(Direction facing) {
        // For example, WEST gives 3 turns, so its shapes and offsets are the north ones turned
        // clockwise three times.
        return switch (facing) {
            case EAST -> 1;
            case SOUTH -> 2;
            case WEST -> 3;
            default -> 0;
        };
    }

    /** World position of {@code index} given the controller at {@code controller}. */
    public static BlockPos cellPos(BlockPos controller, Direction facing, int index) {
        int[] o = Footprint.offset(index, turns(facing));
        return controller.m_7918_(o[0], o[1], o[2]);
    }

    /** Controller position given any cell's position, by subtracting that cell's offset. */
    public static BlockPos controllerPos(BlockPos partPos, Direction facing, int index) {
        int[] o = Footprint.offset(index, turns(facing));
        return partPos.m_7918_(-o[0], -o[1], -o[2]);
    }
}
