package net.milelor.stagecoach.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.milelor.stagecoach.block.StagecoachBlockEntity;
import net.milelor.stagecoach.footprint.Footprint;
import net.milelor.stagecoach.footprint.StagecoachShapes;
import net.minecraft.core.Direction;

import software.bernie.geckolib.renderer.GeoBlockRenderer;

/**
 * GeckoLib {@link GeoBlockRenderer} for the Stagecoach.
 */
public class StagecoachRenderer extends GeoBlockRenderer<StagecoachBlockEntity> {
    public StagecoachRenderer() {
        super(new StagecoachModel());
    }

    /** Turns the model to the block's facing ({@link StagecoachShapes#turns}). */
    @Override
    protected void rotateBlock(Direction facing, PoseStack poseStack) {
        // The same StagecoachShapes.turns count lays out the footprint cells, so the model lines
        // up with the placed parts.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(Footprint.renderYawDegrees(StagecoachShapes.turns(facing))));
        // Small vertical offset for the model.
        poseStack.m_252880_(0.0F, 0.07124894F, 0.0F);
    }

    @Override
    public boolean m_5932_(StagecoachBlockEntity blockEntity) {
        return true;
    }
}
