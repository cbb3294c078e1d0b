// Stand-in for Lightman's Currency's IBankAccountMenu: a bank menu, with its player and selected account.
package io.github.lightman314.lightmanscurrency.api.money.bank.menu;

import io.github.lightman314.lightmanscurrency.api.money.bank.reference.BankReference;
import net.minecraft.world.entity.player.Player;

public interface IBankAccountMenu {
    Player getPlayer();

    BankReference getBankAccountReference();
}
