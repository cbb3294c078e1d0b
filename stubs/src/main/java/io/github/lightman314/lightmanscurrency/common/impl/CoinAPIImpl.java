// Stand-in for Lightman's Currency's CoinAPIImpl: chains kept in memory (the "main" chain exists from the start, with
// no coins until some are added); a coin is an item of some chain.
package io.github.lightman314.lightmanscurrency.common.impl;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiPredicate;

import io.github.lightman314.lightmanscurrency.api.money.coins.CoinAPI;
import io.github.lightman314.lightmanscurrency.api.money.coins.data.ChainData;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public class CoinAPIImpl extends CoinAPI {
    public static final CoinAPIImpl INSTANCE = new CoinAPIImpl();
    private final Map<String, ChainData> chains = new LinkedHashMap<>();

    public CoinAPIImpl() {
        RegisterChain(new ChainData("main", Component.m_237113_("Main")));
    }
    private final List<BiPredicate<ItemStack, Boolean>> filters = new CopyOnWriteArrayList<>();

    @Override
    public synchronized void RegisterChain(ChainData chain) {
        chains.put(chain.getChain(), chain);
    }

    @Override
    public synchronized ChainData ChainData(String chain) {
        return chains.get(chain);
    }

    @Override
    public synchronized List<ChainData> AllChainData() {
        return new ArrayList<>(chains.values());
    }

    @Override
    public boolean IsCoin(ItemStack stack, boolean allowExchange) {
        if (stack == null || stack.m_41619_()) return false;
        for (ChainData chain : AllChainData()) if (chain.containsEntry(stack.m_41720_())) return true;
        return false;
    }

    @Override
    public void RegisterCoinContainerFilter(BiPredicate<ItemStack, Boolean> filter) {
        filters.add(filter);
    }
}
