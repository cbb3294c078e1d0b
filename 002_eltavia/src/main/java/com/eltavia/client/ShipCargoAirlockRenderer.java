/*
 * Draws a sliding cargo airlock as two door models that move apart as the door opens. The slide
 * amount is interpolated between the block entity's last and current slide ticks, then scaled
 * down. The block's own model is turned to the facing and moved +slide along its local X. A
 * matching "_flipped" model is found by registry path and drawn from that same pose, moved back by
 * twice the slide and a fixed 1.5. All of these transforms share one push and pop.
 */
package com.eltavia.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.eltavia.blockentity.ShipCargoAirlockBlockEntity;

import earth.terrarium.adastra.common.blocks.SlidingDoorBlock;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * {@link BlockEntityRenderer} for {@link ShipCargoAirlockBlockEntity}.
 *
 * <p>Renders the door twice: once with the block model, shifted by the slide
 * amount, and once with the matching {@code _flipped} model, shifted the
 * opposite way.
 */
@OnlyIn(Dist.CLIENT)
public class ShipCargoAirlockRenderer implements BlockEntityRenderer<ShipCargoAirlockBlockEntity> {

    public ShipCargoAirlockRenderer(BlockEntityRendererProvider.Context ctx) {}

    @Override
    public void m_6922_(ShipCargoAirlockBlockEntity entity, float partialTick,
                       PoseStack poseStack, MultiBufferSource bufferSource,
                       int packedLight, int packedOverlay) {

        // Dividing by 81 maps ticks to blocks: 81 ticks gives 1.0, and 40.5 gives 0.5.
        // Interpolating by partialTick smooths motion between ticks.
        float slide  = Mth.m_14179_(partialTick, entity.lastSlideTicks(), entity.slideTicks()) / 81.0F;
        BlockState state = entity.m_58900_();
        Direction facing = state.m_61143_(SlidingDoorBlock.FACING);

        Minecraft mc = Minecraft.m_91087_();
        BakedModel model = mc.m_91289_().m_110910_(state);

        // ── Main model ────────────────────────────────────────────────────
        poseStack.m_85836_();
        // Moving out, rotating by the facing's toYRot angle, and moving back turns the model about
        // the block's centre line; the +1 on Y is not undone.
        poseStack.m_252880_(0.5F, 1.0F, 0.5F);
        poseStack.m_252781_(Axis.f_252392_.m_252977_(facing.m_122435_()));
        poseStack.m_252880_(-0.5F, 0.0F, -0.5F);
        // Applied after the rotation, so slide moves the door sideways relative to its facing,
        // with a 1/16 push on local Z.
        poseStack.m_252880_(slide, 0.0F, 0.0625F);
        // Doors on the Z axis, facing north or south, get a further 0.6875 (11/16) push on local
        // Z.
        if (facing.m_122434_() == Direction.Axis.Z) {
            poseStack.m_252880_(0.0F, 0.0F, 0.6875F);
        }

            mc.m_91289_().m_110937_().m_111067_(
                poseStack.m_85850_(), bufferSource.m_6299_(Sheets.m_110790_()), state, model,
                1.0F, 1.0F, 1.0F, packedLight, packedOverlay);

        // ── Flipped model, moved from the main model's pose ───────────────
        poseStack.m_252880_(-slide - slide, 0.0F, 0.0F);
        // The flipped model is looked up by the block's registry path; "name" gives
        // "eltavia:block/name_flipped".
        String blockId = BuiltInRegistries.f_256975_.m_7981_(state.m_60734_()).m_135815_();
        // Only the registry path is kept, and the namespace is always "eltavia".
        ResourceLocation flippedLoc = new ResourceLocation("eltavia", "block/" + blockId + "_flipped");
        BakedModel flippedModel = mc.m_91304_().getModel(flippedLoc);

        // Together with the earlier −2×slide, the flipped model ends up at −slide−1.5 on local X;
        // for example, slide 0.5 places it at −2.0.
        poseStack.m_252880_(-1.5F, 0.0F, 0.0F);
        mc.m_91289_().m_110937_().m_111067_(
            poseStack.m_85850_(), bufferSource.m_6299_(Sheets.m_110790_()), state, flippedModel,
            1.0F, 1.0F, 1.0F, packedLight, packedOverlay);
        // This single pop matches the single push, restoring the caller's pose after both draws.
        poseStack.m_85849_();
    }
}
