/*
 * Forge client item hooks for the Duo item: they supply the custom item renderer, borrow the arm
 * pose from the shared phone extensions, and move the device in the first-person hand.
 */
package com.syvatro.newphone.client.duo;

import com.syvatro.newphone.client.settings.PhoneSettingsStore;
import com.syvatro.newphone.client.zphone.ZPhoneClientItemExtensions;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

public final class DuoItemExtensions implements IClientItemExtensions {
    public static final DuoItemExtensions INSTANCE = new DuoItemExtensions();
    private DuoItemRenderer renderer;

    private DuoItemExtensions() {
    }

    @Override
    public BlockEntityWithoutLevelRenderer getCustomRenderer() {
        // Created lazily on first request and then reused; its constructor reads from the
        // Minecraft client instance.
        if (renderer == null) {
            renderer = new DuoItemRenderer();
        }
        return renderer;
    }

    @Override
    public HumanoidModel.ArmPose getArmPose(LivingEntity entity, InteractionHand hand, ItemStack stack) {
        return ZPhoneClientItemExtensions.INSTANCE.getArmPose(entity, hand, stack);
    }

    /** Holds the device lower in first person, with a slight idle sway. */
    @Override
    public boolean applyForgeHandTransform(PoseStack pose, LocalPlayer player, HumanoidArm arm, ItemStack stack,
                                           float partial, float equip, float swing) {
        // Keep the vanilla transform while the player is using an item.
        if (player.m_6117_()) {
            return false;
        }
        int side = arm == HumanoidArm.RIGHT ? 1 : -1;
        // Idle sway, only with animations on: a sine of the tick counter plus partial tick,
        // amplitude 0.003, with a period of about 2π / 0.075 ≈ 84 ticks.
        float idle = PhoneSettingsStore.animationsEnabled()
                ? (float) Math.sin((player.f_19797_ + partial) * 0.075f) * .003f : 0;
        // side mirrors the offset and yaw for the left arm; each unit of equip progress lowers the
        // device by 0.4.
        pose.m_252880_(side * .46f, -.18f - equip * .4f + idle, -1.02f);
        pose.m_252781_(Axis.f_252436_.m_252977_(side * -12));
        pose.m_252781_(Axis.f_252529_.m_252977_(-8));
        // Returning true tells Forge the custom transform replaces the default one.
        return true;
    }
}
