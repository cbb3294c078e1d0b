/*
 * Draws the coach item by rendering a single block entity through the client's block entity render
 * dispatcher, the same path a placed coach takes. The entity is built from the block's default
 * state at a fixed position and reused.
 */
package net.milelor.stagecoach.forge;

import com.mojang.blaze3d.vertex.PoseStack;

import net.milelor.stagecoach.block.StagecoachBlock;
import net.milelor.stagecoach.block.StagecoachBlockEntity;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/**
 * Renders the coach item by drawing a detached coach block entity through the
 * block entity render dispatcher.
 */
final class ForgeCoachItemRenderer extends BlockEntityWithoutLevelRenderer {
    private final StagecoachBlock block;
    private StagecoachBlockEntity dummy;

    ForgeCoachItemRenderer(StagecoachBlock block) {
        super(Minecraft.m_91087_().m_167982_(),
                Minecraft.m_91087_().m_167973_());
        this.block = block;
    }

    @Override
    public void m_108829_(ItemStack stack, ItemDisplayContext mode, PoseStack matrices,
                          MultiBufferSource vertexConsumers, int light, int overlay) {
        // The dummy is created on the first render rather than in the constructor, then shared by
        // every later stack. The stack and display context are ignored, so every view draws the
        // same coach. Nothing here adds it to a level.
        if (dummy == null) {
            dummy = new StagecoachBlockEntity(BlockPos.f_121853_, block.m_49966_());
        }
        Minecraft.m_91087_().m_167982_().m_112272_(dummy, matrices, vertexConsumers,
                light, overlay);
    }
}
