/*
 * Tops up the player's inventory from a bound AE2 grid, driven by the backpack's refill filter
 * slots, and hands the tick to the inherited refill logic when no grid or storage service is
 * found. For each filter entry, refillPlayerFromAE2 works out how many items the target slot
 * lacks. It then extracts up to that many from AE2, inserts them, and sends any leftover back to
 * AE2. Results from the whole pass are folded into one success or one failure message. A server
 * player receives that message at most once per FEEDBACK_COOLDOWN window for each kind.
 */
package org.galrator.ae2_additions.compat.backpack.wrapper;

import appeng.api.networking.IGrid;
import appeng.api.networking.storage.IStorageService;
import appeng.api.stacks.AEItemKey;

import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.ItemHandlerHelper;
import net.p3pp3rf1y.sophisticatedbackpacks.upgrades.refill.RefillUpgradeWrapper;
import net.p3pp3rf1y.sophisticatedcore.api.IStorageWrapper;
import net.p3pp3rf1y.sophisticatedcore.util.InventoryHelper;

import org.galrator.ae2_additions.compat.backpack.core.AE2Bridge;
import org.galrator.ae2_additions.network.NetworkHandler;
import org.galrator.ae2_additions.network.UpgradeFeedbackPacket;
import org.galrator.ae2_additions.util.DebugLogger;

/**
 * AE2 Refill Upgrade Wrapper
 * 扩展原版 RefillUpgradeWrapper 的核心逻辑，但使用 AE2 作为物品来源
 * 优先从 AE2 补充，AE2 无法提供时拒绝操作
 */
public class AE2RefillUpgradeWrapper extends RefillUpgradeWrapper {
    /**
     * Handed to setCooldown after each AE2-backed pass; fallback passes leave cooldown handling to
     * the inherited tick.
     */
    private static final int COOLDOWN = 5;
    /**
     * Added to gameTime in sendFeedback; with a value of 20, a message sent at time 100 blocks
     * further messages of the same kind until 120.
     */
    private static final long FEEDBACK_COOLDOWN = 20L;

    /**
     * Success and failure are throttled separately, so a recent success message does not hold back
     * a failure message or the reverse.
     */
    private long nextSuccessFeedbackTime = 0;
    private long nextFailureFeedbackTime = 0;

    public AE2RefillUpgradeWrapper(IStorageWrapper backpackWrapper,
            ItemStack upgrade,
            Consumer<ItemStack> upgradeSaveHandler) {
        super(backpackWrapper, upgrade, upgradeSaveHandler);
        DebugLogger.info("AE2RefillUpgradeWrapper 已创建");
    }

    /**
     * 重写 tick 方法，使用 AE2 作为物品来源
     * 如果 AE2 无法提供物品，则拒绝补充操作
     */
    @Override
    public void tick(@Nullable Entity entity, Level level, BlockPos pos) {
        // Checked before the grid lookup, so neither the AE2 path nor the fallback runs during
        // cooldown.
        if (isInCooldown(level)) {
            return;
        }

        // The grid is looked up again on every tick from the level and the upgrade stack; a null
        // grid or storage service sends the tick to super.tick, which returns before COOLDOWN is
        // set here.
        IGrid grid = AE2Bridge.getGrid(level, this.upgrade);

        // 如果 AE2 不可用，回退到原版补充逻辑
        if (grid == null) {
            super.tick(entity, level, pos);
            return;
        }

        IStorageService storageService = grid.getStorageService();
        if (storageService == null) {
            super.tick(entity, level, pos);
            return;
        }

        // Only player entities are refilled; for any other or a null entity nothing moves, but the
        // cooldown is still set.
        if (entity instanceof Player player) {
            refillPlayerFromAE2(player, storageService);
        }

        setCooldown(level, COOLDOWN);
    }

    /**
     * 从 AE2 补充物品到玩家背包
     * 严格从 AE2 补充，AE2 找不到或为空时绝不补充
     */
    private void refillPlayerFromAE2(Player player, IStorageService storageService) {
        // Without an item handler capability there is nothing to refill, so the pass ends with no
        // feedback.
        IItemHandler playerInv = player.getCapability(ForgeCapabilities.ITEM_HANDLER).orElse(null);
        if (playerInv == null)
            return;

        // Single-element arrays let the lambda write results back, because captured locals must be
        // effectively final. Only the first failure reason is kept, and the first refilled filter
        // supplies the success icon.
        RefillFeedback[] failureFeedback = new RefillFeedback[] { null };
        ItemStack[] successStack = new ItemStack[] { ItemStack.f_41583_ };
        boolean[] didRefill = new boolean[] { false };

        InventoryHelper.iterate(getFilterLogic().getFilterHandler(), (slot, filter) -> {
            if (filter.m_41619_())
                return;

            // Filter slots with no configured target default to ANY, which searches the whole item
            // handler.
            TargetSlot targetSlot = getTargetSlots().getOrDefault(slot, TargetSlot.ANY);
            int missingCount = getMissingCountForTarget(player, playerInv, filter, targetSlot);

            // A matching stack from f_36096_.m_142621_() counts as already present. For example,
            // missing 24 with 10 there leaves 14 to fetch, and the min stops the count going below
            // zero.
            if (ItemHandlerHelper.canItemStacksStack(player.f_36096_.m_142621_(), filter)) {
                missingCount -= Math.min(missingCount, player.f_36096_.m_142621_().m_41613_());
            }

            if (missingCount <= 0)
                return;

            // 从 AE2 提取物品
            AEItemKey itemKey = AEItemKey.of(filter);
            if (itemKey == null)
                return;

            // Zero or less available records a no-match reason, and iteration moves on to the next
            // filter.
            long available = AE2Bridge.getAvailableAmount(storageService, filter);
            if (available <= 0) {
                if (failureFeedback[0] == null) {
                    failureFeedback[0] = RefillFeedback.noMatch(filter);
                }
                return;
            }

            // 实际提取数量 = min(需要填满槽位的数量, AE2可用数量, 物品最大堆叠)
            int toExtract = (int) Math.min(missingCount, Math.min(available, filter.m_41741_()));
            // Guards the case where the filter's m_41741_() is zero or less.
            if (toExtract <= 0) {
                if (failureFeedback[0] == null) {
                    failureFeedback[0] = RefillFeedback.noMatch(filter);
                }
                return;
            }

            // The amount returned may be less than toExtract when AE2 yields fewer items.
            long extracted = extractFromAe2(storageService, itemKey, toExtract);

            if (extracted > 0) {
                ItemStack extractedStack = filter.m_41777_();
                extractedStack.m_41764_((int) extracted);

                // 填入玩家槽位，放不下的部分退回 AE2
                ItemStack remaining = fillPlayerSlot(player, playerInv, extractedStack, targetSlot);

                // A leftover means only part or none of the stack fit. It goes back to AE2 as a
                // no-space reason, and this filter does not count as a success even if some items
                // were placed.
                if (!remaining.m_41619_()) {
                    returnToAe2(storageService, itemKey, remaining.m_41613_());
                    if (failureFeedback[0] == null) {
                        failureFeedback[0] = RefillFeedback.noSpace(filter);
                    }
                    return;
                }

                // Only the first successful filter sets the icon; later ones just keep didRefill
                // true.
                if (!didRefill[0]) {
                    successStack[0] = filter.m_255036_(1);
                }
                didRefill[0] = true;
                DebugLogger.debug("AE2Refill: 补充了 {} 个 {} 到玩家 {}", extracted - remaining.m_41613_(), filter.m_41720_().m_5524_(),
                        player.m_7755_().getString());
            } else if (failureFeedback[0] == null) {
                failureFeedback[0] = RefillFeedback.noMatch(filter);
            }
        });

        // Any success outranks the collected failures, so each pass sends at most one message.
        if (didRefill[0]) {
            sendFeedback(player, "message.ae2_additions.refill.success", successStack[0], true);
        } else if (failureFeedback[0] != null) {
            sendFeedback(player, failureFeedback[0].translationKey(), failureFeedback[0].stack(), false);
        }
    }

    /**
     * 计算目标槽位的缺失数量
     */
    private int getMissingCountForTarget(Player player, IItemHandler playerInv, ItemStack filter, TargetSlot targetSlot) {
        // For ANY, the first stackable slot decides the result: a slot at m_41741_ 64 with
        // m_41613_ 50 gives 14, and later matching slots are not examined. With no stackable slot,
        // a full m_41741_ of the filter is requested.
        if (targetSlot == TargetSlot.ANY) {
            for (int i = 0; i < playerInv.getSlots(); i++) {
                ItemStack stack = playerInv.getStackInSlot(i);
                if (ItemHandlerHelper.canItemStacksStack(stack, filter)) {
                    return Math.max(0, stack.m_41741_() - stack.m_41613_());
                }
            }
            return filter.m_41741_();
        } else {
            // A stackable target gives the filter's m_41741_ minus the current count. A target
            // holding something else gives 0, so nothing is pulled, and a target passing m_41619_
            // asks for a full m_41741_.
            ItemStack targetStack = getTargetStack(player, targetSlot);
            if (ItemHandlerHelper.canItemStacksStack(targetStack, filter)) {
                return filter.m_41741_() - targetStack.m_41613_();
            }
            return targetStack.m_41619_() ? filter.m_41741_() : 0;
        }
    }

    /**
     * 获取目标槽位的物品栈
     */
    private ItemStack getTargetStack(Player player, TargetSlot targetSlot) {
        // TOOLBAR_1 to TOOLBAR_9 read inventory indices 0 to 8 through m_8020_; any other value
        // yields f_41583_.
        return switch (targetSlot) {
            case MAIN_HAND -> player.m_21205_();
            case OFF_HAND -> getActualOffhandSlot(player);
            case TOOLBAR_1 -> player.m_150109_().m_8020_(0);
            case TOOLBAR_2 -> player.m_150109_().m_8020_(1);
            case TOOLBAR_3 -> player.m_150109_().m_8020_(2);
            case TOOLBAR_4 -> player.m_150109_().m_8020_(3);
            case TOOLBAR_5 -> player.m_150109_().m_8020_(4);
            case TOOLBAR_6 -> player.m_150109_().m_8020_(5);
            case TOOLBAR_7 -> player.m_150109_().m_8020_(6);
            case TOOLBAR_8 -> player.m_150109_().m_8020_(7);
            case TOOLBAR_9 -> player.m_150109_().m_8020_(8);
            default -> ItemStack.f_41583_;
        };
    }

    /**
     * 将提取的物品填入玩家槽位
     * @return 无法放入的物品栈（空表示全部放入成功）
     */
    private ItemStack fillPlayerSlot(Player player, IItemHandler playerInv, ItemStack stackToAdd, TargetSlot targetSlot) {
        if (targetSlot == TargetSlot.ANY) {
            // 尝试填入现有的同类物品栈
            for (int i = 0; i < playerInv.getSlots(); i++) {
                ItemStack slotStack = playerInv.getStackInSlot(i);
                if (ItemHandlerHelper.canItemStacksStack(slotStack, stackToAdd)) {
                    int space = slotStack.m_41741_() - slotStack.m_41613_();
                    if (space <= 0) {
                        return stackToAdd;
                    }
                    int moved = Math.min(space, stackToAdd.m_41613_());
                    slotStack.m_41769_(moved);

                    if (moved >= stackToAdd.m_41613_()) {
                        return ItemStack.f_41583_;
                    } else {
                        // The leftover is a copy reduced by moved; adding 24 to a slot with space
                        // 10 returns 14.
                        ItemStack remaining = stackToAdd.m_41777_();
                        remaining.m_41774_(moved);
                        return remaining;
                    }
                }
            }

            // 放入空槽位
            ItemStack remaining = stackToAdd.m_41777_();
            for (int i = 0; i < playerInv.getSlots() && !remaining.m_41619_(); i++) {
                if (playerInv.getStackInSlot(i).m_41619_()) {
                    remaining = playerInv.insertItem(i, remaining, false);
                }
            }
            return remaining;
        } else {
            return fillSpecificSlot(player, stackToAdd, targetSlot);
        }
    }

    /**
     * 从 AE2 提取物品
     */
    private long extractFromAe2(IStorageService storageService, AEItemKey itemKey, int toExtract) {
        return AE2Bridge.extractAmount(storageService, itemKey, toExtract);
    }

    /**
     * 将多余的物品退回 AE2
     */
    private void returnToAe2(IStorageService storageService, AEItemKey itemKey, int amount) {
        // Receives the leftover count, so AE2 gets back exactly what could not be placed.
        AE2Bridge.returnAmount(storageService, itemKey, amount);
    }

    /**
     * 填充特定槽位
     * @return 无法放入的物品栈（空表示全部放入成功）
     */
    private ItemStack fillSpecificSlot(Player player, ItemStack stackToAdd, TargetSlot targetSlot) {
        ItemStack targetStack = getTargetStack(player, targetSlot);

        if (targetStack.m_41619_()) {
            // A copy is stored so the caller's stackToAdd is never shared with the inventory.
            setTargetStack(player, targetSlot, stackToAdd.m_41777_());
            return ItemStack.f_41583_;
        } else if (ItemHandlerHelper.canItemStacksStack(targetStack, stackToAdd)) {
            // Example: a target at 60 with a limit of 64 and 10 to add takes 4 and returns 6.
            int space = targetStack.m_41741_() - targetStack.m_41613_();
            if (space >= stackToAdd.m_41613_()) {
                targetStack.m_41769_(stackToAdd.m_41613_());
                return ItemStack.f_41583_;
            } else {
                targetStack.m_41769_(space);
                ItemStack remaining = stackToAdd.m_41777_();
                remaining.m_41774_(space);
                return remaining;
            }
        }
        // The target holds a different item, so nothing is placed and the whole stack is returned.
        return stackToAdd;
    }

    /**
     * 设置目标槽位的物品栈
     */
    private void setTargetStack(Player player, TargetSlot targetSlot, ItemStack stack) {
        // Uses the same indices as getTargetStack. OFF_HAND writes element 0 of f_35976_, the list
        // getActualOffhandSlot reads, and any other value writes nothing.
        switch (targetSlot) {
            case MAIN_HAND -> player.m_21008_(InteractionHand.MAIN_HAND, stack);
            case OFF_HAND -> player.m_150109_().f_35976_.set(0, stack);
            case TOOLBAR_1 -> player.m_150109_().m_6836_(0, stack);
            case TOOLBAR_2 -> player.m_150109_().m_6836_(1, stack);
            case TOOLBAR_3 -> player.m_150109_().m_6836_(2, stack);
            case TOOLBAR_4 -> player.m_150109_().m_6836_(3, stack);
            case TOOLBAR_5 -> player.m_150109_().m_6836_(4, stack);
            case TOOLBAR_6 -> player.m_150109_().m_6836_(5, stack);
            case TOOLBAR_7 -> player.m_150109_().m_6836_(6, stack);
            case TOOLBAR_8 -> player.m_150109_().m_6836_(7, stack);
            case TOOLBAR_9 -> player.m_150109_().m_6836_(8, stack);
        }
    }

    /**
     * 获取实际副手槽位
     */
    private ItemStack getActualOffhandSlot(Player player) {
        return player.m_150109_().f_35976_.get(0);
    }

    private void sendFeedback(Player player, String translationKey, ItemStack stack, boolean success) {
        // Only a ServerPlayer gets a packet; for other players the throttle times stay untouched.
        if (player instanceof ServerPlayer serverPlayer) {
            long gameTime = player.m_9236_().m_46467_();

            if (success) {
                if (gameTime < nextSuccessFeedbackTime)
                    return;
                nextSuccessFeedbackTime = gameTime + FEEDBACK_COOLDOWN;
            } else {
                if (gameTime < nextFailureFeedbackTime)
                    return;
                nextFailureFeedbackTime = gameTime + FEEDBACK_COOLDOWN;
            }

            NetworkHandler.sendToPlayer(serverPlayer, new UpgradeFeedbackPacket(translationKey, stack, success));
        }
    }

    /**
     * Pairs a message key with the m_255036_(1) form of the filter, which is shown alongside the
     * message.
     */
    private record RefillFeedback(String translationKey, ItemStack stack) {
        private static RefillFeedback noMatch(ItemStack stack) {
            return new RefillFeedback("message.ae2_additions.refill.no_match", stack.m_255036_(1));
        }

        private static RefillFeedback noSpace(ItemStack stack) {
            return new RefillFeedback("message.ae2_additions.refill.no_space", stack.m_255036_(1));
        }
    }
}
