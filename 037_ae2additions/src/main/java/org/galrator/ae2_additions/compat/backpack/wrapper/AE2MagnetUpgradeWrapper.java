/*
 * Replaces the magnet upgrade's tick so that nearby item entities go into an AE2 grid, falling
 * back to the storage's own inventory when no grid is found. Experience orbs are pulled into the
 * storage's fluid handler as experience fluid. tick runs only on the server and outside cooldown.
 * It takes the smaller of the item and orb cooldowns, so a busy pass brings the next one closer.
 * canNotPickup applies the same persistent-data opt-outs to both items and orbs.
 */
package org.galrator.ae2_additions.compat.backpack.wrapper;

import appeng.api.networking.IGrid;

import java.util.List;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.fluids.capability.IFluidHandler;
import net.p3pp3rf1y.sophisticatedcore.api.IStorageWrapper;
import net.p3pp3rf1y.sophisticatedcore.init.ModFluids;
import net.p3pp3rf1y.sophisticatedcore.inventory.ITrackedContentsItemHandler;
import net.p3pp3rf1y.sophisticatedcore.upgrades.magnet.MagnetUpgradeWrapper;
import net.p3pp3rf1y.sophisticatedcore.util.XpHelper;

import org.galrator.ae2_additions.compat.backpack.core.AE2Bridge;
import org.galrator.ae2_additions.mixin.ItemEntityAccessor;
import org.galrator.ae2_additions.util.DebugLogger;

public class AE2MagnetUpgradeWrapper extends MagnetUpgradeWrapper {

    // 无限拾取延迟
    private static final int INFINITE_PICKUP_DELAY = 32767;

    public AE2MagnetUpgradeWrapper(IStorageWrapper storageWrapper,
            ItemStack upgrade,
            Consumer<ItemStack> upgradeSaveHandler) {
        super(storageWrapper, upgrade, upgradeSaveHandler);
        DebugLogger.info("AE2MagnetUpgradeWrapper 已创建");
    }

    /**
     * 拾取物品 - 直接调用 AE2 网络
     */
    private int pickupItems(@Nullable Entity entity, Level world, BlockPos pos) {
        // Both the item and orb searches use a box around pos sized by upgradeItem.getRadius().
        List<ItemEntity> itemEntities = world.m_6443_(ItemEntity.class,
                new AABB(pos).m_82400_(upgradeItem.getRadius()), e -> true);

        // An empty area returns 10, the same short cooldown as a successful pickup.
        if (itemEntities.isEmpty()) {
            return 10;
        }

        // 没有拾取任何物品的tick进行一次40 tick的tick cooldown
        int cooldown = 40;
        for (ItemEntity itemEntity : itemEntities) {
            // 检查是否允许拾取
            int pickupDelay = ((ItemEntityAccessor) itemEntity).ae2_additions$getPickupDelay();
            // Items are skipped when dead, when their pickup delay, read through the mixin
            // accessor, equals INFINITE_PICKUP_DELAY, when they fail the filter, or when their
            // persistent data opts out.
            if (itemEntity.m_6084_()
                    && pickupDelay != INFINITE_PICKUP_DELAY
                    && getFilterLogic().matchesFilter(itemEntity.m_32055_())
                    && !canNotPickup(itemEntity, entity)) {

                // A single successful insert is enough for the short cooldown. For example, with
                // three items where only one fits, the result is 10.
                if (tryToInsertItemToAE2(itemEntity, world)) {
                    cooldown = 10;
                }
            }
        }
        return cooldown;
    }

    /**
     * 尝试将物品插入到 AE2 网络
     */
    private boolean tryToInsertItemToAE2(ItemEntity itemEntity, Level world) {
        // 获取网络（on-demand）
        IGrid grid = AE2Bridge.getGrid(world, this.upgrade);
        // Without a grid, pickup still works through the storage inventory, so the magnet keeps
        // working when the network is unreachable.
        if (grid == null) {
            // 没有网络，尝试插入到背包
            return tryToInsertItemToBackpack(itemEntity);
        }

        // 获取物品
        ItemStack stack = itemEntity.m_32055_();

        // 插入到 AE2 网络
        ItemStack remaining = AE2Bridge.tryInsertItemStack(grid, stack, false);

        // Example: a 64-item stack with 14 left over gives 50 inserted. The entity's own stack
        // shrinks to 14 and stays in the world; at 0 the entity is removed.
        if (remaining.m_41613_() < stack.m_41613_()) {
            // 有物品被插入
            int inserted = stack.m_41613_() - remaining.m_41613_();
            stack.m_41774_(inserted);

            if (stack.m_41619_()) {
                itemEntity.m_146870_();
            } else {
                itemEntity.m_32045_(stack);
            }

            DebugLogger.debug("AE2Magnet: 插入 {} 个 {} 到 AE2",
                    inserted, stack.m_41720_().m_5524_());
            return true;
        }

        return false;
    }

    /**
     * 无网络时插入到背包
     */
    private boolean tryToInsertItemToBackpack(ItemEntity itemEntity) {
        ItemStack stack = itemEntity.m_32055_();

        ITrackedContentsItemHandler inventory = this.storageWrapper
                .getInventoryForUpgradeProcessing();

        // 先模拟
        ItemStack simulatedRemaining = inventory.insertItem(stack, true);
        // A simulated insert that would take nothing ends the attempt without touching the entity.
        if (simulatedRemaining.m_41613_() == stack.m_41613_()) {
            return false; // 无法插入
        }

        // 实际插入
        ItemStack remaining = inventory.insertItem(stack, false);
        // The entity's stack is replaced by whatever the real insert left over, and the entity is
        // removed when that leftover is empty.
        itemEntity.m_32045_(remaining);

        if (remaining.m_41619_()) {
            itemEntity.m_146870_();
        }

        return true;
    }

    @Override
    public void tick(@Nullable Entity entity, Level world, BlockPos pos) {
        // The client side does nothing, so entities are moved and cooldowns are set only on the
        // server.
        if (world.f_46443_) {
            return;
        }

        if (isInCooldown(world)) {
            return;
        }

        // When item pickup is off, 40 stands in. Math.min then lets the orb pass lower it: for
        // example, items 40 and orbs 10 give 10.
        var cooldown = this.shouldPickupItems() ? this.pickupItems(entity, world, pos) : 40;
        if (this.shouldPickupXp() && canFillStorageWithXp()) {
            cooldown = Math.min(cooldown, pickupXpOrbs(entity, world, pos));
        }

        setCooldown(world, cooldown);
    }

    /**
     * A simulated fill of one unit of experience fluid tests for tank room. A storage without a
     * fluid handler yields false, so orbs are left alone.
     */
    private boolean canFillStorageWithXp() {
        return storageWrapper.getFluidHandler()
                .map(fluidHandler -> fluidHandler.fill(
                        ModFluids.EXPERIENCE_TAG,
                        1,
                        ModFluids.XP_STILL.get(),
                        IFluidHandler.FluidAction.SIMULATE) > 0)
                .orElse(false);
    }

    private int pickupXpOrbs(@Nullable Entity entity, Level world, BlockPos pos) {
        List<ExperienceOrb> xpEntities = world.m_6443_(ExperienceOrb.class,
                new AABB(pos).m_82400_(upgradeItem.getRadius()), e -> true);

        if (xpEntities.isEmpty()) {
            return 10;
        }

        var cooldown = 10;
        for (ExperienceOrb xpOrb : xpEntities) {
            // The loop stops at the first orb that is alive and allowed but could not be stored,
            // and switches to the long cooldown. Orbs blocked by canNotPickup are skipped and do
            // not end the loop.
            if (xpOrb.m_6084_() && !canNotPickup(xpOrb, entity) && !tryToFillTank(xpOrb, entity, world)) {
                cooldown = 40;
                break;
            }
        }
        return cooldown;
    }

    private boolean tryToFillTank(ExperienceOrb xpOrb, @Nullable Entity entity, Level world) {
        // The orb's experience, read through m_20801_, is converted to a fluid amount before
        // filling for real.
        int amountToTransfer = XpHelper.experienceToLiquid(xpOrb.m_20801_());
        return storageWrapper.getFluidHandler()
                .map(fluidHandler -> {
                    int amountAdded = fluidHandler.fill(ModFluids.EXPERIENCE_TAG, amountToTransfer,
                            ModFluids.XP_STILL.get(), IFluidHandler.FluidAction.EXECUTE);
                    if (amountAdded > 0) {
                        xpOrb.f_20770_ = 0;
                        xpOrb.m_146870_();
                        // When only part of the fluid fits, the original orb is removed and the
                        // rest is converted back and spawned as a new orb at the same position.
                        // The int cast drops any fractional experience.
                        if (amountToTransfer > amountAdded) {
                            world.m_7967_(new ExperienceOrb(world, xpOrb.m_20185_(), xpOrb.m_20186_(), xpOrb.m_20189_(),
                                    (int) XpHelper.liquidToExperience(amountToTransfer - amountAdded)));
                        }
                        return true;
                    }

                    return false;
                })
                .orElse(false);
    }

    private boolean canNotPickup(Entity pickedUpEntity, @Nullable Entity entity) {
        CompoundTag data = pickedUpEntity.getPersistentData();
        // For a player carrier, the key PreventRemoteMovement alone blocks pickup. For any other
        // carrier, including null, it blocks only when AllowMachineRemoteMovement is absent; both
        // keys are checked through m_128441_.
        return entity instanceof Player ? data.m_128441_("PreventRemoteMovement")
                : data.m_128441_("PreventRemoteMovement") && !data.m_128441_("AllowMachineRemoteMovement");
    }
}
