/*
 * Keeps client-side static state for the phone held by the local player and updates it once per
 * client tick. onClientTick decides each tick whether the held screen is lit and eases
 * screenAnimation toward that state. It also opens the phone on a fresh press of the use key or X
 * during a call, and raises or lowers the call pose through updateCallPose. The renderer reads the
 * results through screenAnimationFor, isScreenOnFor and isCallPoseFor. lightUpHeldPhone and
 * turnOffHeldPhone set screenOn directly, but the next tick recomputes it from the held items, the
 * open screen and the call state. When there is no client player, every field is reset to its
 * starting value.
 */
package com.syvatro.newphone.client.zphone;

import com.syvatro.newphone.PhoneInventoryUtil;
import com.syvatro.newphone.ZPhoneItem;
import com.syvatro.newphone.client.data.PhoneClientData;
import com.syvatro.newphone.client.zphone.gui.AbstractZPhoneScreen;
import com.syvatro.newphone.phone.animation.PhoneCallMotion;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.Minecraft;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Registered on the Forge event bus for the client side only, so onClientTick runs every client
 * tick without manual registration.
 */
@Mod.EventBusSubscriber(modid = "newphone", value = Dist.CLIENT)
public final class ZPhoneHeldModelState {
    private static boolean screenOn;
    /**
     * Eased brightness of the held screen, kept between 0 and 1 and advanced once per tick by
     * updateScreenAnimation.
     */
    private static float screenAnimation;
    /**
     * The last call pose sent: whether a raise is active, its hand and call id, and the
     * System.nanoTime of the send. updateCallPose compares against these so it does not resend
     * every tick.
     */
    private static boolean callPoseRequested;
    private static InteractionHand callPoseHand;
    private static String callPoseId = "";
    private static long callPoseSentAt;
    /**
     * Key states from the previous tick, so the phone opens only on the tick a key goes from up to
     * down, not while it is held.
     */
    private static boolean useKeyWasDown;
    private static boolean xKeyWasDown;

    private ZPhoneHeldModelState() {
    }

    public static void lightUpHeldPhone() {
        screenOn = true;
    }

    public static void turnOffHeldPhone() {
        screenOn = false;
    }

    public static boolean isScreenOn() {
        return screenOn;
    }

    /**
     * Returns the shared value only for the local player, and only when the stack is the same
     * instance as one held in a hand. An equal stack that is a different object gets 0.
     */
    public static float screenAnimationFor(LivingEntity entity, ItemStack stack) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft == null
                || minecraft.f_91074_ == null
                || entity != minecraft.f_91074_
                || stack == null) {
            return 0.0F;
        }

        // Only the stacks in the local player's hands share the screen animation.
        if (stack != minecraft.f_91074_.m_21205_()
                && stack != minecraft.f_91074_.m_21206_()) {
            return 0.0F;
        }
        return screenAnimation;
    }

    /**
     * Uses the same identity check as screenAnimationFor but returns the on/off flag, so it turns
     * false at once while the eased value is still fading.
     */
    public static boolean isScreenOnFor(LivingEntity entity, ItemStack stack) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (!screenOn || minecraft == null || minecraft.f_91074_ == null || entity != minecraft.f_91074_
                || stack == null) {
            return false;
        }
        return stack == minecraft.f_91074_.m_21205_() || stack == minecraft.f_91074_.m_21206_();
    }

    public static boolean isLandscapeActive() {
        // The held model turns sideways while the YouTube viewer is in model mode.
        return PhoneYouTubeState.isModelMode();
    }

    /**
     * Works for any entity and reads the call animation's progress for whichever hand holds this
     * exact stack. Progress at or below 0.001 counts as no pose.
     */
    public static boolean isCallPoseFor(LivingEntity entity, ItemStack stack) {
        if (entity == null || stack == null || !(stack.m_41720_() instanceof ZPhoneItem)) {
            return false;
        }
        // Follow the entity's own hands rather than the local player's.
        if (entity.m_21205_() == stack) {
            return PhoneCallAnimation.progress(entity, InteractionHand.MAIN_HAND) > 0.001F;
        }
        if (entity.m_21206_() == stack) {
            return PhoneCallAnimation.progress(entity, InteractionHand.OFF_HAND) > 0.001F;
        }
        return false;
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Only the END phase is handled, so the state is computed once per tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft == null || minecraft.f_91074_ == null) {
            // Without a client player, the viewer is stopped, the lock session is reset and every
            // field is cleared, so a later session starts dark with no pose held.
            PhoneYouTubeState.stop();
            ZPhoneClient.resetLockSession();
            screenOn = false;
            screenAnimation = 0.0F;
            callPoseRequested = false;
            callPoseHand = null;
            callPoseId = "";
            callPoseSentAt = 0L;
            PhoneCallAnimation.reset();
            useKeyWasDown = false;
            xKeyWasDown = false;
            return;
        }

        ItemStack mainHand = minecraft.f_91074_.m_21205_();
        ItemStack offHand = minecraft.f_91074_.m_21206_();
        boolean heldPhone = mainHand.m_41720_() instanceof ZPhoneItem
                || offHand.m_41720_() instanceof ZPhoneItem;
        // Model mode is stopped once no hand holds a phone or m_6084_ reports false for the
        // player.
        if (PhoneYouTubeState.isModelMode()
                && (!heldPhone || !minecraft.f_91074_.m_6084_())) {
            PhoneYouTubeState.stop();
        }
        boolean phoneOpen = minecraft.f_91080_ instanceof AbstractZPhoneScreen || PhoneYouTubeState.isModelMode();
        // The held screen stays lit while a phone screen is open or a call is active.
        screenOn = heldPhone && (phoneOpen || PhoneClientData.hasCall());
        // Called every tick, lit or not, so the value eases back to 0 after the screen turns off.
        updateScreenAnimation(screenOn);

        boolean useDown = minecraft.f_91066_.f_92095_.m_90857_();
        if (minecraft.f_91080_ == null
                && PhoneClientData.hasCall()
                && heldPhone
                && useDown
                && !useKeyWasDown) {
            // Release a phone use in progress before opening the phone.
            if (minecraft.f_91074_.m_6117_()
                    && minecraft.f_91074_.m_21211_().m_41720_() instanceof ZPhoneItem) {
                minecraft.f_91074_.m_5810_();
            }
            ZPhoneClient.openPhone();
        }
        // Stored every tick, even when the phone did not open. A key held down before a call
        // starts therefore does not open the phone when the call begins.
        useKeyWasDown = useDown;

        // 88 is the GLFW key code for X.
        boolean xDown = minecraft.m_91268_() != null
                && InputConstants.m_84830_(minecraft.m_91268_().m_85439_(), 88);
        // While no screen is open, X opens the phone during a call from anywhere
        // in the player's inventory.
        if (minecraft.f_91080_ == null
                && PhoneClientData.hasCall()
                && PhoneInventoryUtil.hasPhone(minecraft.f_91074_)
                && xDown
                && !xKeyWasDown) {
            ZPhoneClient.openPhone();
        }
        xKeyWasDown = xDown;

        // The pose is updated before both hands' progress is queried; the returned values are not
        // used here.
        updateCallPose(minecraft, mainHand, offHand);
        PhoneCallAnimation.progress(minecraft.f_91074_, InteractionHand.MAIN_HAND);
        PhoneCallAnimation.progress(minecraft.f_91074_, InteractionHand.OFF_HAND);
    }

    private static void updateScreenAnimation(boolean targetOn) {
        // Each tick closes 28% of the remaining gap, and the value snaps to the target once within
        // 0.015. Going from 0 toward 1 gives 0.28, then 0.4816, and so on. The gap is 0.72^n,
        // which first drops below 0.015 at n = 13, so the screen is fully lit on the 13th tick.
        float target = targetOn ? 1.0F : 0.0F;
        screenAnimation += (target - screenAnimation) * 0.28F;
        if (Math.abs(target - screenAnimation) < 0.015F) {
            screenAnimation = target;
        }
        screenAnimation = Math.max(0.0F, Math.min(1.0F, screenAnimation));
    }

    private static void updateCallPose(Minecraft minecraft, ItemStack mainHand, ItemStack offHand) {
        // The pose is held only while PhoneCallMotion says to raise for this status and call type,
        // a hand holds a phone, and m_6084_ is true for the player.
        boolean audioActive = PhoneCallMotion.shouldRaise(
                PhoneClientData.callStatus(),
                PhoneClientData.isVideoCall());
        // Prefer the main hand when both hands hold a phone.
        InteractionHand phoneHand = null;
        if (mainHand.m_41720_() instanceof ZPhoneItem) {
            phoneHand = InteractionHand.MAIN_HAND;
        } else if (offHand.m_41720_() instanceof ZPhoneItem) {
            phoneHand = InteractionHand.OFF_HAND;
        }
        boolean shouldPose = audioActive
                && phoneHand != null
                && minecraft.f_91074_.m_6084_();
        if (shouldPose) {
            boolean restarted = false;
            // A new use starts in the phone hand when nothing is in use or the use is in another
            // hand. A use in the wrong hand is released first.
            if (!minecraft.f_91074_.m_6117_() || minecraft.f_91074_.m_7655_() != phoneHand) {
                if (minecraft.f_91074_.m_6117_()) {
                    minecraft.f_91074_.m_5810_();
                }
                minecraft.f_91074_.m_6672_(phoneHand);
                restarted = true;
            }

            long now = System.nanoTime();
            String id = PhoneClientData.callId();
            // Send the pose when the hand or call changes, and after a restarted
            // use at most once per second.
            if (!callPoseRequested
                    || callPoseHand != phoneHand
                    || !id.equals(callPoseId)
                    || (restarted && now - callPoseSentAt >= 1_000_000_000L)) {
                callPoseRequested = true;
                callPoseHand = phoneHand;
                callPoseId = id;
                callPoseSentAt = now;
                PhoneClientData.updateCallPose(true);
            }
            return;
        }

        // Without a pose, any phone use still in progress is released.
        if (minecraft.f_91074_.m_6117_()
                && minecraft.f_91074_.m_21211_().m_41720_() instanceof ZPhoneItem) {
            minecraft.f_91074_.m_5810_();
        }
        // The lowered pose is sent only once after a raise; later ticks without a pose send
        // nothing.
        if (callPoseRequested) {
            callPoseRequested = false;
            callPoseHand = null;
            callPoseId = "";
            PhoneClientData.updateCallPose(false);
        }
    }
}
