// Stand-in for Sophisticated Backpacks' BackpackItem: a backpack; its stack answers the backpack wrapper capability,
// and while it sits in an entity's inventory on the server its tickable upgrades tick with it.
package net.p3pp3rf1y.sophisticatedbackpacks.backpack;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.common.util.LazyOptional;
import net.p3pp3rf1y.sophisticatedbackpacks.api.CapabilityBackpackWrapper;
import net.p3pp3rf1y.sophisticatedbackpacks.backpack.wrapper.BackpackWrapper;
import net.p3pp3rf1y.sophisticatedcore.upgrades.ITickableUpgrade;

public class BackpackItem extends Item {
    private final int numberOfSlots;
    private final int numberOfUpgradeSlots;

    public BackpackItem(int numberOfSlots, int numberOfUpgradeSlots) {
        super(new Item.Properties().m_41487_(1));
        this.numberOfSlots = numberOfSlots;
        this.numberOfUpgradeSlots = numberOfUpgradeSlots;
    }

    public int getNumberOfSlots() {
        return numberOfSlots;
    }

    public int getNumberOfUpgradeSlots() {
        return numberOfUpgradeSlots;
    }

    /** The stack answers with its backpack wrapper. */
    @Override
    public ICapabilityProvider initCapabilities(ItemStack stack, CompoundTag nbt) {
        return new ICapabilityProvider() {
            @Override
            public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
                return CapabilityBackpackWrapper.getCapabilityInstance().orEmpty(cap, LazyOptional.of(() -> BackpackWrapper.fromStack(stack)));
            }
        };
    }

    /** inventoryTick(ItemStack, Level, Entity, int, boolean) */
    @Override
    public void m_6883_(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
        if (level.m_5776_()) return;
        for (ITickableUpgrade upgrade : BackpackWrapper.fromStack(stack).getUpgradeHandler().getWrappersThatImplement(ITickableUpgrade.class))
            upgrade.tick(entity, level, entity.m_20183_());
    }
}
