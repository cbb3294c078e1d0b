/*
 * Converts between BankCurrency constants and AE2 item keys through the Forge item registry, in
 * both directions.
 */
package com.eltavia.ae2bank;

import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

/** Resolves configured bank currencies to live registry entries. */
public final class BankCurrencyRegistry {
    private BankCurrencyRegistry() {}

    public static AEKey key(BankCurrency currency) {
        var item = ForgeRegistries.ITEMS.getValue(currency.itemId());
        // Null when the lookup gives no item, which AE2BankStorage treats as nothing to list.
        return item == null ? null : AEItemKey.of(new ItemStack(item));
    }

    public static BankCurrency currencyFor(AEKey key) {
        // Only item keys can match. Other key kinds and unregistered items return null, and the
        // enum is scanned in order with the first equal id winning.
        if (key instanceof AEItemKey itemKey) {
            ResourceLocation id = ForgeRegistries.ITEMS.getKey(itemKey.getItem());
            if (id == null) return null;
            for (BankCurrency currency : BankCurrency.values()) {
                if (currency.itemId().equals(id)) return currency;
            }
        }
        return null;
    }
}
