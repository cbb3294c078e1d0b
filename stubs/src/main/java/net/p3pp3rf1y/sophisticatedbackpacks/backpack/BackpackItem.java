// Stand-in for Sophisticated Backpacks' BackpackItem: a backpack; its stack answers the backpack wrapper capability,
// while it sits in an entity's inventory on the server its tickable upgrades tick with it, and an item a player picks
// up is first offered to the pickup upgrades of the backpacks the player carries.
package net.p3pp3rf1y.sophisticatedbackpacks.backpack;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.entity.player.EntityItemPickupEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.p3pp3rf1y.sophisticatedbackpacks.api.CapabilityBackpackWrapper;
import net.p3pp3rf1y.sophisticatedbackpacks.backpack.wrapper.BackpackWrapper;
import net.p3pp3rf1y.sophisticatedbackpacks.util.PlayerInventoryProvider;
import net.p3pp3rf1y.sophisticatedcore.upgrades.ITickableUpgrade;
import net.p3pp3rf1y.sophisticatedcore.upgrades.pickup.PickupUpgradeWrapper;

@Mod.EventBusSubscriber(modid = "sophisticatedbackpacks")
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

    /** Forge's EntityItemPickupEvent: each carried backpack's enabled pickup upgrades take what they can of the stack;
     * when they take all of it the pickup is cancelled, else the rest goes on to the inventory. */
    @SubscribeEvent
    public static void onItemPickup(EntityItemPickupEvent event) {
        ItemEntity entity = event.getItem();
        ItemStack[] left = {entity.m_32055_()};
        PlayerInventoryProvider.get().runOnBackpacks(event.getEntity(), (backpack, handler, identifier, slot) -> {
            for (PickupUpgradeWrapper upgrade : BackpackWrapper.fromStack(backpack).getUpgradeHandler().getWrappersThatImplement(PickupUpgradeWrapper.class)) {
                if (upgrade.isEnabled()) left[0] = upgrade.pickup(entity.m_9236_(), left[0], false);
                if (left[0].m_41619_()) return true;
            }
            return false;
        });
        entity.m_32045_(left[0]);
        if (left[0].m_41619_()) event.setCanceled(true);
    }

    /** inventoryTick(ItemStack, Level, Entity, int, boolean) */
    @Override
    public void m_6883_(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
        if (level.m_5776_()) return;
        for (ITickableUpgrade upgrade : BackpackWrapper.fromStack(stack).getUpgradeHandler().getWrappersThatImplement(ITickableUpgrade.class))
            upgrade.tick(entity, level, entity.m_20183_());
    }
}
