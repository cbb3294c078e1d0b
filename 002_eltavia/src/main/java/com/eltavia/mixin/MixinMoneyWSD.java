package com.eltavia.mixin;

import com.eltavia.integration.mellaro.BridgeLedger;

import mellaro.money.storage.MoneyWSD;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * EltaVia compatibility mixin for MellaRo's {@code MoneyWSD} — passthrough framework.
 *
 * <h3>What this does</h3>
 * For player accounts (per {@link BridgeLedger#isPlayerAccount}):
 * <ul>
 *   <li><b>getBalance(player)</b> returns the combined balance of raw MellaRo funds and LC bank doge.</li>
 *   <li><b>setBalance(player, total)</b> splits the total into whole LC bank doge and a
 *       fractional MellaRo remainder.</li>
 *   <li><b>changeBalance(player, delta)</b> same shape as setBalance after read-modify.</li>
 *   <li><b>transferFunds touching a player account</b> — the same combined-aware logic,
 *       with rollback of the deduction if the credit fails.</li>
 * </ul>
 *
 * <h3>Account scope</h3>
 * All other accounts fall through to MellaRo's default logic. Player-account operations
 * other than getBalance fail when the player is offline.
 */
@Mixin(targets = "mellaro.money.storage.MoneyWSD", remap = false)
public abstract class MixinMoneyWSD {

    // ---------------------------------------------------------------
    //  getBalance — return rawDice + LC_doge
    // ---------------------------------------------------------------

    @Inject(method = "getBalance", at = @At("HEAD"), cancellable = true, remap = false)
    private void eltavia$getBalance(ResourceLocation accountType, UUID uuid,
                                      CallbackInfoReturnable<Double> cir) {
        // Non-player account types return without cancelling, so MellaRo's stored value is used
        // unchanged.
        if (!BridgeLedger.isPlayerAccount(accountType)) return;
        MoneyWSD self = (MoneyWSD)(Object)this;
        // May be null for an offline player. Unlike set and change, getBalance does not refuse;
        // the null is passed straight on.
        ServerPlayer player = BridgeLedger.resolveOnlinePlayer(uuid);
        double combined = BridgeLedger.rawCombinedBalance(self, accountType, uuid, player);
        cir.setReturnValue(combined);
    }

    // ---------------------------------------------------------------
    //  setBalance — coerce to combined-total semantics
    // ---------------------------------------------------------------

    @Inject(method = "setBalance", at = @At("HEAD"), cancellable = true, remap = false)
    private void eltavia$setBalance(ResourceLocation accountType, UUID uuid, double amount,
                                      CallbackInfoReturnable<Boolean> cir) {
        if (!BridgeLedger.isPlayerAccount(accountType)) return;
        ServerPlayer player = BridgeLedger.resolveOnlinePlayer(uuid);
        // Offline players cannot be written: the result is false and neither store is touched.
        if (player == null) { cir.setReturnValue(false); return; }

        boolean ok = eltavia$setCombined((MoneyWSD)(Object)this, accountType, uuid, player, amount);
        cir.setReturnValue(ok);
    }

    // ---------------------------------------------------------------
    //  changeBalance — read combined, set combined
    // ---------------------------------------------------------------

    @Inject(method = "changeBalance", at = @At("HEAD"), cancellable = true, remap = false)
    private void eltavia$changeBalance(ResourceLocation accountType, UUID uuid, double delta,
                                         CallbackInfoReturnable<Boolean> cir) {
        if (!BridgeLedger.isPlayerAccount(accountType)) return;
        ServerPlayer player = BridgeLedger.resolveOnlinePlayer(uuid);
        // Same offline rule as setBalance.
        if (player == null) { cir.setReturnValue(false); return; }

        MoneyWSD self = (MoneyWSD)(Object)this;
        // Read-modify-write on the combined total. For example, current 12.5 with delta -3.0 gives
        // 9.5, stored as 9 LC doge plus 0.5 MellaRo. A delta below minus the current balance ends
        // at 0, because setCombined clamps.
        double current = BridgeLedger.rawCombinedBalance(self, accountType, uuid, player);
        boolean ok = eltavia$setCombined(self, accountType, uuid, player, current + delta);
        cir.setReturnValue(ok);
    }

    // ---------------------------------------------------------------
    //  transferFunds — combined-aware for player accounts
    // ---------------------------------------------------------------

    @Inject(method = "transferFunds", at = @At("HEAD"), cancellable = true, remap = false)
    private void eltavia$transferFunds(ResourceLocation fromType, UUID fromUuid,
                                         ResourceLocation toType, UUID toUuid,
                                         double amount,
                                         CallbackInfoReturnable<Boolean> cir) {
        boolean fromIsPlayer = BridgeLedger.isPlayerAccount(fromType);
        boolean toIsPlayer   = BridgeLedger.isPlayerAccount(toType);
        // Transfers between two non-player accounts fall through to MellaRo untouched.
        if (!fromIsPlayer && !toIsPlayer) return;

        // The sign of amount is ignored, so money always moves from the from-account to the
        // to-account; -5 and 5 both move 5.
        double x = Math.abs(amount);
        ServerPlayer fromPlayer = fromIsPlayer ? BridgeLedger.resolveOnlinePlayer(fromUuid) : null;
        ServerPlayer toPlayer   = toIsPlayer   ? BridgeLedger.resolveOnlinePlayer(toUuid)   : null;

        // Strict abort if any player side is offline.
        if ((fromIsPlayer && fromPlayer == null) || (toIsPlayer && toPlayer == null)) {
            cir.setReturnValue(false);
            return;
        }

        MoneyWSD self = (MoneyWSD)(Object)this;
        double fromBal = BridgeLedger.rawCombinedBalance(self, fromType, fromUuid, fromPlayer);

        // Reject if from-side can't cover the amount.
        if (fromBal < x) { cir.setReturnValue(false); return; }

        // Deduct from A, then add to B; each eltavia$setCombined call undoes its own
        // partial write on failure.
        boolean deducted = eltavia$setCombined(self, fromType, fromUuid, fromPlayer, fromBal - x);
        // A failed deduction has already undone its own partial write, so nothing has moved at
        // this point.
        if (!deducted) { cir.setReturnValue(false); return; }

        // Read after the deduction so a transfer to the same account sees the updated balance.
        double toBal   = BridgeLedger.rawCombinedBalance(self, toType,   toUuid,   toPlayer);

        boolean credited = eltavia$setCombined(self, toType, toUuid, toPlayer, toBal + x);
        // The rollback restores the from-side to its pre-transfer combined total, and its own
        // result is not checked.
        if (!credited) {
            // Roll back the deduction we already applied.
            eltavia$setCombined(self, fromType, fromUuid, fromPlayer, fromBal);
            cir.setReturnValue(false);
            return;
        }

        cir.setReturnValue(true);
    }

    // ---------------------------------------------------------------
    //  Shared helper — apply combined-total semantics to one account.
    //    targetTotal      = max(0, amount)
    //    targetDoge       = floor(targetTotal)
    //    targetDice       = targetTotal - targetDoge
    //    dogeDelta        = targetDoge - currentDoge  (signed)
    //
    //  Steps with rollback:
    //   1. simulate dogeDelta via the LC bank; abort without touching anything
    //      if it is refused.
    //   2. write targetDice via rawSetDiceBalance.
    //   3. apply dogeDelta via the LC bank (simulate=false).
    //   4. if step 3 fails, restore the previous dice balance.
    // ---------------------------------------------------------------
    @Unique
    private boolean eltavia$setCombined(MoneyWSD self, ResourceLocation type, UUID uuid,
                                          ServerPlayer player, double targetTotal) {
        // Negative targets clamp to 0, so this helper never leaves an account below zero.
        targetTotal = Math.max(0d, targetTotal);
        // Non-player accounts have no LC bank; the whole total is stored in MellaRo.
        if (!BridgeLedger.isPlayerAccount(type)) {
            BridgeLedger.rawSetDiceBalance(self, type, uuid, targetTotal);
            return true;
        }
        // Whole units go to the LC bank and the fraction goes to MellaRo; 12.75 becomes 12 doge
        // plus 0.75 dice.
        long targetDogeWhole = (long) Math.floor(targetTotal);
        double targetDiceRemainder = targetTotal - targetDogeWhole;

        // oldDice is kept for the Step 4 restore; oldDoge only feeds the delta.
        double oldDice = BridgeLedger.rawDiceBalance(self, type, uuid);
        long   oldDoge = BridgeLedger.readLCBankDogeWhole(player);
        // Signed: holding 15 doge with a target of 12 gives -3, so LC is asked to remove 3.
        long   dogeDelta = targetDogeWhole - oldDoge;

        // Step 1: simulate the LC bank delta. If it can't be applied in full, refuse.
        if (!BridgeLedger.applyLCBankDogeDelta(player, dogeDelta, true)) {
            // Because of the simulation, a refused LC change returns before either store is
            // written.
            return false;
        }

        // Step 2: write the dice remainder.
        BridgeLedger.rawSetDiceBalance(self, type, uuid, targetDiceRemainder);

        // Step 3: apply the doge delta for real.
        if (!BridgeLedger.applyLCBankDogeDelta(player, dogeDelta, false)) {
            // Step 4: undo the dice write since LC couldn't land the bank half.
            BridgeLedger.rawSetDiceBalance(self, type, uuid, oldDice);
            return false;
        }
        return true;
    }

}
