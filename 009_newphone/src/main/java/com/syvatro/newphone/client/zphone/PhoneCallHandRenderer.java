/*
 * Replaces first-person rendering of a raised mPhone with a custom pose that blends from an idle
 * hold to a call pose. The blend factor p comes from PhoneCallAnimation, and below a tiny
 * threshold normal rendering is left alone. When it takes over, it cancels the event, partly
 * cancels view bobbing, draws the arm if the renderer is a PlayerRenderer, then draws the phone
 * item, each in its own nested pose.
 */
package com.syvatro.newphone.client.zphone;

import com.syvatro.newphone.PhoneInventoryUtil;
import com.syvatro.newphone.phone.animation.PhoneCallPlacement;
import com.syvatro.newphone.phone.device.PhoneDeviceType;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

@Mod.EventBusSubscriber(modid = "newphone", value = Dist.CLIENT)
public final class PhoneCallHandRenderer {
    private PhoneCallHandRenderer() {}

    /**
     * HIGH priority lets it cancel the event before normal-priority listeners run.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void hand(RenderHandEvent event) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null || !PhoneInventoryUtil.isPhone(event.getItemStack())
                || PhoneInventoryUtil.deviceType(event.getItemStack()) != PhoneDeviceType.MPHONE) return;
        float p = PhoneCallAnimation.progress(minecraft.f_91074_, event.getHand());
        // A p at or below 0.001 counts as lowered and the normal render runs; otherwise the event
        // is cancelled and everything is drawn here.
        if (p <= 0.001F) return;
        event.setCanceled(true);

        HumanoidArm arm = event.getHand() == InteractionHand.MAIN_HAND
                ? minecraft.f_91074_.m_5737_() : minecraft.f_91074_.m_5737_().m_20828_();
        // side mirrors every X offset and rotation for the left arm.
        int side = arm == HumanoidArm.RIGHT ? 1 : -1;
        PoseStack pose = event.getPoseStack();
        pose.m_85836_();
        float partial = event.getPartialTick();
        float walk = -(minecraft.f_91074_.f_19787_ + (minecraft.f_91074_.f_19787_ - minecraft.f_91074_.f_19867_) * partial);
        float bob = minecraft.f_91066_.m_231830_().m_231551_() ? Mth.m_14179_(partial, minecraft.f_91074_.f_36099_, minecraft.f_91074_.f_36100_) : 0F;
        float pitch = (minecraft.f_91074_.m_5686_(partial) - Mth.m_14179_(partial, minecraft.f_91074_.f_108588_, minecraft.f_91074_.f_108586_)) * .1F;
        float yaw = (minecraft.f_91074_.m_5675_(partial) - Mth.m_14179_(partial, minecraft.f_91074_.f_108587_, minecraft.f_91074_.f_108585_)) * .1F;
        // Counteracts the view bobbing in proportion to how far the phone is raised.
        Matrix4f viewBob = PhoneCallPlacement.viewMovement(walk, bob, pitch, yaw);
        // At p = 0 the blend is the identity and at p = 1 it is the full inverse of the bob
        // transform, so suppression grows as the phone rises.
        Matrix4f bobSuppression = PhoneCallPlacement.blend(new Matrix4f(), viewBob.invert(), p);
        pose.m_85850_().m_252922_().mul(bobSuppression);
        // Normals get the inverse transpose of the same matrix, so that lighting matches the
        // changed positions.
        pose.m_85850_().m_252943_().mul(new Matrix3f(bobSuppression).invert().transpose());
        // Example: for the right arm at p = 1 this translates by 0.63, 0.05 and -0.51.
        pose.m_252880_(side * (.56F + .07F * p), -.52F + .57F * p, -.72F + .21F * p);
        pose.m_252781_(Axis.f_252403_.m_252977_(-24F * p * side));
        // The arm is drawn only when the player's renderer is a PlayerRenderer, with one of two
        // arm methods picked by side.
        if (minecraft.m_91290_().m_114382_(minecraft.f_91074_) instanceof PlayerRenderer playerRenderer) {
            pose.m_85836_();
            pose.m_252880_(side * .33F, -.33F - .6F * p, -.67F + .42F * p);
            pose.m_252781_(Axis.f_252529_.m_252977_(12F * p));
            if (arm == HumanoidArm.RIGHT) playerRenderer.m_117770_(pose, event.getMultiBufferSource(), event.getPackedLight(), minecraft.f_91074_);
            else playerRenderer.m_117813_(pose, event.getMultiBufferSource(), event.getPackedLight(), minecraft.f_91074_);
            pose.m_85849_();
        }

        pose.m_85836_();
        float idleX = side == 1 ? .265625F : .625F;
        float idleY = side == 1 ? -.15625F : -.140625F;
        float idleZ = side == 1 ? -1.0F : -1.1875F;
        float callX = side == 1 ? -.004375F : -.025F;
        float callZ = side == 1 ? -.07F : .1655F;
        // Each coordinate blends linearly from its idle value to its call value. For the right arm
        // at p = 0.5, X is 0.265625 + (-0.004375 - 0.265625) * 0.5 = 0.130625, and Y is halfway
        // from -0.15625 to -0.31625, giving -0.23625.
        pose.m_252880_(side * (idleX + (callX - idleX) * p), idleY + (-.31625F - idleY) * p,
                idleZ + (callZ - idleZ) * p);
        // The angle runs from 148 (154 on the left) at p = 0 to 85 at p = 1, and is negated for
        // the left arm.
        pose.m_252781_(Axis.f_252436_.m_252977_(side * ((side == 1 ? 148F : 154F) * (1F - p) + 85F * p)));
        // The left arm gets two small extra rotations of 1 - p, which fade to zero as the phone is
        // fully raised.
        if (side == -1) {
            pose.m_252781_(Axis.f_252529_.m_252977_(1F - p));
            pose.m_252781_(Axis.f_252403_.m_252977_(-(1F - p)));
        }
        // Shrinks the phone from 1.1 at rest to 0.63 when fully raised.
        float scale = 1.1F - .47F * p;
        pose.m_85841_(scale, scale, scale);
        // The boolean argument is true for the left arm.
        minecraft.m_91291_().m_269491_(minecraft.f_91074_, event.getItemStack(), ItemDisplayContext.NONE, arm == HumanoidArm.LEFT,
                pose, event.getMultiBufferSource(), minecraft.f_91073_, event.getPackedLight(), OverlayTexture.f_118083_, minecraft.f_91074_.m_19879_());
        pose.m_85849_();
        pose.m_85849_();
    }
}
