// Stand-in for Lightman's Currency's BankAPI: deposits to, withdrawals from and transfers between bank accounts.
package io.github.lightman314.lightmanscurrency.api.money.bank;

import com.mojang.datafixers.util.Pair;
import io.github.lightman314.lightmanscurrency.api.money.bank.menu.IBankAccountMenu;
import io.github.lightman314.lightmanscurrency.api.money.bank.reference.BankReference;
import io.github.lightman314.lightmanscurrency.api.money.value.MoneyValue;
import io.github.lightman314.lightmanscurrency.common.impl.BankAPIImpl;
import net.minecraft.world.entity.player.Player;

public abstract class BankAPI {
    public static BankAPI getApi() {
        return BankAPIImpl.INSTANCE;
    }

    /** Takes the amount if the account holds it; the result says whether it did and what was taken. */
    public abstract Pair<Boolean, MoneyValue> BankWithdrawFromServer(IBankAccount account, MoneyValue amount, boolean notifyOwner);

    public abstract boolean BankDepositFromServer(IBankAccount account, MoneyValue amount, boolean notifyOwner);

    /** Moves the amount from the referenced account to the destination if the player may use the source and it holds the amount. */
    public abstract boolean BankTransfer(Player player, BankReference from, MoneyValue amount, IBankAccount destination);

    /** The menu's player takes the amount out of the menu's account. */
    public abstract void BankWithdraw(IBankAccountMenu menu, MoneyValue amount);
}
