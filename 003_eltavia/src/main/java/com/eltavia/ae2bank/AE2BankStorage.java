/*
 * Exposes one bank interface block entity to AE2 as a storage. Inserts and extracts go straight to
 * the owner, while listings show only the owner's selected currency, converted from its core
 * balance into whole coins.
 */
package com.eltavia.ae2bank;

import appeng.api.config.Actionable;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.KeyCounter;
import appeng.api.storage.MEStorage;

import com.eltavia.blockentity.AE2BankInterfaceBlockEntity;

import net.minecraft.network.chat.Component;

/** Minimal AE2 storage-monitor view for a bound Lightman's bank. */
public final class AE2BankStorage implements MEStorage {
    private final AE2BankInterfaceBlockEntity owner;

    public AE2BankStorage(AE2BankInterfaceBlockEntity owner) {
        this.owner = owner;
    }

    @Override
    public Component getDescription() {
        return Component.m_237115_("block.eltavia.ae2_bank_interface");
    }

    @Override
    public long insert(AEKey what, long amount, Actionable mode, IActionSource source) {
        // Passes every argument through unchanged, so simulate and modulate handling belongs
        // entirely to the owner.
        return owner.insert(what, amount, mode, source);
    }

    @Override
    public long extract(AEKey what, long amount, Actionable mode, IActionSource source) {
        return owner.extract(what, amount, mode, source);
    }

    @Override
    public void getAvailableStacks(KeyCounter out) {
        BankCurrency currency = owner.getCurrency();
        var key = BankCurrencyRegistry.key(currency);
        // An unregistered currency item gives a null key, and then nothing is listed.
        if (key == null) {
            return;
        }
        // The count is floor(core / denomination), so 14 core at 4 per coin shows 3; a zero result
        // is left out.
        long visible = LightmansBankAdapter.visibleCount(owner.getBalanceCoreForStorage(), currency);
        if (visible > 0) {
            out.add(key, visible);
        }
    }

    @Override
    public boolean isPreferredStorageFor(AEKey what, IActionSource source) {
        // Preferred only for keys that map to the owner's currency. Keys outside BankCurrency map
        // to null.
        return BankCurrencyRegistry.currencyFor(what) == owner.getCurrency();
    }
}
