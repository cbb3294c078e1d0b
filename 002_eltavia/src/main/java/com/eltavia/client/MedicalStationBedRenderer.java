/*
 * Draws the medical station bed using vanilla bed head and foot model geometry, with this mod's
 * texture. Inside a level it reads the bed part and facing from the block state and draws just
 * that block's half in place. With no level it draws both halves facing south, with the foot
 * shifted one block. renderPiece wraps each half's transform in its own push and pop, so the
 * caller's pose is left unchanged.
 */
package com.eltavia.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.eltavia.blockentity.MedicalStationBedBlockEntity;

import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * {@link BlockEntityRenderer} for {@link MedicalStationBedBlockEntity}.
 *
 * <ol>
 *   <li>Uses the vanilla bed head / foot model layers for the geometry
 *       — we just supply our custom texture.</li>
 *   <li>Applies a bed-style pose transform:
 *       Y+0.5625, X+90°, shift to centre, Z+180°+facing, shift back.</li>
 * </ol>
 */
@OnlyIn(Dist.CLIENT)
public class MedicalStationBedRenderer implements BlockEntityRenderer<MedicalStationBedBlockEntity> {

    /**
     * One texture serves both halves; only the geometry differs between head and foot.
     */
    private static final ResourceLocation TEXTURE = new ResourceLocation("eltavia", "textures/entity/bed/medical_station_bed.png");

    // Vanilla bed model layers
    private final ModelPart headRoot;
    private final ModelPart footRoot;

    public MedicalStationBedRenderer(BlockEntityRendererProvider.Context ctx) {
        // Both roots are built once per renderer, and in the level-less case both are drawn.
        this.headRoot = ctx.m_173582_(ModelLayers.f_171267_);
        this.footRoot = ctx.m_173582_(ModelLayers.f_171266_);
    }

    @Override
    public void m_6922_(MedicalStationBedBlockEntity entity, float partialTick,
                       PoseStack poseStack, MultiBufferSource buffer,
                       int packedLight, int packedOverlay) {
        Level level = entity.m_58904_();
        if (level != null) {
            BlockState state = entity.m_58900_();
            BedPart part    = state.m_61143_(BedBlock.f_49440_);
            Direction facing = state.m_61143_(BedBlock.f_54117_);

            // Any part other than HEAD gets the foot geometry; isFoot stays false because each
            // block draws its own half at its own position.
            ModelPart model = (part == BedPart.HEAD) ? headRoot : footRoot;
            renderPiece(poseStack, buffer, model, facing, packedLight, packedOverlay, false);
        } else {
            // With no level there is no block state to read, so a fixed south facing is used and
            // both halves are drawn together.
            Direction dummyFacing = Direction.SOUTH;
            renderPiece(poseStack, buffer, headRoot, dummyFacing, packedLight, packedOverlay, false);
            // isFoot true shifts this half by −1 on Z before any rotation, placing it beside the
            // head.
            renderPiece(poseStack, buffer, footRoot, dummyFacing, packedLight, packedOverlay, true);
        }
    }

    /**
     * Renders one half of the bed.
     *
     * <p>Transform:
     * <pre>
     *   translate(0, 0.5625, isFoot ? -1 : 0)
     *   rotateX(90)
     *   translate(0.5, 0.5, 0.5)
     *   rotateZ(180 + facing.toYRot())
     *   translate(-0.5, -0.5, -0.5)
     * </pre>
     */
    private void renderPiece(PoseStack poseStack, MultiBufferSource buffer, ModelPart part,
                             Direction facing, int packedLight, int packedOverlay, boolean isFoot) {
        poseStack.m_85836_();

        // Lifts the model by 0.5625, that is 9/16 of a block; the foot's −1 Z shift is applied
        // here, before rotation, so it is not turned by the facing.
        poseStack.m_85837_(0.0, (double)0.5625F, isFoot ? -1.0 : 0.0);
        // The 90° turn about X comes before the facing spin.
        poseStack.m_252781_(Axis.f_252529_.m_252977_(90.0F));
        // Moving to the block centre, spinning, then moving back makes the spin happen about the
        // block's middle rather than its corner. With toYRot, SOUTH gives 180°, WEST 270°, and
        // NORTH 360°.
        poseStack.m_85837_(0.5, 0.5, 0.5);
        poseStack.m_252781_(Axis.f_252403_.m_252977_(180.0F + facing.m_122435_()));
        poseStack.m_85837_(-0.5, -0.5, -0.5);

        VertexConsumer consumer = buffer.m_6299_(RenderType.m_110446_(TEXTURE));
        part.m_104301_(poseStack, consumer, packedLight, packedOverlay);

        // Popping here means the second call in the level-less case starts from the original pose,
        // not the head's transform.
        poseStack.m_85849_();
    }
}
