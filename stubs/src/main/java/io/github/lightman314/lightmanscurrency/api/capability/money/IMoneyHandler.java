// Stand-in for Lightman's Currency's IMoneyHandler: something money can be put into and taken from.
package io.github.lightman314.lightmanscurrency.api.capability.money;

import io.github.lightman314.lightmanscurrency.api.money.value.MoneyValue;
import io.github.lightman314.lightmanscurrency.api.money.value.MoneyView;

public interface IMoneyHandler {
    /** @return what could not be inserted */
    MoneyValue insertMoney(MoneyValue amount, boolean simulate);

    /** @return what could not be extracted */
    MoneyValue extractMoney(MoneyValue amount, boolean simulate);

    boolean isMoneyTypeValid(MoneyValue amount);

    MoneyView getStoredMoney();
}
