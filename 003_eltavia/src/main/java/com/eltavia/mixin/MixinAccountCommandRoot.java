/*
 * Injects at the start of MellaRo's account command run method. For a player source it replies
 * with BridgeLedger.rawCombinedBalance formatted by MellaRo's Config, then cancels the original by
 * setting its return value.
 */
package com.eltavia.mixin;

import com.mojang.brigadier.context.CommandContext;
import com.eltavia.integration.mellaro.BridgeLedger;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Answers the balance command with the combined MellaRo and Lightman balance. */
@Mixin(targets = "mellaro.money.commands.AccountCommandRoot", remap = false)
public abstract class MixinAccountCommandRoot {

    @Inject(method = "run", at = @At("HEAD"), cancellable = true, remap = false)
    private void eltavia$canonicalBalance(CommandContext<CommandSourceStack> context,
                                            CallbackInfoReturnable<Integer> ci) {
        // Non-player sources, and a player without a server, fall through to the original command
        // unchanged.
        if (!(context.getSource().m_81373_() instanceof ServerPlayer player)) return;
        net.minecraft.server.MinecraftServer server = player.m_20194_();
        if (server == null) return;
        mellaro.money.storage.MoneyWSD data =
                mellaro.money.storage.MoneyWSD.get(server.m_129783_());
        double bal = BridgeLedger.rawCombinedBalance(
                data, BridgeLedger.playerAccountType(), player.m_20148_(), player);
        context.getSource().m_288197_(() ->
                net.minecraft.network.chat.Component.m_237113_(
                        mellaro.money.setup.Config.getFormattedCurrency(bal)), false);
        // Setting 0 cancels the original method, so its own balance reply is never sent.
        ci.setReturnValue(0);
    }
}
