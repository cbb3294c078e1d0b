// Stand-in for Lightman's Currency's BankDataCache: the server's bank accounts (players by UUID, teams by id), saved
// data of the overworld (data/lightmanscurrency_bank_data.dat), so they outlast a restart; save() writes them to NBT.
package io.github.lightman314.lightmanscurrency.common.data.types;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import io.github.lightman314.lightmanscurrency.api.money.bank.IBankAccount;
import io.github.lightman314.lightmanscurrency.api.money.types.builtin.CoinCurrencyType;
import io.github.lightman314.lightmanscurrency.api.money.value.MoneyStorage;
import io.github.lightman314.lightmanscurrency.api.money.value.MoneyValue;
import io.github.lightman314.lightmanscurrency.api.money.value.builtin.CoinValue;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.server.ServerLifecycleHooks;

public class BankDataCache extends SavedData {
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

    /** the accounts save() wrote */
    private static BankDataCache load(CompoundTag tag) {
        BankDataCache cache = new BankDataCache();
        ListTag list = tag.m_128437_("BankAccounts", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.m_128728_(i);
            Account account = new Account();
            account.load(entry);
            if (entry.m_128403_("Player")) cache.players.put(entry.m_128342_("Player"), account);
            else cache.teams.put(entry.m_128454_("Team"), account);
        }
        return cache;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        save(tag);
        return tag;
    }

    /** The data type: the running server's cache, read from its overworld's saved data (a new one when there is none). */
    public static final class Type {
        public final String fileName;
        private MinecraftServer server;
        private BankDataCache cache;

        private Type(String fileName) {
            this.fileName = fileName;
        }

        /**
         * isClient is ignored in this stub, so the server's cache comes back (a fresh empty one
         * when no server is running), unlike Lightman's Currency, which gives its client-side copy
         * when isClient is true.
         */
        public synchronized BankDataCache get(boolean isClient) {
            MinecraftServer current = ServerLifecycleHooks.getCurrentServer();
            if (cache == null || current != server) {
                server = current;
                cache = current == null ? new BankDataCache()
                        : current.m_129783_().m_8895_().m_164861_(BankDataCache::load, BankDataCache::new, fileName);
            }
            // the accounts' money is changed in place by whoever got them, so the cache is saved whenever it was got
            cache.m_77762_();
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

        /** coin values come back by their chain ("lightmanscurrency:coins!main"), the one currency held here */
        private void load(CompoundTag tag) {
            name = tag.m_128461_("Name");
            ListTag money = tag.m_128437_("Money", 10);
            String coins = MoneyValue.generateCustomUniqueName(CoinCurrencyType.TYPE, "");
            for (int i = 0; i < money.size(); i++) {
                String currency = money.m_128728_(i).m_128461_("Currency");
                if (currency.startsWith(coins)) storage.addValue(CoinValue.fromNumber(currency.substring(coins.length()), money.m_128728_(i).m_128454_("Value")));
            }
        }
    }
}
