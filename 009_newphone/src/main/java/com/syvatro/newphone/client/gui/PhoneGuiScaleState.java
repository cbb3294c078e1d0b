/*
 * Runs once per client tick, in the END phase. It forces the GUI scale option to 1 while a
 * ZPhoneUiScreen is shown or a hold from holdPhoneScaleFor is still running, then puts the earlier
 * value back. forcingScaleOne marks that previousGuiScale holds a saved value.
 */
package com.syvatro.newphone.client.gui;

import com.syvatro.newphone.client.zphone.gui.ZPhoneUiScreen;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Forces GUI scale 1 while a phone screen is open and restores the player's previous scale
 * once it closes.
 */
@Mod.EventBusSubscriber(modid = "newphone", value = Dist.CLIENT)
public final class PhoneGuiScaleState {
    private static boolean forcingScaleOne;
    private static int previousGuiScale = 1;
    private static long holdPhoneScaleUntil;

    private PhoneGuiScaleState() {
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft == null || minecraft.f_91066_ == null) {
            return;
        }
        boolean phoneOpen = minecraft.f_91080_ instanceof ZPhoneUiScreen
                || System.currentTimeMillis() < holdPhoneScaleUntil;
        if (phoneOpen) {
            if (!forcingScaleOne) {
                // Saved only on the first forcing tick, so later ticks do not overwrite it with
                // the forced 1.
                previousGuiScale = minecraft.f_91066_.m_231928_().m_231551_();
                forcingScaleOne = true;
            }
            // Written again on each tick if something changed the option back; m_5741_ runs only
            // when a value was actually written.
            if (minecraft.f_91066_.m_231928_().m_231551_() != 1) {
                minecraft.f_91066_.m_231928_().m_231514_(1);
                minecraft.m_5741_();
            }
        } else if (forcingScaleOne) {
            // The flags are reset before restoring, and the write is skipped when the option
            // already equals the saved value.
            int restore = previousGuiScale;
            forcingScaleOne = false;
            previousGuiScale = 1;
            if (minecraft.f_91066_.m_231928_().m_231551_() != restore) {
                minecraft.f_91066_.m_231928_().m_231514_(restore);
                minecraft.m_5741_();
            }
        }
    }

    /**
     * Keeps the forced scale active for at least the given time, even when no phone screen is open.
     */
    public static void holdPhoneScaleFor(long milliseconds) {
        // Only ever extends the hold: a shorter or negative duration never moves the deadline
        // earlier, so asking for 500 ms and then 100 ms keeps the 500 ms end.
        holdPhoneScaleUntil = Math.max(
                holdPhoneScaleUntil,
                System.currentTimeMillis() + Math.max(0L, milliseconds)
        );
    }
}
