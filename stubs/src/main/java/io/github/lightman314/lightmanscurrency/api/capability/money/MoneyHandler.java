// Stand-in for Lightman's Currency's MoneyHandler: a money handler whose stored money is what collectStoredMoney adds.
package io.github.lightman314.lightmanscurrency.api.capability.money;

import io.github.lightman314.lightmanscurrency.api.money.value.MoneyView;

public abstract class MoneyHandler implements IMoneyHandler {
    protected abstract void collectStoredMoney(MoneyView.Builder builder);

    @Override
    public MoneyView getStoredMoney() {
        MoneyView.Builder builder = MoneyView.builder();
        collectStoredMoney(builder);
        return builder.build();
    }
}
