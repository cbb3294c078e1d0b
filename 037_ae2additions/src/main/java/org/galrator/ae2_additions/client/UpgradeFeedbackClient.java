package org.galrator.ae2_additions.client;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Player;

import org.galrator.ae2_additions.network.UpgradeFeedbackPacket;

/**
 * Client-side feedback handler.
 *
 * <p>Plays a short sound (different for success and failure) and pushes an
 * action-bar message naming the target item.</p>
 *
 * <p>The class is intentionally instance-free; the local player is looked up
 * via {@link Minecraft#m_91087_()}.</p>
 */
public class UpgradeFeedbackClient {

    private UpgradeFeedbackClient() {}

    /**
     * Shows the message and plays the sound only when a local player exists, and always does both
     * together.
     */
    public static void handle(UpgradeFeedbackPacket packet) {
        Minecraft mc = Minecraft.m_91087_();
        Player player = mc.f_91074_;
        if (player == null) return; // No local player to notify.

        // The translation key gets exactly one argument, the target stack's m_41786_(), so its
        // text should use one placeholder.
        Component message = Component.m_237110_(packet.getTranslationKey(),
            packet.getTargetStack().m_41786_());
        player.m_5661_(message, true);

        player.m_5496_(
            getSound(packet),
            getVolume(packet),
            getPitch(packet)
        );
    }

    private static SoundEvent getSound(UpgradeFeedbackPacket packet) {
        return packet.isSuccess() ? SoundEvents.f_12019_ : SoundEvents.f_11797_;
    }

    private static float getVolume(UpgradeFeedbackPacket packet) {
        // Success is quieter (0.35 against 0.5) and higher-pitched (1.2 against 1.0) than failure.
        return packet.isSuccess() ? 0.35f : 0.5f;
    }

    private static float getPitch(UpgradeFeedbackPacket packet) {
        return packet.isSuccess() ? 1.2f : 1.0f;
    }
}
