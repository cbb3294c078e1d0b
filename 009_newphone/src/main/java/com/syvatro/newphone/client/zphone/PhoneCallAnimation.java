/*
 * Computes, for each entity and hand, how far a held phone is raised for a call, as a float
 * produced by PhoneCallMotion. Motion state lives in a WeakHashMap of two-entry arrays indexed by
 * hand ordinal, so entries are dropped once an entity is no longer referenced elsewhere. For the
 * local player the raise follows the client call status, and for other entities it follows a state
 * read from the entity itself.
 */
package com.syvatro.newphone.client.zphone;

import com.syvatro.newphone.ZPhoneItem;
import com.syvatro.newphone.client.data.PhoneClientData;
import com.syvatro.newphone.client.settings.PhoneSettingsStore;
import com.syvatro.newphone.phone.animation.PhoneCallMotion;

import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public final class PhoneCallAnimation {
    private static final WeakHashMap<LivingEntity, PhoneCallMotion[]> MOTION = new WeakHashMap<>();

    private PhoneCallAnimation() {}

    public static float progress(LivingEntity entity, InteractionHand hand) {
        if (entity == null || !entity.m_6084_()) return 0.0F;
        ItemStack stack = entity.m_21120_(hand);
        if (!(stack.m_41720_() instanceof ZPhoneItem)) {
            PhoneCallMotion[] stale = MOTION.get(entity);
            // When the hand no longer holds a phone, its motion is replaced with a fresh one, so a
            // later raise starts from rest.
            if (stale != null) stale[hand.ordinal()] = new PhoneCallMotion();
            return 0.0F;
        }
        boolean rawRaised = entity.m_6117_() && entity.m_7655_() == hand;
        Minecraft minecraft = Minecraft.m_91087_();
        if (entity == minecraft.f_91074_) {
            boolean mainIsPhone = entity.m_21205_().m_41720_() instanceof ZPhoneItem;
            // The off hand raises only when the main hand is not a phone, so two held phones never
            // both raise.
            rawRaised = PhoneCallMotion.shouldRaise(PhoneClientData.callStatus(),
                    PhoneClientData.isVideoCall()) && (hand == InteractionHand.MAIN_HAND || !mainIsPhone);
        }
        PhoneCallMotion[] motion = MOTION.computeIfAbsent(entity, ignored ->
                new PhoneCallMotion[] {new PhoneCallMotion(), new PhoneCallMotion()});
        PhoneCallMotion state = motion[hand.ordinal()];
        long now = System.nanoTime();
        // The local player and remote entities go through different update methods of the same
        // motion object, both using the current nanosecond time.
        return entity == minecraft.f_91074_
                ? state.update(rawRaised, now, PhoneSettingsStore.animationsEnabled())
                : state.updateRemote(rawRaised, now, PhoneSettingsStore.animationsEnabled());
    }

    public static void reset() { MOTION.clear(); }
}
