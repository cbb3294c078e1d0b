// Stand-in for Lightman's Currency's CoinEntry: one coin item of a chain and its worth in core units.
package io.github.lightman314.lightmanscurrency.api.money.coins.data.coin;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;

public class CoinEntry {
    private final Item coin;
    private final long coreValue;
    private final boolean sideChain;

    public CoinEntry(Item coin, long coreValue, boolean sideChain) {
        this.coin = coin;
        this.coreValue = coreValue;
        this.sideChain = sideChain;
    }

    public Item getCoin() {
        return coin;
    }

    public long getCoreValue() {
        return coreValue;
    }

    public boolean isSideChain() {
        return sideChain;
    }

    public Component getName() {
        return coin.m_41466_();
    }
}
