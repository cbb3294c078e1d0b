// Stand-in for Lightman's Currency's CoinValue: an amount of coins of one coin chain, in core units; shown as the
// chain's coins from the largest down (or the bare number when the chain is not known).
package io.github.lightman314.lightmanscurrency.api.money.value.builtin;

import java.util.Comparator;

import io.github.lightman314.lightmanscurrency.api.money.coins.CoinAPI;
import io.github.lightman314.lightmanscurrency.api.money.coins.data.ChainData;
import io.github.lightman314.lightmanscurrency.api.money.coins.data.coin.CoinEntry;
import io.github.lightman314.lightmanscurrency.api.money.types.CurrencyType;
import io.github.lightman314.lightmanscurrency.api.money.types.builtin.CoinCurrencyType;
import io.github.lightman314.lightmanscurrency.api.money.value.MoneyValue;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public class CoinValue extends MoneyValue {
    private final String chain;
    private final long core;

    private CoinValue(String chain, long core) {
        this.chain = chain;
        this.core = core;
    }

    public static CoinValue fromNumber(String chain, long core) {
        return new CoinValue(chain, Math.max(0L, core));
    }

    public static CoinValue fromNumber(ChainData chain, long core) {
        return fromNumber(chain.getChain(), core);
    }

    public String getChain() {
        return chain;
    }

    @Override
    public long getCoreValue() {
        return core;
    }

    @Override
    public CurrencyType getCurrency() {
        return CoinCurrencyType.INSTANCE;
    }

    @Override
    public String getUniqueName() {
        return generateCustomUniqueName(CoinCurrencyType.TYPE, chain);
    }

    @Override
    public MoneyValue fromCoreValue(long value) {
        return fromNumber(chain, value);
    }

    /** invalid when no coin chain of this id is known */
    @Override
    public boolean isInvalid() {
        return CoinAPI.getApi().ChainData(chain) == null;
    }

    @Override
    public MutableComponent getText(MutableComponent emptyText) {
        if (isEmpty()) return emptyText;
        ChainData data = CoinAPI.getApi().ChainData(chain);
        if (data == null) return Component.m_237113_(Long.toString(core));
        StringBuilder text = new StringBuilder();
        long left = core;
        for (CoinEntry entry : data.getAllEntries(false, Comparator.comparingLong(CoinEntry::getCoreValue).reversed())) {
            if (entry.getCoreValue() <= 0L || left < entry.getCoreValue()) continue;
            long count = left / entry.getCoreValue();
            left -= count * entry.getCoreValue();
            if (text.length() > 0) text.append(' ');
            text.append(count).append(' ').append(entry.getName().getString());
        }
        if (left > 0L) text.append(text.length() > 0 ? " " : "").append(left);
        return Component.m_237113_(text.toString());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CoinValue c && c.chain.equals(chain) && c.core == core;
    }

    @Override
    public int hashCode() {
        return chain.hashCode() * 31 + Long.hashCode(core);
    }
}
