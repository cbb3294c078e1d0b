/*
 * Draws the video texture onto the screen of a phone model held in first person, on each hand
 * render event. It acts only in PhoneYouTubeState's model mode with a non-zero texture id, only
 * for ZPhoneItem stacks not of type IPHONE_DUO, and only while a player and level exist. It
 * rebuilds the hand's motion, applies the item model's first-person display transform, shifts into
 * model corner space and adds one quad at the selected model's screen surface. All of this happens
 * inside a push/pop, so the event's pose stack is left as it was.
 */
package com.syvatro.newphone.client.zphone;

import com.syvatro.newphone.PhoneInventoryUtil;
import com.syvatro.newphone.ZPhoneItem;
import com.syvatro.newphone.client.phone.model.ClientPhoneModels;
import com.syvatro.newphone.phone.device.PhoneDeviceType;
import com.syvatro.newphone.phone.model.PhoneModelDefinition;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.ForgeHooksClient;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "newphone", value = Dist.CLIENT)
public final class PhoneYouTubeModelRenderer {
    private PhoneYouTubeModelRenderer() {
    }

    @SubscribeEvent
    public static void renderHeldScreen(final RenderHandEvent event) {
        if (!PhoneYouTubeState.isModelMode() || PhoneYouTubeState.textureId() == 0) {
            return;
        }

        final ItemStack stack = event.getItemStack();
        if (!(stack.m_41720_() instanceof ZPhoneItem)) {
            return;
        }
        if (PhoneInventoryUtil.deviceType(stack) == PhoneDeviceType.IPHONE_DUO) {
            return;
        }

        final Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null || minecraft.f_91073_ == null) {
            return;
        }

        final boolean mainHand = event.getHand() == InteractionHand.MAIN_HAND;
        // The off hand uses the arm opposite the player's main arm, so for a left-handed player
        // the main hand is drawn on the left.
        final HumanoidArm arm = mainHand ? minecraft.f_91074_.m_5737_()
                : minecraft.f_91074_.m_5737_().m_20828_();
        final boolean rightHand = arm == HumanoidArm.RIGHT;
        final boolean leftHand = !rightHand;
        final int side = rightHand ? 1 : -1;
        final ItemDisplayContext context = rightHand
                ? ItemDisplayContext.FIRST_PERSON_RIGHT_HAND
                : ItemDisplayContext.FIRST_PERSON_LEFT_HAND;

        final PoseStack poseStack = event.getPoseStack();
        poseStack.m_85836_();
        applyVanillaHandMotion(poseStack, side, event.getSwingProgress(), event.getEquipProgress());
        final ItemRenderer itemRenderer = minecraft.m_91291_();
        // The resolved model is needed only for its display transform; no item geometry is drawn
        // here.
        final int seed = minecraft.f_91074_.m_19879_() + context.ordinal();
        BakedModel model = itemRenderer.m_174264_(stack, minecraft.f_91073_, minecraft.f_91074_, seed);
        // Applies the item's first-person display transform to the pose stack.
        model = ForgeHooksClient.handleCameraTransforms(poseStack, model, context, leftHand);
        // Moves from the block-centred transform origin into the model's 0..1 corner space, where
        // the surface's pixel values divided by 16 apply.
        poseStack.m_252880_(-0.5F, -0.5F, -0.5F);

        final PhoneModelDefinition.ScreenSurface surface = ClientPhoneModels
                .selected(minecraft.f_91074_, stack).screen();
        drawBrowserQuad(event, poseStack, surface, leftHand);
        poseStack.m_85849_();
    }

    private static void applyVanillaHandMotion(
            final PoseStack poseStack, final int side, final float swing, final float equip) {
        // With swing 0, every sine term is 0 and the two opposite 45-degree rotations about the
        // same axis cancel, leaving only the offset (0.56 * side, -0.52 - 0.6 * equip, -0.72). At
        // equip 1, the y offset is -1.12.
        final float swingRoot = Mth.m_14116_(swing);
        final float swingX = -0.4F * Mth.m_14031_(swingRoot * (float) Math.PI);
        final float swingY = 0.2F * Mth.m_14031_(swingRoot * (float) Math.PI * 2F);
        final float swingZ = -0.2F * Mth.m_14031_(swing * (float) Math.PI);
        poseStack.m_252880_(side * swingX, swingY, swingZ);
        poseStack.m_252880_(side * 0.56F, -0.52F + equip * -0.6F, -0.72F);

        final float attackCurve = Mth.m_14031_(swing * swing * (float) Math.PI);
        final float attackRoot = Mth.m_14031_(swingRoot * (float) Math.PI);
        poseStack.m_252781_(Axis.f_252436_.m_252977_(side * (45.0F + attackCurve * -20.0F)));
        poseStack.m_252781_(Axis.f_252403_.m_252977_(side * attackRoot * -20.0F));
        poseStack.m_252781_(Axis.f_252529_.m_252977_(attackRoot * -80.0F));
        poseStack.m_252781_(Axis.f_252436_.m_252977_(side * -45.0F));
    }

    // Draws the video texture just in front of the model's screen surface.
    private static void drawBrowserQuad(final RenderHandEvent event, final PoseStack poseStack,
            final PhoneModelDefinition.ScreenSurface surface, final boolean leftHand) {
        // Surface values are in model pixels, and dividing by 16 gives the block units of the
        // shifted pose.
        final float left = surface.left() / 16.0F;
        final float right = surface.right() / 16.0F;
        final float bottom = surface.bottom() / 16.0F;
        final float top = surface.top() / 16.0F;
        // The depth offset is 0.0012 blocks, about a fiftieth of a pixel.
        final float depth = surface.depth() / 16.0F - 0.0012F;
        final PoseStack.Pose pose = poseStack.m_85850_();
        final VertexConsumer consumer = event.getMultiBufferSource()
                .m_6299_(PhoneYouTubeState.renderType());

        // The right hand maps texture u along model y and v along reversed x, a quarter turn. The
        // left hand uses (1 - u, 1 - v), turning the image by 180 degrees relative to the right
        // hand.
        if (!leftHand) {
            vertex(consumer, pose, left, bottom, depth, 0, 1);
            vertex(consumer, pose, right, bottom, depth, 0, 0);
            vertex(consumer, pose, right, top, depth, 1, 0);
            vertex(consumer, pose, left, top, depth, 1, 1);
        } else {
            vertex(consumer, pose, left, bottom, depth, 1, 0);
            vertex(consumer, pose, right, bottom, depth, 1, 1);
            vertex(consumer, pose, right, top, depth, 0, 1);
            vertex(consumer, pose, left, top, depth, 0, 0);
        }
    }

    private static void vertex(final VertexConsumer consumer, final PoseStack.Pose pose,
            final float x, final float y, final float z, final float u, final float v) {
        // Each vertex is opaque white so the texture shows unchanged, with no overlay, a fixed
        // packed light value instead of the event's light, and a normal of (0, 0, -1) carried
        // through the pose's normal matrix.
        consumer.m_252986_(pose.m_252922_(), x, y, z).m_6122_(255, 255, 255, 255).m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(15728880)
                .m_252939_(pose.m_252943_(), 0.0F, 0.0F, -1.0F).m_5752_();
    }
}
