// Stand-in for Lightman's Currency's CoinAPI: the coin chains and coin-container filters.
package io.github.lightman314.lightmanscurrency.api.money.coins;

import java.util.List;
import java.util.function.BiPredicate;

import io.github.lightman314.lightmanscurrency.api.money.coins.data.ChainData;
import io.github.lightman314.lightmanscurrency.common.impl.CoinAPIImpl;
import net.minecraft.world.item.ItemStack;

public abstract class CoinAPI {
    public static CoinAPI getApi() {
        return CoinAPIImpl.INSTANCE;
    }

    /** adds (or replaces) a coin chain */
    public abstract void RegisterChain(ChainData chain);

    public abstract ChainData ChainData(String chain);

    public abstract List<ChainData> AllChainData();

    public abstract boolean IsCoin(ItemStack stack, boolean allowExchange);

    /** the filter gets (stack, isDeposit) and may let a non-coin item into coin containers */
    public abstract void RegisterCoinContainerFilter(BiPredicate<ItemStack, Boolean> filter);
}
