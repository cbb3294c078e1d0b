// Stand-in for Lightman's Currency's BankReference: points at a bank account and says who may use it.
package io.github.lightman314.lightmanscurrency.api.money.bank.reference;

import io.github.lightman314.lightmanscurrency.api.misc.player.PlayerReference;
import io.github.lightman314.lightmanscurrency.api.money.bank.IBankAccount;
import net.minecraft.world.entity.player.Player;

public abstract class BankReference {
    public abstract IBankAccount get();

    public abstract boolean allowedAccess(PlayerReference player);

    public boolean allowedAccess(Player player) {
        return allowedAccess(PlayerReference.of(player));
    }
}
