// Stand-in for Lightman's Currency's MoneyAPIImpl: an ATM's money handler, here the player's own bank account
// (the coin slots of the container are not read).
package io.github.lightman314.lightmanscurrency.common.impl;

import io.github.lightman314.lightmanscurrency.api.capability.money.IMoneyHandler;
import io.github.lightman314.lightmanscurrency.api.capability.money.MoneyHandler;
import io.github.lightman314.lightmanscurrency.api.money.bank.BankAPI;
import io.github.lightman314.lightmanscurrency.api.money.bank.IBankAccount;
import io.github.lightman314.lightmanscurrency.api.money.bank.reference.builtin.PlayerBankReference;
import io.github.lightman314.lightmanscurrency.api.money.value.MoneyValue;
import io.github.lightman314.lightmanscurrency.api.money.value.MoneyView;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;

public class MoneyAPIImpl {
    public static final MoneyAPIImpl INSTANCE = new MoneyAPIImpl();

    public IMoneyHandler GetATMMoneyHandler(Player player, Container container) {
        IBankAccount account = PlayerBankReference.of(player).get();
        return new MoneyHandler() {
            @Override
            protected void collectStoredMoney(MoneyView.Builder builder) {
                account.getMoneyStorage().allValues().forEach(builder::add);
            }

            @Override
            public MoneyValue insertMoney(MoneyValue amount, boolean simulate) {
                if (!simulate) BankAPI.getApi().BankDepositFromServer(account, amount, false);
                return MoneyValue.empty();
            }

            @Override
            public MoneyValue extractMoney(MoneyValue amount, boolean simulate) {
                long held = account.getMoneyStorage().valueOf(amount.getUniqueName()).getCoreValue();
                long taken = Math.min(held, amount.getCoreValue());
                if (!simulate && taken > 0) BankAPI.getApi().BankWithdrawFromServer(account, amount.fromCoreValue(taken), false);
                return taken == amount.getCoreValue() ? MoneyValue.empty() : amount.fromCoreValue(amount.getCoreValue() - taken);
            }

            @Override
            public boolean isMoneyTypeValid(MoneyValue amount) {
                return amount != null && !amount.isInvalid();
            }
        };
    }
}
