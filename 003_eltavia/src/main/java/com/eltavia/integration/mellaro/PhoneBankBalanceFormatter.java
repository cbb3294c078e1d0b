/*
 * Rewrites a phone currency snapshot so that its first main-chain balance shows the combined
 * MellaRo and bank amount as a dollar string, while that entry keeps its id, name, core value and
 * units. The amount comes from BridgeLedger.rawCombinedBalance. A snapshot that is null or
 * unavailable, a null player, or a snapshot with no matching entry comes back unchanged; otherwise
 * a new snapshot is built with every other field copied over.
 */
package com.eltavia.integration.mellaro;

import com.syvatro.newphone.integration.currency.PhoneCurrencyIntegration;
import com.eltavia.EltaViaMod;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.server.level.ServerPlayer;

public final class PhoneBankBalanceFormatter {

    private PhoneBankBalanceFormatter() {}

    public static PhoneCurrencyIntegration.Snapshot format(PhoneCurrencyIntegration.Snapshot original, ServerPlayer player) {
        if (original == null || !original.available() || player == null || player.m_20194_() == null) {
            return original;
        }

        mellaro.money.storage.MoneyWSD data =
                mellaro.money.storage.MoneyWSD.get(player.m_20194_().m_129783_());
        double doge = BridgeLedger.rawCombinedBalance(
                data, BridgeLedger.playerAccountType(), player.m_20148_(), player);
        // Locale.ROOT keeps a dot as the decimal separator, and the eight-decimal value is cut to
        // two places, so 3.5 becomes $3.50.
        String formatted = String.format(Locale.ROOT, "$%.2f", doge);

        List<PhoneCurrencyIntegration.Balance> originalBalances = original.balances();
        List<PhoneCurrencyIntegration.Balance> updatedBalances = new ArrayList<PhoneCurrencyIntegration.Balance>(originalBalances.size());
        boolean replaced = false;
        for (PhoneCurrencyIntegration.Balance balance : originalBalances) {
            // Only the first matching entry is replaced; any later match passes through untouched.
            if (!replaced && isMainChainBalance(balance)) {
                updatedBalances.add(new PhoneCurrencyIntegration.Balance(
                        balance.id(),
                        balance.name(),
                        formatted,
                        balance.coreValue(),
                        balance.units()));
                replaced = true;
            } else {
                updatedBalances.add(balance);
            }
        }
        if (!replaced) {
            EltaViaMod.LOGGER.warn("[EltaVia/PhoneBank] No main-chain balance matched for {}; available entries: {}",
                    player.m_6302_(), originalBalances.size());
            return original;
        }
        EltaViaMod.LOGGER.info("[EltaVia/PhoneBank] Outgoing balance state for {} formatted as {}",
                player.m_6302_(), formatted);

        return new PhoneCurrencyIntegration.Snapshot(
                original.available(),
                original.status(),
                original.provider(),
                original.accountName(),
                updatedBalances,
                original.minimumTransfer(),
                original.onlineRecipientRequired());
    }

    private static boolean isMainChainBalance(PhoneCurrencyIntegration.Balance balance) {
        if (balance == null) {
            return false;
        }
        String id = balance.id();
        // Ids are lowercased and compared against four spellings that differ only in coin versus
        // coins and in the '!' or ';' separator. A null id falls through to the name check.
        if (id != null) {
            String lowerId = id.toLowerCase(Locale.ROOT);
            if (lowerId.equals("lightmanscurrency:coins!main")
                    || lowerId.equals("lightmanscurrency:coin!main")
                    || lowerId.equals("lightmanscurrency:coins;main")
                    || lowerId.equals("lightmanscurrency:coin;main")) {
                return true;
            }
        }
        String name = balance.name();
        // Names also match ignoring case, so an entry is accepted by either its id or its display
        // name.
        return name != null && (name.equalsIgnoreCase("Sky of Grind") || name.equalsIgnoreCase("Doge Coin"));
    }
}
