// Stand-in for Lightman's Currency's IBankAccount: a named bank account holding money.
package io.github.lightman314.lightmanscurrency.api.money.bank;

import io.github.lightman314.lightmanscurrency.api.money.value.MoneyStorage;
import net.minecraft.network.chat.MutableComponent;

public interface IBankAccount {
    MoneyStorage getMoneyStorage();

    MutableComponent getName();
}
