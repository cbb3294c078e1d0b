/*
 * The coach's controller block, one block per StagecoachWood, with a facing in its state and a
 * StagecoachBlockEntity that draws the model. On the server, placing it first raises the
 * footprint's part blocks through StagecoachStructure and then tells StagecoachService, passing
 * the placer only if it is a server player. Using it forwards to StagecoachService.onUse. When it
 * gives way to a different block, it unregisters the coach by the id stored in its block entity
 * and then takes the parts down.
 */
package net.milelor.stagecoach.block;

import net.milelor.stagecoach.StagecoachWood;
import net.milelor.stagecoach.footprint.StagecoachShapes;
import net.milelor.stagecoach.travel.StagecoachService;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * The coach's controller block (cell 0 of the footprint), one per wood. It holds the block entity
 * that links it to the network; placing it raises the part blocks, removing it takes them down.
 */
public class StagecoachBlock extends BaseEntityBlock {
    /**
     * Shared with StagecoachPartBlock, which reads the same property. The shape lookup and
     * StagecoachStructure use it to turn the footprint, so every cell of one coach must carry the
     * same value.
     */
    public static final DirectionProperty FACING = BlockStateProperties.f_61374_;

    /**
     * Fixed when the block is built. Unlike the part blocks, the controller's state holds no wood.
     */
    private final StagecoachWood wood;

    public StagecoachBlock(StagecoachWood wood, BlockBehaviour.Properties props) {
        super(props);
        this.wood = wood;
        // The default state faces north, the unturned layout of the footprint.
        m_49959_(f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH));
    }

    public StagecoachWood wood() {
        return wood;
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // Facing is the only property, so the wood never enters the controller's states.
        builder.m_61104_(FACING);
    }

    /** The coach faces the way the placer looks, as the placement preview shows it. */
    @Override
    public BlockState m_5573_(BlockPlaceContext ctx) {
        return m_49966_().m_61124_(FACING, ctx.m_8125_());
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // The controller is always footprint cell 0. Each part passes its own PART number here, so
        // the coach's collision is split cell by cell across all its blocks.
        return StagecoachShapes.shape(state.m_61143_(FACING), 0);
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        // Draws no static block model; the block entity renders the coach.
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new StagecoachBlockEntity(pos, state);
    }

    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.m_6402_(level, pos, state, placer, stack);
        // All structure and network work happens on the server only, so the client never places
        // parts on its own.
        if (level instanceof ServerLevel server) {
            // The parts are raised before StagecoachService hears of the coach.
            StagecoachStructure.placeParts(level, pos, state);
            StagecoachService.onPlaced(server, pos, state, placer instanceof ServerPlayer player ? player : null);
        }
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand,
                                     BlockHitResult hit) {
        if (level instanceof ServerLevel server && player instanceof ServerPlayer sp) {
            StagecoachService.onUse(server, pos, sp);
        }
        return InteractionResult.m_19078_(level.f_46443_);
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        // Only when the controller really goes: a new state of the same block keeps the coach.
        if (!state.m_60713_(newState.m_60734_()) && level instanceof ServerLevel server) {
            // The block entity is read before super.m_6810_ runs below. If it is missing or of
            // another type, the service is not told, but the parts still come down.
            if (level.m_7702_(pos) instanceof StagecoachBlockEntity be) {
                StagecoachService.onControllerRemoved(server, be.getCoachId());
            }
            // Uses the old state, whose facing says where the parts stand.
            StagecoachStructure.removeParts(level, pos, state);
        }
        // Runs in every case, after the coach's own cleanup.
        super.m_6810_(state, level, pos, newState, isMoving);
    }
}
