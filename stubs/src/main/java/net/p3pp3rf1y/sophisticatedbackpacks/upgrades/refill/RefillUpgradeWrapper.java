// Stand-in for Sophisticated Backpacks' RefillUpgradeWrapper: keeps the stacks named in its filter topped up in the
// player's inventory from the backpack; each filter slot may name a target slot (kept in the upgrade stack's NBT).
package net.p3pp3rf1y.sophisticatedbackpacks.upgrades.refill;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.items.ItemHandlerHelper;
import net.p3pp3rf1y.sophisticatedcore.api.IStorageWrapper;
import net.p3pp3rf1y.sophisticatedcore.inventory.ITrackedContentsItemHandler;
import net.p3pp3rf1y.sophisticatedcore.upgrades.FilterLogic;
import net.p3pp3rf1y.sophisticatedcore.upgrades.ITickableUpgrade;
import net.p3pp3rf1y.sophisticatedcore.upgrades.UpgradeWrapperBase;

public class RefillUpgradeWrapper extends UpgradeWrapperBase<RefillUpgradeWrapper, RefillUpgradeItem> implements ITickableUpgrade {
    private static final int COOLDOWN = 5;
    private final FilterLogic filterLogic;

    public RefillUpgradeWrapper(IStorageWrapper storageWrapper, ItemStack upgrade, Consumer<ItemStack> upgradeSaveHandler) {
        super(storageWrapper, upgrade, upgradeSaveHandler);
        filterLogic = new FilterLogic(upgrade, upgradeSaveHandler, upgradeItem.getFilterSlotCount());
    }

    public FilterLogic getFilterLogic() {
        return filterLogic;
    }

    /** The target slot chosen per filter slot; filter slots not listed refill into any slot. */
    public Map<Integer, TargetSlot> getTargetSlots() {
        Map<Integer, TargetSlot> out = new HashMap<>();
        CompoundTag tag = upgrade.m_41783_();
        if (tag == null) return out;
        CompoundTag saved = tag.m_128469_("targetSlots");
        for (String key : saved.m_128431_()) out.put(Integer.parseInt(key), TargetSlot.valueOf(saved.m_128461_(key)));
        return out;
    }

    /**
     * The choice is only written to the stack's NBT; tick in this stub never reads it and lets
     * Inventory.add place refills anywhere, while the library's advanced refill upgrade refills
     * into the chosen slot.
     */
    public void setTargetSlot(int filterSlot, TargetSlot targetSlot) {
        CompoundTag saved = upgrade.m_41784_().m_128469_("targetSlots");
        saved.m_128359_(String.valueOf(filterSlot), targetSlot.name());
        upgrade.m_41784_().m_128365_("targetSlots", saved);
        save();
    }

    /** Fills the player's matching stacks (or an empty main-inventory slot) up to a full stack from the backpack. */
    @Override
    public void tick(Entity entity, Level level, BlockPos pos) {
        if (!(entity instanceof Player player) || isInCooldown(level)) return;
        ITrackedContentsItemHandler storage = storageWrapper.getInventoryForUpgradeProcessing();
        for (int f = 0; f < filterLogic.getFilterHandler().getSlots(); f++) {
            ItemStack filter = filterLogic.getFilterHandler().getStackInSlot(f);
            if (filter.m_41619_()) continue;
            int have = 0;
            for (ItemStack s : player.m_150109_().f_35974_) if (ItemHandlerHelper.canItemStacksStack(s, filter)) have += s.m_41613_();
            int missing = filter.m_41741_() - have;
            for (int slot = 0; slot < storage.getSlots() && missing > 0; slot++) {
                if (!ItemHandlerHelper.canItemStacksStack(storage.getStackInSlot(slot), filter)) continue;
                ItemStack taken = storage.extractItem(slot, missing, true);
                if (!player.m_150109_().m_36054_(taken.m_41777_())) continue;
                storage.extractItem(slot, taken.m_41613_(), false);
                missing -= taken.m_41613_();
            }
        }
        setCooldown(level, COOLDOWN);
    }

    public enum TargetSlot {
        ANY,
        MAIN_HAND,
        OFF_HAND,
        TOOLBAR_1,
        TOOLBAR_2,
        TOOLBAR_3,
        TOOLBAR_4,
        TOOLBAR_5,
        TOOLBAR_6,
        TOOLBAR_7,
        TOOLBAR_8,
        TOOLBAR_9
    }
}
