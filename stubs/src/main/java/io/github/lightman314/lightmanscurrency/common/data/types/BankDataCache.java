// Stand-in for Lightman's Currency's BankDataCache: the running server's bank accounts (players by UUID, teams by
// id), kept in memory; save() writes them to NBT.
package io.github.lightman314.lightmanscurrency.common.data.types;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import io.github.lightman314.lightmanscurrency.api.money.bank.IBankAccount;
import io.github.lightman314.lightmanscurrency.api.money.value.MoneyStorage;
import io.github.lightman314.lightmanscurrency.api.money.value.MoneyValue;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraftforge.server.ServerLifecycleHooks;

public class BankDataCache {
    public static final Type TYPE = new Type("lightmanscurrency_bank_data");

    private final Map<UUID, Account> players = new LinkedHashMap<>();
    private final Map<Long, Account> teams = new LinkedHashMap<>();

    public synchronized IBankAccount getPlayerAccount(UUID player, String name) {
        Account account = players.computeIfAbsent(player, id -> new Account());
        if (name != null) account.name = name;
        if (account.name == null) account.name = player.toString();
        return account;
    }

    public synchronized IBankAccount getTeamAccount(long team, String name) {
        Account account = teams.computeIfAbsent(team, id -> new Account());
        account.name = name;
        return account;
    }

    public synchronized void save(CompoundTag tag) {
        ListTag list = new ListTag();
        players.forEach((id, account) -> {
            CompoundTag entry = account.save();
            entry.m_128362_("Player", id);
            list.add(entry);
        });
        teams.forEach((id, account) -> {
            CompoundTag entry = account.save();
            entry.m_128356_("Team", id);
            list.add(entry);
        });
        tag.m_128365_("BankAccounts", list);
    }

    /** The data type: one cache per running server (a new server starts with no accounts). */
    public static final class Type {
        public final String fileName;
        private MinecraftServer server;
        private BankDataCache cache;

        private Type(String fileName) {
            this.fileName = fileName;
        }

        public synchronized BankDataCache get(boolean isClient) {
            MinecraftServer current = ServerLifecycleHooks.getCurrentServer();
            if (cache == null || current != server) {
                server = current;
                cache = new BankDataCache();
            }
            return cache;
        }
    }

    private static final class Account implements IBankAccount {
        private final MoneyStorage storage = new MoneyStorage();
        private String name;

        @Override public MoneyStorage getMoneyStorage() { return storage; }
        @Override public MutableComponent getName() { return Component.m_237113_(name); }

        private CompoundTag save() {
            CompoundTag tag = new CompoundTag();
            tag.m_128359_("Name", name);
            ListTag money = new ListTag();
            for (MoneyValue value : storage.allValues()) {
                CompoundTag entry = new CompoundTag();
                entry.m_128359_("Currency", value.getUniqueName());
                entry.m_128356_("Value", value.getCoreValue());
                money.add(entry);
            }
            tag.m_128365_("Money", money);
            return tag;
        }
    }
}
