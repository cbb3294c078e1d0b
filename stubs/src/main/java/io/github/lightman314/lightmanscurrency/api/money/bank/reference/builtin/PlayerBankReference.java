// Stand-in for Lightman's Currency's PlayerBankReference: points at a player's own bank account (kept in memory).
package io.github.lightman314.lightmanscurrency.api.money.bank.reference.builtin;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import io.github.lightman314.lightmanscurrency.api.money.bank.IBankAccount;
import io.github.lightman314.lightmanscurrency.api.money.value.MoneyStorage;
import net.minecraft.world.entity.player.Player;

public class PlayerBankReference {
    private static final Map<UUID, IBankAccount> ACCOUNTS = new ConcurrentHashMap<>();
    private final UUID owner;

    private PlayerBankReference(UUID owner) {
        this.owner = owner;
    }

    public static PlayerBankReference of(Player player) {
        return new PlayerBankReference(player.m_20148_());
    }

    public IBankAccount get() {
        return ACCOUNTS.computeIfAbsent(owner, id -> {
            MoneyStorage storage = new MoneyStorage();
            return () -> storage;
        });
    }
}
