// Stand-in for Lightman's Currency's CoinValue: an amount of coins of one coin chain, in core units.
package io.github.lightman314.lightmanscurrency.api.money.value.builtin;

import io.github.lightman314.lightmanscurrency.api.money.value.MoneyValue;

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

    public String getChain() {
        return chain;
    }

    @Override
    public long getCoreValue() {
        return core;
    }
}
