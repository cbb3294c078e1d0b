/*
 * Draws the stagecoach model for the placement preview, colouring every vertex with whatever tint
 * was last set. PlacementPreview writes tint before each draw, choosing FITS or BLOCKED; both
 * share an alpha of 0.45, and the render type comes from the texture alone.
 */
package net.milelor.stagecoach.client;

import net.milelor.stagecoach.block.StagecoachBlockEntity;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.core.object.Color;

/**
 * Tints the ghost green/red according to whether the current placement fits.
 */
final class GhostRenderer extends StagecoachRenderer {
    static final Color FITS = Color.ofRGBA(0.45f, 1f, 0.50f, 0.45f);
    static final Color BLOCKED = Color.ofRGBA(1f, 0.30f, 0.25f, 0.45f);

    /**
     * Mutable and shared between draws, so its value is whatever the last caller chose; it starts
     * as FITS.
     */
    Color tint = FITS;

    @Override
    public RenderType getRenderType(StagecoachBlockEntity animatable, ResourceLocation texture,
            @Nullable MultiBufferSource bufferSource, float partialTick) {
        return RenderType.m_110473_(texture);
    }

    @Override
    public Color getRenderColor(StagecoachBlockEntity animatable, float partialTick, int packedLight) {
        return tint;
    }
}
