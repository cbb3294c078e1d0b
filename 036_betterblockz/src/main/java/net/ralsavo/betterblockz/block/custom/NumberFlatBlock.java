/*
 * A thin, non-colliding panel that shows a digit from 0 to 9 and can sit on a floor, a ceiling or
 * any of four walls. Placement takes FACING from the context's face. For floor and ceiling only,
 * it also sets HORIZONTAL_FACING to the opposite of the player's horizontal direction. The outline
 * shape follows FACING. Using the block steps NUMBER up, or down when sneaking, wrapping between 9
 * and 0.
 */
package net.ralsavo.betterblockz.block.custom;

import java.util.Arrays;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.NotNull;

public class NumberFlatBlock extends Block {

    // facing: DirectionProperty com 6 valores válidos
    public static final DirectionProperty FACING = DirectionProperty.m_61543_(
            "facing",                                                    // nome da property
            Arrays.asList(                                               // lista de valores
                    Direction.UP,
                    Direction.DOWN,
                    Direction.NORTH,
                    Direction.SOUTH,
                    Direction.WEST,
                    Direction.EAST
            )
    );

    // horizontal_facing só usa direções horizontais
    public static final DirectionProperty HORIZONTAL_FACING = DirectionProperty.m_61546_(
            "horizontal_facing",
            Direction.Plane.HORIZONTAL
    );

    // Número 0-9
    public static final IntegerProperty NUMBER = IntegerProperty.m_61631_("number", 0, 9);

    // VoxelShapes para cada direção (1/16 de espessura)
    private static final VoxelShape FLOOR = m_49796_(0, 0, 0, 16, 1, 16);
    /**
     * Units are sixteenths of a block, and each panel lies against the side opposite its FACING
     * value: UP maps to the y 0–1 floor slab, DOWN to the y 15–16 slab, NORTH to the z 15–16 slab.
     */
    private static final VoxelShape CEILING = m_49796_(0, 15, 0, 16, 16, 16);
    private static final VoxelShape WALL_NORTH = m_49796_(0, 0, 15, 16, 16, 16);
    private static final VoxelShape WALL_SOUTH = m_49796_(0, 0, 0, 16, 16, 1);
    private static final VoxelShape WALL_WEST = m_49796_(15, 0, 0, 16, 16, 16);
    private static final VoxelShape WALL_EAST = m_49796_(0, 0, 0, 1, 16, 16);

    public NumberFlatBlock(BlockBehaviour.Properties props) {
        super(props);
        // This default state is what m_49966_ returns during placement: FACING UP,
        // HORIZONTAL_FACING NORTH and NUMBER 0. So a newly placed block always shows 0.
        this.m_49959_(
                this.f_49792_.m_61090_()
                        .m_61124_(FACING, Direction.UP)
                        .m_61124_(HORIZONTAL_FACING, Direction.NORTH)
                        .m_61124_(NUMBER, 0)
        );
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // All three properties must be registered here, because the constructor and placement set
        // each of them on states.
        builder.m_61104_(FACING, HORIZONTAL_FACING, NUMBER);
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        Direction face = context.m_43719_();
        // horizontal_facing é a direção OPOSTA à direção horizontal do player
        Direction horizontal = context.m_8125_().m_122424_();

        // Wall faces (NORTH, SOUTH, WEST, EAST) skip the branch below, so they keep
        // HORIZONTAL_FACING at its NORTH default wherever the player looks.
        BlockState state = this.m_49966_().m_61124_(FACING, face);

        // Para chão e teto, horizontal_facing é definido pela direção do player
        if (face == Direction.UP || face == Direction.DOWN) {
            state = state.m_61124_(HORIZONTAL_FACING, horizontal);
        }

        return state;
    }

    @Override
    public @NotNull VoxelShape m_5940_(BlockState state, BlockGetter world, BlockPos pos, CollisionContext context) {
        // FACING holds only the six listed directions, so this switch covers every value without a
        // default branch.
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
    public float m_7749_(BlockState state, BlockGetter world, BlockPos pos) {
        return 1.0f;
    }

    @Override
    public boolean m_7923_(BlockState state) {
        return false;
    }

    @Override
    public @NotNull VoxelShape m_5939_(BlockState state, BlockGetter world, BlockPos pos, CollisionContext context) {
        return Shapes.m_83040_(); // Sem colisão
    }

    @Override
    public @NotNull InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // NUMBER changes only when level.f_46443_ is false, and the returned result is derived
        // from that same flag.
        if (!level.f_46443_) {
            int current = state.m_61143_(NUMBER);
            int next;

            // The value wraps in both directions: sneaking from 0 gives 9, and a plain use from 9
            // gives 0. Otherwise it moves by one, so 4 becomes 3 when sneaking or 5 otherwise.
            if (player.m_6144_()) {
                // Sneak: diminuir
                next = (current == 0) ? 9 : current - 1;
            } else {
                // Normal: aumentar
                next = (current == 9) ? 0 : current + 1;
            }

            // Only NUMBER is replaced; FACING and HORIZONTAL_FACING carry over from the current
            // state.
            level.m_7731_(pos, state.m_61124_(NUMBER, next), 2);
        }

        return InteractionResult.m_19078_(level.f_46443_);
    }
}
