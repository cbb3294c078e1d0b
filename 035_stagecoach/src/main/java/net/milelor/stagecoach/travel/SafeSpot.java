package net.milelor.stagecoach.travel;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.milelor.stagecoach.block.StagecoachBlock;
import net.milelor.stagecoach.block.StagecoachPartBlock;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/**
 * Finds a safe place to put a player down near a coach.
 */
public final class SafeSpot {
    private SafeSpot() {
    }

    /** How far out to look horizontally. */
    private static final int RADIUS = 5;

    /**
     * How far in front of the coach the search is centred.
     */
    private static final int FRONT = 4;

    /**
     * Candidates ({@code dx, dy, dz, horizontalDistanceSquared, verticalRank}) ordered by horizontal distance,
     * then by the rank of {@code dy} in {@code 0, 1, -1, 2, -2, 3, -3}.
     */
    private static final int[][] OFFSETS;

    static {
        // 11 by 11 columns times 7 heights gives 847 candidates, built once.
        List<int[]> list = new ArrayList<>();
        int[] dys = {0, 1, -1, 2, -2, 3, -3};
        for (int dx = -RADIUS; dx <= RADIUS; dx++) {
            for (int dz = -RADIUS; dz <= RADIUS; dz++) {
                for (int i = 0; i < dys.length; i++) {
                    list.add(new int[]{dx, dys[i], dz, dx * dx + dz * dz, i});
                }
            }
        }
        // List.sort is stable, so ties in distance and height rank keep their build order: dx
        // ascending, then dz ascending.
        list.sort(Comparator.comparingInt((int[] o) -> o[3]).thenComparingInt(o -> o[4]));
        OFFSETS = list.toArray(new int[0][]);
    }

    /** A spot found by {@link #around} the point {@link #FRONT} blocks out from the coach as it faces. */
    public static Vec3 near(ServerLevel world, BlockPos coach, Direction facing) {
        // With FRONT 4 and RADIUS 5, the search can reach back past the coach, so coach blocks are
        // rejected as floor and as open space.
        return around(world, coach.m_5484_(facing, FRONT));
    }

    /**
     * The first standable spot in {@link #OFFSETS} order around {@code centre}, else the top of the column.
     */
    public static Vec3 around(ServerLevel world, BlockPos centre) {
        for (int[] o : OFFSETS) {
            BlockPos feet = centre.m_7918_(o[0], o[1], o[2]);
            double floorTop = standHeight(world, feet);
            if (!Double.isNaN(floorTop))
                return new Vec3(feet.m_123341_() + 0.5, floorTop, feet.m_123343_() + 0.5);
        }
        // nowhere open to stand nearby
        BlockPos top = world.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, centre);
        return Vec3.m_82539_(top);
    }

    /** The floor's top if a player can stand with their feet at {@code feet}, else NaN. The floor has to
     *  have a sturdy top face.  */
    private static double standHeight(ServerLevel world, BlockPos feet) {
        // Both the feet block and the head block must pass this check.
        if (world.m_151570_(feet) || world.m_151570_(feet.m_7494_())) return Double.NaN;
        BlockPos floorPos = feet.m_7495_();
        BlockState floor = world.m_8055_(floorPos);
        // The floor must have a sturdy top face and must not be part of a coach or the one
        // excluded block.
        if (isCoach(floor) || floor.m_60713_(Blocks.f_50450_) || !floor.m_60783_(world, floorPos, Direction.UP))
            return Double.NaN;
        if (!isOpen(world, feet) || !isOpen(world, feet.m_7494_())) return Double.NaN;
        // top of the floor's collision shape
        double y = floorPos.m_123342_() + floor.m_60812_(world, floorPos).m_83297_(Direction.Axis.Y);
        // the player's bounding box must fit there
        net.minecraft.world.phys.AABB box = EntityType.f_20532_.m_20680_()
                .m_20384_(feet.m_123341_() + 0.5, y, feet.m_123343_() + 0.5);
        // Rejects the spot when the player's box would collide at that height.
        return world.m_45772_(box) ? y : Double.NaN;
    }

    private static boolean isOpen(ServerLevel world, BlockPos pos) {
        BlockState s = world.m_8055_(pos);
        // Open means no collision shape, no fluid, not in the excluded tag and not one of the four
        // excluded blocks.
        return !isCoach(s)
                && s.m_60812_(world, pos).m_83281_()
                && s.m_60819_().m_76178_()
                && !s.m_204336_(BlockTags.f_13076_)
                && !s.m_60713_(Blocks.f_152499_) && !s.m_60713_(Blocks.f_50685_)
                && !s.m_60713_(Blocks.f_50070_) && !s.m_60713_(Blocks.f_50128_);
    }

    private static boolean isCoach(BlockState s) {
        return s.m_60734_() instanceof StagecoachBlock || s.m_60734_() instanceof StagecoachPartBlock;
    }
}
