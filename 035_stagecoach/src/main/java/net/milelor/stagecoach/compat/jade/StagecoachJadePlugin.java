package net.milelor.stagecoach.compat.jade;

import net.milelor.stagecoach.block.StagecoachBlock;
import net.milelor.stagecoach.block.StagecoachBlockEntity;
import net.milelor.stagecoach.block.StagecoachPartBlock;
import net.milelor.stagecoach.block.StagecoachStructure;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.IWailaCommonRegistration;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.WailaPlugin;

/**
 * Jade integration. Adds the coach tooltip to the controller block.
 *
 * <p>Part blocks of a coach have no tooltip of their own; the ray-trace callback redirects
 * hits on them to the controller block and its block entity.
 */
@WailaPlugin
public class StagecoachJadePlugin implements IWailaPlugin {

    @Override
    public void register(IWailaCommonRegistration registration) {
        // Server data is keyed on the block entity class, while the tooltip is keyed on the
        // controller block class. The redirect below lets part hits reach both.
        registration.registerBlockDataProvider(CoachProvider.INSTANCE, StagecoachBlockEntity.class);
    }

    @Override
    public void registerClient(IWailaClientRegistration registration) {
        registration.registerBlockComponent(CoachProvider.INSTANCE, StagecoachBlock.class);
        // redirect part-block hits to the controller so parts show the coach info
        registration.addRayTraceCallback((hit, accessor, original) -> {
            // Only part blocks are redirected. Every other accessor is returned unchanged.
            if (accessor instanceof BlockAccessor block
                    && block.getBlockState().m_60734_() instanceof StagecoachPartBlock) {
                Level world = block.getLevel();
                BlockPos pos = block.getPosition();
                BlockState part = block.getBlockState();
                // A part with no controller, as in a broken structure, keeps its original accessor
                // and gets no coach tooltip.
                if (StagecoachStructure.hasController(world, pos, part)) {
                    BlockPos controller = StagecoachStructure.controllerPos(pos, part);
                    // Keeps the original player and level but swaps in the controller's state and
                    // block entity. The hit keeps its location and side, but its block position
                    // becomes the controller.
                    return registration.blockAccessor()
                            .from(block)
                            .blockState(world.m_8055_(controller))
                            .blockEntity(world.m_7702_(controller))
                            .hit(new BlockHitResult(block.getHitResult().m_82450_(),
                                    block.getSide(), controller, false))
                            .build();
                }
            }
            return accessor;
        });
    }
}
