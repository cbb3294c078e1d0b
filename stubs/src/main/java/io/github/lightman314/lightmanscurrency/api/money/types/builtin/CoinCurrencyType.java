// Stand-in for Lightman's Currency's CoinCurrencyType: the currency of coin chains.
package io.github.lightman314.lightmanscurrency.api.money.types.builtin;

import io.github.lightman314.lightmanscurrency.api.money.types.CurrencyType;
import net.minecraft.resources.ResourceLocation;

public class CoinCurrencyType extends CurrencyType {
    public static final ResourceLocation TYPE = new ResourceLocation("lightmanscurrency", "coins");
    public static final CoinCurrencyType INSTANCE = new CoinCurrencyType();

    private CoinCurrencyType() {
        super(TYPE);
    }
}
