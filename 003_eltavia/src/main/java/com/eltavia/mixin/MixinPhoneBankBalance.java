package com.eltavia.mixin;

import com.syvatro.newphone.integration.currency.PhoneCurrencyIntegration;
import com.syvatro.newphone.integration.currency.PhoneCurrencyManager;
import com.eltavia.EltaViaMod;

import java.lang.reflect.Method;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.fml.ModList;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Rewrites the bank balance newphone sends to the phone so that it shows the combined
 * balance; the formatter is loaded reflectively only when MellaRo Money is present.
 */
@Mixin(targets = "com.syvatro.newphone.server.PhoneServerService", remap = false)
public class MixinPhoneBankBalance {

    /**
     * This replaces only the snapshot call inside sendBankState; the original snapshot is still
     * fetched first.
     */
    @Redirect(
            method = "sendBankState(Lnet/minecraft/server/level/ServerPlayer;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V",
            at = @At(value = "INVOKE",
                    target = "Lcom/syvatro/newphone/integration/currency/PhoneCurrencyManager;snapshot(Lnet/minecraft/server/level/ServerPlayer;)Lcom/syvatro/newphone/integration/currency/PhoneCurrencyIntegration$Snapshot;"),
            remap = false)
    private static PhoneCurrencyIntegration.Snapshot eltavia$formatServerBankState(ServerPlayer player) {
        PhoneCurrencyIntegration.Snapshot original =
                PhoneCurrencyManager.snapshot(player);
        if (original == null || !original.available()
                || player == null || player.m_20194_() == null) {
            return original;
        }
        try {
            // Without MellaRo Money loaded, the snapshot passes through unchanged.
            if (!ModList.get().isLoaded("dicemcmm")) {
                return original;
            }
            // The formatter is loaded by name, so this class, which refers to MellaRo classes, is
            // only resolved after the mod check.
            Class<?> formatter = Class.forName("com.eltavia.integration.mellaro.PhoneBankBalanceFormatter");
            Method format = formatter.getMethod("format", PhoneCurrencyIntegration.Snapshot.class, ServerPlayer.class);
            Object result = format.invoke(null, original, player);
            // A result of any other type, including null, falls back to the original.
            return result instanceof PhoneCurrencyIntegration.Snapshot formatted ? formatted : original;
        } catch (Throwable error) {
            EltaViaMod.LOGGER.error("[EltaVia/PhoneBank] Failed to format outgoing bank state for {}",
                    player.m_6302_(), error);
            return original;
        }
    }
}
