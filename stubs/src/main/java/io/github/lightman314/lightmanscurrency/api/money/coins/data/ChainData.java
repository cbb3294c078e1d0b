// Stand-in for Lightman's Currency's ChainData: a coin chain (its id, display name and coins with their core values);
// chains are added with CoinAPI's RegisterChain.
package io.github.lightman314.lightmanscurrency.api.money.coins.data;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import io.github.lightman314.lightmanscurrency.api.money.coins.data.coin.CoinEntry;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.item.Item;

public class ChainData {
    private final String chain;
    private final MutableComponent displayName;
    private final List<CoinEntry> entries = new ArrayList<>();

    public ChainData(String chain, MutableComponent displayName) {
        this.chain = chain;
        this.displayName = displayName;
    }

    /** adds a coin worth coreValue core units; a side-chain coin is not part of the core chain */
    public ChainData addCoin(Item coin, long coreValue, boolean sideChain) {
        entries.add(new CoinEntry(coin, coreValue, sideChain));
        return this;
    }

    public String getChain() {
        return chain;
    }

    public MutableComponent getDisplayName() {
        return displayName;
    }

    public List<CoinEntry> getCoreChain() {
        return getAllEntries(false, Comparator.comparingLong(CoinEntry::getCoreValue));
    }

    public List<CoinEntry> getAllEntries(boolean includeSideChains, Comparator<CoinEntry> order) {
        List<CoinEntry> out = new ArrayList<>();
        for (CoinEntry e : entries) if (includeSideChains || !e.isSideChain()) out.add(e);
        out.sort(order);
        return out;
    }

    public CoinEntry findEntry(Item coin) {
        for (CoinEntry e : entries) if (e.getCoin() == coin) return e;
        return null;
    }

    public boolean containsEntry(Item coin) {
        return findEntry(coin) != null;
    }

    /** the coin's worth in core units, 0 if it is not in this chain */
    public long getCoreValue(Item coin) {
        CoinEntry e = findEntry(coin);
        return e == null ? 0L : e.getCoreValue();
    }
}
