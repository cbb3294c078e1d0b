/*
 * Computes a 0-to-1 screen intensity for tablet stacks held by the local player, eased once per
 * client tick. onClientTick runs at the end of each tick: it checks whether an open
 * ResponderTabletScreen's service matches a ResponderTabletItem in either held stack, then steps
 * screenAnimation toward 1 or 0. screenAnimationFor is the read side. It returns the shared value
 * only for the same entity, a held stack, and the service recorded in animatedService; every other
 * case gets 0. Both fields are static, so all matching held stacks share one animation.
 */
package com.syvatro.newphone.client.tablet;

import com.syvatro.newphone.ResponderTabletItem;
import com.syvatro.newphone.emergency.EmergencyService;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Holds the client-side screen animation for tablets carried in either hand.
 *
 * <p>Only the local player's held stacks of the service whose tablet screen is open
 * are animated. The screen intensity eases smoothly between 0 and 1.</p>
 */
@Mod.EventBusSubscriber(modid = "newphone", value = Dist.CLIENT)
public final class TabletHeldModelState {
    /**
     * Shared eased intensity, kept within 0 to 1 by updateScreenAnimation.
     */
    private static float screenAnimation;
    /**
     * Service whose tablet is animating; it is kept while fading out so the fade still draws after
     * the screen closes.
     */
    private static EmergencyService animatedService;

    private TabletHeldModelState() {
    }

    public static float screenAnimationFor(LivingEntity entity, ItemStack stack) {
        var minecraft = Minecraft.m_91087_();
        if (minecraft == null || minecraft.f_91074_ == null || entity != minecraft.f_91074_ || stack == null) {
            return 0F;
        }

        if (!(stack.m_41720_() instanceof ResponderTabletItem tablet)) return 0F;
        // Compares references, so only the exact stack objects returned by m_21205_ or m_21206_
        // animate, not equal copies elsewhere in the inventory.
        if (stack != minecraft.f_91074_.m_21205_() && stack != minecraft.f_91074_.m_21206_()) return 0F;
        if (animatedService == null || tablet.service() != animatedService) return 0F;
        return screenAnimation;
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        var minecraft = Minecraft.m_91087_();
        // With no client or no f_91074_, the state resets at once so a later session starts dark.
        if (minecraft == null || minecraft.f_91074_ == null) {
            screenAnimation = 0F;
            animatedService = null;
            return;
        }

        EmergencyService openService = null;
        if (minecraft.f_91080_ instanceof ResponderTabletScreen tabletScreen) {
            openService = tabletScreen.service;
        }

        boolean shouldBeOn = false;
        if (openService != null) {
            ItemStack main = minecraft.f_91074_.m_21205_();
            ItemStack off = minecraft.f_91074_.m_21206_();
            shouldBeOn = matches(main, openService) || matches(off, openService);
            // animatedService changes only while a matching tablet is held, so a fade-out keeps
            // the service it started with.
            if (shouldBeOn) animatedService = openService;
        }

        updateScreenAnimation(shouldBeOn);
        // The service is forgotten only after the fade reaches exactly 0, which the snap in
        // updateScreenAnimation guarantees.
        if (!shouldBeOn && screenAnimation <= 0F) animatedService = null;
    }

    private static boolean matches(ItemStack stack, EmergencyService service) {
        return stack != null && stack.m_41720_() instanceof ResponderTabletItem tablet && tablet.service() == service;
    }

    private static void updateScreenAnimation(boolean targetOn) {
        float target = targetOn ? 1F : 0F;
        // Exponential easing that closes 28% of the remaining gap each tick, so from 0 toward 1 it
        // reads 0.28, then 0.4816, and so on.
        screenAnimation += (target - screenAnimation) * 0.28F;
        // The gap shrinks by 0.72 per tick, so it falls below 0.015 after 13 ticks (0.72^13 ≈
        // 0.014) and then snaps to the target, ending the otherwise endless approach.
        if (Math.abs(target - screenAnimation) < 0.015F) screenAnimation = target;
        if (screenAnimation < 0F) screenAnimation = 0F;
        if (screenAnimation > 1F) screenAnimation = 1F;
    }
}
