/*
 * Draws the whale through GeckoLib with SpaceWhaleModel, scaled eightfold on every axis, with a
 * shadow radius of 5.
 */
package com.torlerel.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class SpaceWhaleRenderer extends GeoEntityRenderer<SpaceWhaleEntity> {

    private static final float SCALE = 8.0f;

    public SpaceWhaleRenderer(EntityRendererProvider.Context context) {
        super(context, new SpaceWhaleModel());
        this.f_114477_ = 5.0f; // shadow radius
    }

    @Override
    public void m_7392_(SpaceWhaleEntity entity, float entityYaw, float partialTick,
                        PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        poseStack.m_85836_();
        // The SCALE transform sits between m_85836_ and m_85849_, so it affects only the parent's
        // draw call inside that pair.
        poseStack.m_85841_(SCALE, SCALE, SCALE);
        super.m_7392_(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
        poseStack.m_85849_();
    }
}
