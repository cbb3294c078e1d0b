/*
 * Registers item model properties for the phone and the two responder tablets during client setup,
 * so item models can switch on the float each property returns. Each registration is queued with
 * enqueueWork instead of running directly in the event handler. Boolean states map to 1.0 or 0.0,
 * while the animation and case-style values pass their float through unchanged.
 */
package com.syvatro.newphone.client.zphone;

import com.syvatro.newphone.NewPhone;
import com.syvatro.newphone.PhoneCaseStyle;
import com.syvatro.newphone.client.tablet.TabletHeldModelState;

import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

/**
 * Listens on the mod bus, where FMLClientSetupEvent is posted, and only on the physical client.
 */
@Mod.EventBusSubscriber(modid = "newphone", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ClientSetup {
    private ClientSetup() {
    }

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        event.enqueueWork(() -> ItemProperties.register(
                NewPhone.Z_PHONE.get(),
                new ResourceLocation("newphone", "screen_on"),
                (stack, level, entity, seed) -> ZPhoneHeldModelState.isScreenOnFor(entity, stack) ? 1.0F : 0.0F
        ));
        event.enqueueWork(() -> ItemProperties.register(
                NewPhone.Z_PHONE.get(),
                new ResourceLocation("newphone", "screen_anim"),
                (stack, level, entity, seed) -> ZPhoneHeldModelState.screenAnimationFor(entity, stack)
        ));
        event.enqueueWork(() -> ItemProperties.register(
                NewPhone.Z_PHONE.get(),
                new ResourceLocation("newphone", "call_pose"),
                (stack, level, entity, seed) -> ZPhoneHeldModelState.isCallPoseFor(entity, stack) ? 1.0F : 0.0F
        ));
        event.enqueueWork(() -> ItemProperties.register(
                NewPhone.Z_PHONE.get(),
                new ResourceLocation("newphone", "case_style"),
                (stack, level, entity, seed) -> PhoneCaseStyle.fromStack(stack).modelValue()
        ));
        // Both tablet items get the same property name and the same function, so one model
        // predicate on tablet_screen_anim serves either tablet.
        event.enqueueWork(() -> ItemProperties.register(
                NewPhone.POLICE_TABLET.get(),
                new ResourceLocation("newphone", "tablet_screen_anim"),
                (stack, level, entity, seed) -> TabletHeldModelState.screenAnimationFor(entity, stack)
        ));
        event.enqueueWork(() -> ItemProperties.register(
                NewPhone.EMS_TABLET.get(),
                new ResourceLocation("newphone", "tablet_screen_anim"),
                (stack, level, entity, seed) -> TabletHeldModelState.screenAnimationFor(entity, stack)
        ));
    }
}
