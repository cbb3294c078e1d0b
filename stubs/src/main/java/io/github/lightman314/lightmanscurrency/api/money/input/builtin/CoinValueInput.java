// Stand-in for Lightman's Currency's CoinValueInput: a coin amount input for one chain, listing the chain's coins
// (nothing is drawn).
package io.github.lightman314.lightmanscurrency.api.money.input.builtin;

import java.util.Comparator;
import java.util.List;

import io.github.lightman314.lightmanscurrency.api.money.coins.data.ChainData;
import io.github.lightman314.lightmanscurrency.api.money.coins.data.coin.CoinEntry;

public class CoinValueInput {
    private final List<CoinEntry> coins;

    public CoinValueInput(ChainData chain) {
        this.coins = chain.getAllEntries(false, Comparator.comparingLong(CoinEntry::getCoreValue).reversed());
    }

    public List<CoinEntry> getCoins() {
        return coins;
    }
}
