/*
 * Forces the coin value input's constructor to gather coin entries from side chains as well as the
 * main chain. It does this by redirecting its one call to ChainData.getAllEntries and replacing
 * the boolean flag, while keeping the caller's comparator.
 */
package com.eltavia.mixin.client;

import io.github.lightman314.lightmanscurrency.api.money.coins.data.ChainData;
import io.github.lightman314.lightmanscurrency.api.money.coins.data.coin.CoinEntry;

import java.util.Comparator;
import java.util.List;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(targets = "io.github.lightman314.lightmanscurrency.api.money.input.builtin.CoinValueInput",
       remap = false)
public class MixinCoinValueInput {

    @Redirect(
        method = "<init>(Lio/github/lightman314/lightmanscurrency/api/money/coins/data/ChainData;)V",
        at = @At(
            value  = "INVOKE",
            target = "Lio/github/lightman314/lightmanscurrency/api/money/coins/data/ChainData;"
                   + "getAllEntries(ZLjava/util/Comparator;)Ljava/util/List;"
        ),
        remap = false
    )
    private List<CoinEntry> eltavia$getAllEntriesIncludeSideChains(
            ChainData chain,
            boolean includeSideChains,
            Comparator<CoinEntry> comparator) {

        // The incoming includeSideChains value is ignored: true is always passed, so side-chain
        // entries are included, and the original comparator still decides their order.
        return chain.getAllEntries(true, comparator);
    }
}
