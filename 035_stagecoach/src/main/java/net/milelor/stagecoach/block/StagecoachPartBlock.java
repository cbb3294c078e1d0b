package net.milelor.stagecoach.block;

import net.milelor.stagecoach.StagecoachWood;
import net.milelor.stagecoach.footprint.Footprint;
import net.milelor.stagecoach.footprint.StagecoachShapes;
import net.milelor.stagecoach.travel.StagecoachService;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * One cell of a coach's footprint other than the controller. The state says which cell, which way
 * the coach faces and its wood, so the controller can be found from any part. The coach model is
 * drawn by the controller, so parts draw nothing; using or breaking a part acts on the whole coach.
 */
public class StagecoachPartBlock extends Block {
    public static final DirectionProperty FACING = BlockStateProperties.f_61374_;
    public static final IntegerProperty PART = IntegerProperty.m_61631_("part", 1, Footprint.CELL_COUNT - 1);
    public static final EnumProperty<StagecoachWood> WOOD = EnumProperty.m_61587_("wood", StagecoachWood.class);

    public StagecoachPartBlock(BlockBehaviour.Properties props) {
        super(props);
        m_49959_(f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH).m_61124_(PART, 1)
                .m_61124_(WOOD, StagecoachWood.OAK));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FACING, PART, WOOD);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return StagecoachShapes.shape(state.m_61143_(FACING), state.m_61143_(PART));
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.INVISIBLE;
    }

    /** Using any part uses the coach. */
    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand,
                                     BlockHitResult hit) {
        if (!StagecoachStructure.hasController(level, pos, state)) return InteractionResult.PASS;
        if (level instanceof ServerLevel server && player instanceof ServerPlayer sp) {
            StagecoachService.onUse(server, StagecoachStructure.controllerPos(pos, state), sp);
        }
        return InteractionResult.m_19078_(level.f_46443_);
    }

    /** A creative player breaking a part takes the coach down without a drop, as the part itself has none. */
    @Override
    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {
        if (!level.f_46443_ && player.m_7500_() && StagecoachStructure.hasController(level, pos, state)) {
            level.m_46961_(StagecoachStructure.controllerPos(pos, state), false);
        }
        super.m_5707_(level, pos, state, player);
    }

    /** A part that goes takes its controller with it (which drops the coach and removes the other parts). */
    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        if (!newState.m_60713_(this) && !level.f_46443_ && StagecoachStructure.hasController(level, pos, state)) {
            level.m_46961_(StagecoachStructure.controllerPos(pos, state), true);
        }
        super.m_6810_(state, level, pos, newState, isMoving);
    }
}
