package com.eltavia.mixin;

import com.eltavia.integration.mellaro.BridgeLedger;

import io.github.lightman314.lightmanscurrency.api.money.bank.menu.IBankAccountMenu;
import io.github.lightman314.lightmanscurrency.api.money.value.MoneyValue;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Pre-sync the player's effective bank balance before LC's BankWithdraw runs.
 *
 * <p>Invokes {@link BridgeLedger#preSyncForWithdrawal} at the head of BankWithdraw; a missing
 * class at runtime is ignored so the withdrawal continues unchanged.</p>
 */
@Mixin(targets = "io.github.lightman314.lightmanscurrency.common.impl.BankAPIImpl", remap = false)
public class MixinBankAPIImplWithdraw {

    /**
     * Runs at HEAD and never cancels, so the balance is brought up to date before LC reads it, and
     * LC always goes on with the withdrawal.
     */
    @Inject(method = "BankWithdraw(Lio/github/lightman314/lightmanscurrency/api/money/bank/menu/IBankAccountMenu;Lio/github/lightman314/lightmanscurrency/api/money/value/MoneyValue;)V",
            at = @At("HEAD"), remap = false)
    private void eltavia$preSyncForWithdrawal(IBankAccountMenu menu, MoneyValue amount, CallbackInfo ci) {
        // Catching NoClassDefFoundError means that if BridgeLedger or a class it depends on cannot
        // load, the withdrawal proceeds exactly as LC would run it.
        try {
            BridgeLedger.preSyncForWithdrawal(menu, amount);
        } catch (NoClassDefFoundError ignored) {
        }
    }
}
