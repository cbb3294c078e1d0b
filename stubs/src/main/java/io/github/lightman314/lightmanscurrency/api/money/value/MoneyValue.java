// Stand-in for Lightman's Currency's MoneyValue: an amount of one currency, counted in core units.
package io.github.lightman314.lightmanscurrency.api.money.value;

import io.github.lightman314.lightmanscurrency.api.money.types.CurrencyType;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;

public abstract class MoneyValue {
    private static final MoneyValue EMPTY = new MoneyValue() {
        @Override public long getCoreValue() { return 0L; }
        @Override public CurrencyType getCurrency() { return null; }
        @Override public String getUniqueName() { return "empty"; }
        @Override public MoneyValue fromCoreValue(long value) { return this; }
        @Override public MutableComponent getText(MutableComponent emptyText) { return emptyText; }
    };

    public static MoneyValue empty() {
        return EMPTY;
    }

    /** the id a currency's values share, e.g. "lightmanscurrency:coins!main" */
    public static String generateCustomUniqueName(ResourceLocation type, String id) {
        return type + "!" + id;
    }

    public abstract long getCoreValue();

    public abstract CurrencyType getCurrency();

    public abstract String getUniqueName();

    /** a value of the same currency holding the given core units */
    public abstract MoneyValue fromCoreValue(long value);

    public abstract MutableComponent getText(MutableComponent emptyText);

    public MutableComponent getText() {
        return getText(Component.m_237113_(""));
    }

    public boolean isEmpty() {
        return getCoreValue() <= 0L;
    }

    public boolean isFree() {
        return false;
    }

    public boolean isInvalid() {
        return false;
    }

    @Override
    public String toString() {
        return getUniqueName() + "=" + getCoreValue();
    }
}
