// Stand-in for Lightman's Currency's PlayerBankReference: points at a player's own bank account; only that player
// may use it.
package io.github.lightman314.lightmanscurrency.api.money.bank.reference.builtin;

import java.util.UUID;

import io.github.lightman314.lightmanscurrency.api.misc.player.PlayerReference;
import io.github.lightman314.lightmanscurrency.api.money.bank.IBankAccount;
import io.github.lightman314.lightmanscurrency.api.money.bank.reference.BankReference;
import io.github.lightman314.lightmanscurrency.common.data.types.BankDataCache;
import net.minecraft.world.entity.player.Player;

public class PlayerBankReference extends BankReference {
    private final UUID owner;
    private final String name;

    private PlayerBankReference(UUID owner, String name) {
        this.owner = owner;
        this.name = name;
    }

    public static PlayerBankReference of(Player player) {
        return new PlayerBankReference(player.m_20148_(), player.m_7755_().getString());
    }

    public static PlayerBankReference of(UUID owner) {
        return owner == null ? null : new PlayerBankReference(owner, null);
    }

    @Override
    public IBankAccount get() {
        return BankDataCache.TYPE.get(false).getPlayerAccount(owner, name);
    }

    @Override
    public boolean allowedAccess(PlayerReference player) {
        return player != null && owner.equals(player.id);
    }
}
