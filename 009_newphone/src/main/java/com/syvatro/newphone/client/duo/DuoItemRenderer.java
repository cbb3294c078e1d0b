package com.syvatro.newphone.client.duo;

import com.syvatro.newphone.client.device.PhoneDeviceSession;
import com.syvatro.newphone.client.zphone.PhoneYouTubeState;
import com.syvatro.newphone.client.zphone.ZPhoneHeldModelState;
import com.syvatro.newphone.client.zphone.gui.AbstractZPhoneScreen;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/**
 * Draws the Duo item as the shared folding mesh.
 */
public final class DuoItemRenderer extends BlockEntityWithoutLevelRenderer {
    DuoItemRenderer() {
        super(Minecraft.m_91087_().m_167982_(), Minecraft.m_91087_().m_167973_());
    }

    @Override
    public void m_108829_(ItemStack stack, ItemDisplayContext context, PoseStack pose, MultiBufferSource buffers,
                          int light, int overlay) {
        Minecraft mc = Minecraft.m_91087_();
        // The device can only render open in the contexts tested here. Every other context renders
        // it closed (open = 0).
        boolean worldContext = context.m_269069_() || context == ItemDisplayContext.THIRD_PERSON_LEFT_HAND
                || context == ItemDisplayContext.THIRD_PERSON_RIGHT_HAND;
        boolean modelOnly = PhoneYouTubeState.isModelMode();
        // The held device is only unfolded while its screen is on; in model mode it stays fully open,
        // otherwise it follows the unfold animation while a phone screen is open.
        float open = worldContext && PhoneDeviceSession.isDuo()
                && ZPhoneHeldModelState.isScreenOnFor(mc.f_91074_, stack)
                ? (modelOnly ? 1f : (mc.f_91080_ instanceof AbstractZPhoneScreen ? DuoAnimation.unfold() : 0f)) : 0f;
        pose.m_85836_();
        // Center the mesh in the item's unit space and scale design pixels down to it.
        pose.m_85837_(.5, .5, .5);
        pose.m_85841_(.0011f, -.0011f, .0011f);
        // Shift toward the remaining half as the device closes.
        pose.m_252880_(158f * (1f - open), 0, 0);
        DuoMesh.render(pose, buffers, light, overlay, open);
        pose.m_85849_();
    }
}
