// Stand-in for Lightman's Currency's MoneyValue: an amount of money, counted in core units.
package io.github.lightman314.lightmanscurrency.api.money.value;

public abstract class MoneyValue {
    public abstract long getCoreValue();

    public boolean isEmpty() {
        return getCoreValue() <= 0L;
    }
}
