/*
 * Defines a thin bar turned 90 degrees from the flat bar. It stores the face it was placed against
 * in FACING and maps each facing to a box 8 pixels wide and 14 long. On the floor and ceiling the
 * long side runs along z, and on the walls it runs vertically from y 1 to 15. Placement copies the
 * clicked face into FACING, and the shape lookup returns the box against that side.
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

import org.jetbrains.annotations.NotNull;

public class FlatBarLightVerticalBlock extends Block {
    public static final DirectionProperty FACING = DirectionProperty.m_61543_("facing", Arrays.asList(Direction.UP, Direction.DOWN, Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST));
    
    // Bounding boxes for different orientations - vertical bar, 1 pixel thick
    private static final VoxelShape FLOOR = Block.m_49796_(4, 0, 1, 12, 1, 15);
    /**
     * Each box is in sixteenths. FLOOR and CEILING differ only in their one-pixel slab, 0..1
     * against 15..16.
     */
    private static final VoxelShape CEILING = Block.m_49796_(4, 15, 1, 12, 16, 15);
    private static final VoxelShape WALL_NORTH = Block.m_49796_(4, 1, 15, 12, 15, 16);
    private static final VoxelShape WALL_SOUTH = Block.m_49796_(4, 1, 0, 12, 15, 1);
    /**
     * For the west and east walls the thickness is on x, so the 4..12 width moves to z.
     */
    private static final VoxelShape WALL_WEST = Block.m_49796_(15, 1, 4, 16, 15, 12);
    private static final VoxelShape WALL_EAST = Block.m_49796_(0, 1, 4, 1, 15, 12);

    public FlatBarLightVerticalBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // UP is the default, so any state created without placement context uses FLOOR.
        this.m_49959_(this.f_49792_.m_61090_().m_61124_(FACING, Direction.UP));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(new Property[] {FACING});
    }

    @Override
    public float m_7749_(@NotNull BlockState state, @NotNull BlockGetter world, @NotNull BlockPos pos) {
        return 1.0F; // No shadow effect
    }

    @Override
    public boolean m_7923_(@NotNull BlockState state) {
        return false;
    }

    @Override
    public VoxelShape m_5940_(BlockState state, @NotNull BlockGetter world, @NotNull BlockPos pos, @NotNull CollisionContext context) {
        Direction facing = state.m_61143_(FACING);

        return switch (facing) {
            case UP -> FLOOR;
            case DOWN -> CEILING;
            case NORTH -> WALL_NORTH;
            case SOUTH -> WALL_SOUTH;
            case WEST -> WALL_WEST;
            case EAST -> WALL_EAST;
            // Throws only for a facing outside the six listed, which FACING cannot hold.
            default -> throw new IncompatibleClassChangeError();
        };
    }
    
    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // Clicking the top of a block gives UP and the FLOOR box resting on it. Clicking an east
        // face gives EAST and WALL_EAST at x 0..1, against the clicked block to the west.
        Direction clickedFace = context.m_43719_();
        return this.m_49966_().m_61124_(FACING, clickedFace);
    }
}
