/*
 * Defines a thin bar that stores the face it was placed against in a six-way FACING property and
 * picks its outline from it. Placement copies the clicked face into FACING, and the shape lookup
 * maps each facing to one of six precomputed boxes that hug the matching side of the block space.
 * The bar is 14 pixels long and 8 wide, and on the floor and ceiling it runs along the x axis.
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

public class FlatBarLightBlock extends Block {
    public static final DirectionProperty FACING = DirectionProperty.m_61543_("facing", Arrays.asList(Direction.UP, Direction.DOWN, Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST));
    
    // Bounding boxes for different orientations - 1 pixel thick relative to the wall
    private static final VoxelShape FLOOR = Block.m_49796_(1, 0, 4, 15, 1, 12);
    /**
     * Coordinates are in sixteenths of a block. CEILING is FLOOR moved to y 15..16, so it touches
     * the block above.
     */
    private static final VoxelShape CEILING = Block.m_49796_(1, 15, 4, 15, 16, 12);
    private static final VoxelShape WALL_NORTH = Block.m_49796_(1, 4, 15, 15, 12, 16);
    private static final VoxelShape WALL_SOUTH = Block.m_49796_(1, 4, 0, 15, 12, 1);
    /**
     * On the west and east walls the one-pixel thickness lies on x, so the 1..15 length moves to
     * z.
     */
    private static final VoxelShape WALL_WEST = Block.m_49796_(15, 4, 1, 16, 12, 15);
    private static final VoxelShape WALL_EAST = Block.m_49796_(0, 4, 1, 1, 12, 15);

    public FlatBarLightBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // UP is the default, so any state made without placement uses the FLOOR box.
        this.m_49959_(this.f_49792_.m_61090_().m_61124_(FACING, Direction.UP));
    }

    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(new Property[] {FACING});
    }

    public float m_7749_(BlockState state, BlockGetter level, BlockPos pos) {
        return 1.0F; // No shadow effect
    }

    public boolean m_7923_(BlockState state) {
        return false;
    }

    public VoxelShape m_5940_(BlockState state, BlockGetter world, BlockPos pos, CollisionContext context) {
        Direction facing = state.m_61143_(FACING);

        return switch (facing) {
            case UP -> FLOOR;
            case DOWN -> CEILING;
            case NORTH -> WALL_NORTH;
            case SOUTH -> WALL_SOUTH;
            case WEST -> WALL_WEST;
            case EAST -> WALL_EAST;
            // Throws only for a facing outside the six cases above, which FACING cannot hold.
            default -> throw new IncompatibleClassChangeError();
        };
    }
    
    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // The clicked face is the side of the neighbour that was clicked. Clicking a block's north
        // face gives NORTH, and WALL_NORTH sits at z 15..16, against that neighbour to the south.
        Direction clickedFace = context.m_43719_();
        return this.m_49966_().m_61124_(FACING, clickedFace);
    }
}
