// Stand-in for MellaRo Money's MoneyWSD: balances per account type and player UUID, kept as the overworld's saved
// data "dicemcmm_data" (a balance may go below zero; nothing is refused).
package mellaro.money.storage;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public class MoneyWSD extends SavedData {
    public static final String NAME = "dicemcmm_data";

    private final Map<ResourceLocation, Map<UUID, Double>> accounts = new HashMap<>();

    public static MoneyWSD get(ServerLevel level) {
        return level.m_8895_().m_164861_(MoneyWSD::load, MoneyWSD::new, NAME);
    }

    public double getBalance(ResourceLocation accountType, UUID uuid) {
        return accounts.getOrDefault(accountType, Map.of()).getOrDefault(uuid, 0.0D);
    }

    /** the balances of one account type (null if that type has no account yet) */
    public Map<UUID, Double> getAccountMap(ResourceLocation accountType) {
        return accounts.get(accountType);
    }

    /** makes sure the account exists (at 0) */
    public void accountChecker(ResourceLocation accountType, UUID uuid) {
        if (accounts.computeIfAbsent(accountType, k -> new HashMap<>()).putIfAbsent(uuid, 0.0D) == null) m_77762_();
    }

    public boolean setBalance(ResourceLocation accountType, UUID uuid, double amount) {
        accounts.computeIfAbsent(accountType, k -> new HashMap<>()).put(uuid, amount);
        m_77762_();
        return true;
    }

    public boolean changeBalance(ResourceLocation accountType, UUID uuid, double delta) {
        return setBalance(accountType, uuid, getBalance(accountType, uuid) + delta);
    }

    public boolean transferFunds(ResourceLocation fromType, UUID fromUuid, ResourceLocation toType, UUID toUuid, double amount) {
        return changeBalance(fromType, fromUuid, -amount) && changeBalance(toType, toUuid, amount);
    }

    private static MoneyWSD load(CompoundTag tag) {
        MoneyWSD data = new MoneyWSD();
        for (String type : tag.m_128431_()) {
            Map<UUID, Double> balances = data.accounts.computeIfAbsent(new ResourceLocation(type), k -> new HashMap<>());
            ListTag list = tag.m_128437_(type, Tag.TAG_COMPOUND);
            for (int i = 0; i < list.size(); i++) {
                CompoundTag entry = list.m_128728_(i);
                balances.put(entry.m_128342_("uuid"), entry.m_128459_("balance"));
            }
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        accounts.forEach((type, balances) -> {
            ListTag list = new ListTag();
            balances.forEach((uuid, balance) -> {
                CompoundTag entry = new CompoundTag();
                entry.m_128362_("uuid", uuid);
                entry.m_128347_("balance", balance);
                list.add(entry);
            });
            tag.m_128365_(type.toString(), list);
        });
        return tag;
    }
}
