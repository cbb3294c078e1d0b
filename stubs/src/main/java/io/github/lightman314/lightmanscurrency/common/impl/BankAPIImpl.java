// Stand-in for Lightman's Currency's BankAPIImpl: the bank API over the accounts' money storages.
package io.github.lightman314.lightmanscurrency.common.impl;

import com.mojang.datafixers.util.Pair;
import io.github.lightman314.lightmanscurrency.api.money.bank.BankAPI;
import io.github.lightman314.lightmanscurrency.api.money.bank.IBankAccount;
import io.github.lightman314.lightmanscurrency.api.money.bank.menu.IBankAccountMenu;
import io.github.lightman314.lightmanscurrency.api.money.bank.reference.BankReference;
import io.github.lightman314.lightmanscurrency.api.money.value.MoneyValue;
import net.minecraft.world.entity.player.Player;

public class BankAPIImpl extends BankAPI {
    public static final BankAPIImpl INSTANCE = new BankAPIImpl();

    @Override
    public Pair<Boolean, MoneyValue> BankWithdrawFromServer(IBankAccount account, MoneyValue amount, boolean notifyOwner) {
        if (account == null || amount == null || amount.isEmpty() || !account.getMoneyStorage().containsValue(amount))
            return Pair.of(false, null);
        account.getMoneyStorage().removeValue(amount);
        return Pair.of(true, amount);
    }

    @Override
    public boolean BankDepositFromServer(IBankAccount account, MoneyValue amount, boolean notifyOwner) {
        if (account == null || amount == null || amount.isEmpty()) return false;
        account.getMoneyStorage().addValue(amount);
        return true;
    }

    @Override
    public boolean BankTransfer(Player player, BankReference from, MoneyValue amount, IBankAccount destination) {
        if (from == null || destination == null || !from.allowedAccess(player)) return false;
        IBankAccount source = from.get();
        if (source == null || source == destination || !BankWithdrawFromServer(source, amount, false).getFirst()) return false;
        return BankDepositFromServer(destination, amount, false);
    }

    @Override
    public void BankWithdraw(IBankAccountMenu menu, MoneyValue amount) {
        BankReference ref = menu.getBankAccountReference();
        if (ref == null || !ref.allowedAccess(menu.getPlayer())) return;
        // In this stub the withdrawn amount is only taken from the account and goes nowhere,
        // unlike the real ATM withdrawal, which gives the money to the player through the menu.
        BankWithdrawFromServer(ref.get(), amount, false);
    }
}
