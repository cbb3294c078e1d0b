/*
 * Gives a six-way plate block whose FACING, set from the placement context, selects one of six
 * thin boxes for m_5940_. Each box lies against the side of the block space opposite the facing
 * direction: UP gives the floor plate and NORTH the plate at the high-z side.
 */
package net.ralsavo.betterblockz.block.custom;

import java.util.Arrays;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Thin light plate covering one whole side of the block space; FACING picks the side and m_5940_
 * picks the matching box.
 */
public class WallOrFloorLightBlock extends Block {
    /**
     * All six directions are allowed, so every value reaches a case of the switch in m_5940_. The
     * stored value is the placement direction, not the side the plate sits on.
     */
    public static final DirectionProperty FACING = DirectionProperty.m_61543_("facing", Arrays.asList(Direction.UP, Direction.DOWN, Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST));

    // Bounding boxes for different orientations - 1 pixel thick plate
    private static final VoxelShape FLOOR = Block.m_49796_(0, 0, 0, 16, 1, 16);
    /**
     * Coordinates run from 0 to 16 across the block space. Each wall box is 1 thick on the axis of
     * its direction and sits at the end opposite it; for example, WEST (toward low x) gives x 15
     * to 16.
     */
    private static final VoxelShape CEILING = Block.m_49796_(0, 15, 0, 16, 16, 16);
    private static final VoxelShape WALL_NORTH = Block.m_49796_(0, 0, 15, 16, 16, 16);
    private static final VoxelShape WALL_SOUTH = Block.m_49796_(0, 0, 0, 16, 16, 1);
    private static final VoxelShape WALL_WEST = Block.m_49796_(15, 0, 0, 16, 16, 16);
    private static final VoxelShape WALL_EAST = Block.m_49796_(0, 0, 0, 1, 16, 16);

    public WallOrFloorLightBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // States made without a placement context, such as the default one, start as the floor
        // plate.
        this.m_49959_(this.f_49792_.m_61090_().m_61124_(FACING, Direction.UP));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(new Property[] {FACING});
    }

    @Override
    public float m_7749_(BlockState state, BlockGetter level, BlockPos pos) {
        return 1.0F; // No shadow effect
    }

    @Override
    public boolean m_7923_(BlockState state) {
        return false;
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // The switch has no default branch because FACING holds only these six values. A new
        // direction added to FACING would need its own case here.
        return switch (state.m_61143_(FACING)) {
            case UP -> FLOOR;
            case DOWN -> CEILING;
            case NORTH -> WALL_NORTH;
            case SOUTH -> WALL_SOUTH;
            case WEST -> WALL_WEST;
            case EAST -> WALL_EAST;
        };
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // The state comes from m_49966_, so FACING is the only property set from the placement.
        // With the switch above, an UP placement shows FLOOR, and an EAST placement shows
        // WALL_EAST at x 0 to 1.
        return this.m_49966_().m_61124_(FACING, context.m_43719_());
    }
}
