// Stand-in for Sophisticated Core's UpgradeHandler: a storage's upgrade slots and the wrappers of the upgrades in
// them (made once per installed stack, remade when the slots change); an upgrade item goes in only where it allows.
package net.p3pp3rf1y.sophisticatedcore.upgrades;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.ItemStackHandler;
import net.p3pp3rf1y.sophisticatedcore.api.IStorageWrapper;

public class UpgradeHandler extends ItemStackHandler {
    private final IStorageWrapper storageWrapper;
    private final Runnable onChange;
    private Map<Integer, IUpgradeWrapper> wrappers;

    public UpgradeHandler(int numberOfUpgradeSlots, IStorageWrapper storageWrapper, Runnable onChange) {
        super(numberOfUpgradeSlots);
        this.storageWrapper = storageWrapper;
        this.onChange = onChange;
    }

    @Override
    public boolean isItemValid(int slot, ItemStack stack) {
        return stack.m_41720_() instanceof IUpgradeItem<?> item && item.canAddUpgradeTo(storageWrapper, stack, true, false).isSuccessful();
    }

    @Override
    public int getSlotLimit(int slot) {
        return 1;
    }

    @Override
    protected void onContentsChanged(int slot) {
        wrappers = null;
        onChange.run();
    }

    private Map<Integer, IUpgradeWrapper> wrappers() {
        if (wrappers == null) {
            Map<Integer, IUpgradeWrapper> made = new LinkedHashMap<>();
            for (int slot = 0; slot < getSlots(); slot++) {
                ItemStack stack = getStackInSlot(slot);
                if (!(stack.m_41720_() instanceof IUpgradeItem<?> item)) continue;
                int s = slot;
                made.put(slot, item.getType().create(storageWrapper, stack, saved -> {
                    stacks.set(s, saved);
                    onChange.run();
                }));
            }
            wrappers = made;
        }
        return wrappers;
    }

    /** The wrappers of the installed upgrades of that type, in slot order. */
    @SuppressWarnings("unchecked")
    public <T extends IUpgradeWrapper> List<T> getTypeWrappers(UpgradeType<T> type) {
        List<T> out = new ArrayList<>();
        for (Map.Entry<Integer, IUpgradeWrapper> e : wrappers().entrySet())
            if (((IUpgradeItem<?>) getStackInSlot(e.getKey()).m_41720_()).getType() == type) out.add((T) e.getValue());
        return out;
    }

    public <T> List<T> getWrappersThatImplement(Class<T> upgradeClass) {
        List<T> out = new ArrayList<>();
        for (IUpgradeWrapper w : wrappers().values()) if (upgradeClass.isInstance(w)) out.add(upgradeClass.cast(w));
        return out;
    }

    /** How many installed upgrade stacks have an item that matches. */
    public int countItems(Predicate<Item> matches) {
        int count = 0;
        for (int slot = 0; slot < getSlots(); slot++) if (!getStackInSlot(slot).m_41619_() && matches.test(getStackInSlot(slot).m_41720_())) count++;
        return count;
    }
}
