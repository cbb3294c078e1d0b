// Stand-in for Lightman's Currency's BankAPI: deposits to and withdrawals from bank accounts by the server.
package io.github.lightman314.lightmanscurrency.api.money.bank;

import com.mojang.datafixers.util.Pair;
import io.github.lightman314.lightmanscurrency.api.money.value.MoneyValue;
import io.github.lightman314.lightmanscurrency.api.money.value.builtin.CoinValue;

public class BankAPI {
    private static final BankAPI API = new BankAPI();

    public static BankAPI getApi() {
        return API;
    }

    /** Takes the amount if the account holds it; the result says whether it did and what was taken. */
    public Pair<Boolean, MoneyValue> BankWithdrawFromServer(IBankAccount account, MoneyValue amount, boolean notifyOwner) {
        if (!(amount instanceof CoinValue coins) || coins.isEmpty() || !account.getMoneyStorage().containsValue(coins))
            return Pair.of(false, null);
        account.getMoneyStorage().removeValue(coins);
        return Pair.of(true, coins);
    }

    public boolean BankDepositFromServer(IBankAccount account, MoneyValue amount, boolean notifyOwner) {
        if (!(amount instanceof CoinValue coins) || coins.isEmpty()) return false;
        account.getMoneyStorage().addValue(coins);
        return true;
    }
}
