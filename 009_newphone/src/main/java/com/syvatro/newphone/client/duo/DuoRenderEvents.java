/*
 * Forge client handler for first-person hand rendering. It cancels the hand pass while a Duo
 * device has a phone screen open. When an iPhone Duo phone is held, it applies the item
 * extension's transform, draws the player's arm, and, when the video state is in model mode with a
 * texture, draws the video as two quads over the screen halves. One outer pushed pose wraps all of
 * this; an inner push keeps the arm's offsets away from the video quads.
 */
package com.syvatro.newphone.client.duo;

import com.syvatro.newphone.PhoneInventoryUtil;
import com.syvatro.newphone.client.device.PhoneDeviceSession;
import com.syvatro.newphone.client.zphone.PhoneYouTubeState;
import com.syvatro.newphone.client.zphone.gui.AbstractZPhoneScreen;
import com.syvatro.newphone.phone.device.PhoneDeviceType;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "newphone", value = Dist.CLIENT)
public final class DuoRenderEvents {
    private DuoRenderEvents() {}

    @SubscribeEvent
    public static void hand(RenderHandEvent event) {
        Minecraft mc = Minecraft.m_91087_();
        if (PhoneDeviceSession.isDuo() && mc.f_91080_ instanceof AbstractZPhoneScreen) {
            // Cancelling stops the normal hand and item render, leaving the open screen
            // unobstructed.
            event.setCanceled(true);
            return;
        }
        // The check returns before the pose is pushed, so no pop is left unmatched.
        if (mc.f_91074_ == null || PhoneInventoryUtil.deviceType(event.getItemStack())
                != PhoneDeviceType.IPHONE_DUO || !PhoneInventoryUtil.isPhone(event.getItemStack())) return;

        // The main hand uses the player's main arm; the off hand uses the opposite arm.
        HumanoidArm arm = event.getHand() == InteractionHand.MAIN_HAND
                ? mc.f_91074_.m_5737_() : mc.f_91074_.m_5737_().m_20828_();
        PoseStack pose = event.getPoseStack();
        pose.m_85836_();
        boolean transform = DuoItemExtensions.INSTANCE.applyForgeHandTransform(
                pose, mc.f_91074_, arm, event.getItemStack(), event.getPartialTick(),
                event.getEquipProgress(), event.getSwingProgress());
        if (transform && mc.m_91290_().m_114382_(mc.f_91074_) instanceof PlayerRenderer renderer) {
            pose.m_85836_();
            // The arm offset and tilt are mirrored by side, so the left arm is a reflection of the
            // right.
            pose.m_85837_(arm == HumanoidArm.RIGHT ? .44D : -.44D, -.3D, .09D);
            pose.m_252781_(Axis.f_252403_.m_252977_(arm == HumanoidArm.RIGHT ? -10.0F : 10.0F));
            pose.m_252781_(Axis.f_252529_.m_252977_(180.0F));
            if (arm == HumanoidArm.RIGHT) renderer.m_117770_(
                    pose, event.getMultiBufferSource(), event.getPackedLight(), mc.f_91074_);
            else renderer.m_117813_(
                    pose, event.getMultiBufferSource(), event.getPackedLight(), mc.f_91074_);
            pose.m_85849_();
        }
        if (transform && PhoneYouTubeState.isModelMode() && PhoneYouTubeState.textureId() != 0) {
            // The scale shrinks model units and flips y. The quads below reuse the geometry's
            // screen coordinates, x -310..-10 and 10..310.
            pose.m_85841_(.0011F, -.0011F, .0011F);
            VertexConsumer consumer = event.getMultiBufferSource().m_6299_(PhoneYouTubeState.renderType());
            float half = 174.375F;
            // One video quad per screen half, each sampling its half of the texture.
            for (int side = 0; side < 2; side++) {
                float x0 = side == 0 ? -310F : 10F;
                float x1 = x0 + 300F;
                // u maps x from -310..310 onto 0..1. The left quad covers u 0 to about 0.484 and
                // the right about 0.516 to 1, so the 20-unit gap between the screens skips the
                // matching strip of video.
                float u0 = (x0 + 310F) / 620F;
                float u1 = (x1 + 310F) / 620F;
                PoseStack.Pose p = pose.m_85850_();
                vertex(consumer, p, x0, -half, u0, 0F);
                vertex(consumer, p, x1, -half, u1, 0F);
                vertex(consumer, p, x1, half, u1, 1F);
                vertex(consumer, p, x0, half, u0, 1F);
            }
        }
        pose.m_85849_();
    }

    private static void vertex(VertexConsumer c, PoseStack.Pose p, float x, float y,
                                float u, float v) {
        // z 9.3 sits just in front of the screen's face at z 9. Light is the full-bright packed
        // value and the normal faces +z, so scene lighting does not dim the video.
        c.m_252986_(p.m_252922_(), x, y, 9.3F)
                .m_6122_(255, 255, 255, 255)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(15728880)
                .m_252939_(p.m_252943_(), 0F, 0F, 1F)
                .m_5752_();
    }
}
