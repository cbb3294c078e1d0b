/*
 * Feeds players from an AE2 grid instead of from the storage's own inventory. tick gets the grid
 * through AE2Bridge from the level and the upgrade stack. It then feeds either the ticking player
 * or each player found in a box around pos, and sets a short or long cooldown depending on whether
 * someone is still hungry. Feeding walks the grid's cached inventory for the first edible item
 * that matches the filter, extracts one, and runs its use from the slot saved as mainHandItem. Any
 * leftover item goes back to the grid, or to the player's inventory if the grid cannot take it.
 */
package org.galrator.ae2_additions.compat.backpack.wrapper;

import appeng.api.networking.IGrid;
import appeng.api.networking.storage.IStorageService;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;

import it.unimi.dsi.fastutil.objects.Object2LongMap;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.event.ForgeEventFactory;
import net.minecraftforge.items.IItemHandler;
import net.p3pp3rf1y.sophisticatedcore.api.IStorageWrapper;
import net.p3pp3rf1y.sophisticatedcore.upgrades.feeding.FeedingUpgradeWrapper;
import net.p3pp3rf1y.sophisticatedcore.upgrades.feeding.HungerLevel;
import net.p3pp3rf1y.sophisticatedcore.util.InventoryHelper;

import org.jetbrains.annotations.Nullable;
import org.galrator.ae2_additions.compat.backpack.core.AE2Bridge;

public class AE2FeedingUpgradeWrapper extends FeedingUpgradeWrapper {

    /**
     * The two cooldowns are passed to setCooldown: 100 when nobody is left hungry, 10 when someone
     * still is. FEEDING_RANGE sizes the box used when there is no entity.
     */
    private static final int COOLDOWN = 100;
    private static final int STILL_HUNGRY_COOLDOWN = 10;
    private static final int FEEDING_RANGE = 3;

    public AE2FeedingUpgradeWrapper(IStorageWrapper storageWrapper,
            ItemStack upgrade,
            Consumer<ItemStack> upgradeSaveHandler) {
        super(storageWrapper, upgrade, upgradeSaveHandler);
    }

    @Override
    public void tick(@Nullable Entity entity, Level level, BlockPos pos) {
        // Ticks driven by a non-player entity do nothing. A null entity is allowed and switches to
        // feeding the players near pos.
        if (isInCooldown(level) || (entity != null && !(entity instanceof Player))) {
            return;
        }

        // 获取 AE2 网络
        IGrid grid = AE2Bridge.getGrid(level, upgrade);
        // Without a reachable grid, no cooldown is set, so the check repeats on the next tick.
        if (grid == null) {
            return;
        }

        boolean hungryPlayer;
        if (entity == null) {
            // The lambda needs an effectively final holder. Because of the short-circuiting ||,
            // once one player is reported still hungry, the players after them in the list are not
            // fed this tick.
            AtomicBoolean stillHungryPlayer = new AtomicBoolean(false);
            AABB aabb = new AABB(pos).m_82400_(FEEDING_RANGE);
            level.m_142425_(EntityType.f_20532_, aabb, p -> true)
                    .forEach(player -> stillHungryPlayer.set(
                            stillHungryPlayer.get()
                                    || feedPlayerAndGetHungry(player, level, grid)));
            hungryPlayer = stillHungryPlayer.get();
        } else {
            hungryPlayer = feedPlayerAndGetHungry((Player) entity, level, grid);
        }
        // Example: one player at hungerLevel 6 eats an item and still has room, so the next try
        // comes after 10 instead of 100.
        if (hungryPlayer) {
            setCooldown(level, STILL_HUNGRY_COOLDOWN);
        } else {
            setCooldown(level, COOLDOWN);
        }
    }

    // 返回喂食后玩家是否仍然饥饿
    private boolean feedPlayerAndGetHungry(Player player, Level level, IGrid grid) {
        // hungerLevel is 20 minus the value read through m_36324_().m_38702_(). For example, 14
        // gives 6, and 0 means there is nothing to do.
        int hungerLevel = 20 - player.m_36324_().m_38702_();
        if (hungerLevel == 0) {
            return false;
        }
        // Reports still hungry only when an item was actually used and the value is still under
        // 20. If nothing could be fed, the result is false, which gives the long cooldown.
        return tryFeedingFoodFromAe2(level, hungerLevel, player, grid)
                && player.m_36324_().m_38702_() < 20;
    }

    // 从 AE2 尝试提取食物
    private boolean tryFeedingFoodFromAe2(Level level, int hungerLevel, Player player, IGrid grid) {
        IStorageService storageService = grid.getStorageService();
        if (storageService == null || storageService.getCachedInventory() == null) {
            return false;
        }

        // At most one item is used per call: iteration stops at the first key whose
        // tryFeedingStack succeeds, so the map's iteration order decides which food is eaten. The
        // amount check relies on the cached view, so extraction is checked again later.
        for (Object2LongMap.Entry<AEKey> entry : storageService.getCachedInventory()) {
            if (entry.getKey() instanceof AEItemKey itemKey && entry.getLongValue() > 0) {
                ItemStack stack = itemKey.toStack(1);
                if (tryFeedingStack(level, hungerLevel, player, grid, itemKey, stack)) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean tryFeedingStack(Level level, int hungerLevel, Player player, IGrid grid,
            AEItemKey itemKey, ItemStack stack) {
        // The 0.1 margin means a gap smaller than that does not count as hurt.
        boolean isHurt = player.m_21223_() < player.m_21233_() - 0.1f;
        if (isEdible(stack, player) && getFilterLogic().matchesFilter(stack)) {
            // Food is used either when the hunger rule in isHungryEnoughForFood allows it, or, if
            // shouldFeedImmediatelyWhenHurt is set, when the player is hurt and hungerLevel is
            // above zero.
            if (isHungryEnoughForFood(hungerLevel, stack, player)
                    || (shouldFeedImmediatelyWhenHurt() && hungerLevel > 0 && isHurt)) {

                // 从 AE2 提取食物
                long extracted = AE2Bridge.extractAmount(grid.getStorageService(), itemKey, 1);
                // The cache can list an item the grid no longer holds, so a failed extraction
                // simply moves on to the next entry.
                if (extracted <= 0) {
                    return false;
                }

                ItemStack mainHandItem = player.m_21205_();
                ItemStack singleItemCopy = itemKey.toStack(1);
                // The extracted item temporarily replaces the slot that held mainHandItem, so its
                // use runs as if held in MAIN_HAND. The finally block puts the original back.
                player.m_150109_().f_35974_.set(player.m_150109_().f_35977_, singleItemCopy);
                try {
                    InteractionResultHolder<ItemStack> ret = singleItemCopy.m_41682_(level, player,
                            InteractionHand.MAIN_HAND);
                    // Any result other than CONSUME gives the extracted item back to the grid and
                    // counts as not fed.
                    if (ret.m_19089_() != InteractionResult.CONSUME) {
                        // 使用失败，返回提取的物品
                        AE2Bridge.returnAmount(grid, itemKey, 1);
                        return false;
                    }

                    // The item's m_5922_ result passes through Forge's item-use-finish event, so
                    // listeners can replace the leftover stack.
                    ItemStack resultItem = ForgeEventFactory.onItemUseFinish(
                            player, singleItemCopy.m_41777_(), 0,
                            singleItemCopy.m_41720_().m_5922_(singleItemCopy, level, player));
                    // 处理剩余物品
                    if (!resultItem.m_41619_()) {
                        // The leftover goes into the grid for real. Whatever the grid rejects is
                        // handed to InventoryHelper.insertOrDropItem through the player's item
                        // handler.
                        ItemStack insertResult = AE2Bridge.tryInsertItemStack(grid, resultItem, false);
                        if (!insertResult.m_41619_()) {
                            player.getCapability(ForgeCapabilities.ITEM_HANDLER,
                                    Direction.UP).ifPresent(
                                    itemHandler -> InventoryHelper.insertOrDropItem(player, insertResult, itemHandler));
                        }
                    }
                } finally {
                    // The restore runs even when the use path throws, so the player never keeps
                    // the temporary item in place of mainHandItem.
                    player.m_150109_().f_35974_.set(player.m_150109_().f_35977_, mainHandItem);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * An item counts as edible only if m_41614_ holds and its food properties give a nutrition of
     * at least 1.
     */
    private static boolean isEdible(ItemStack stack, LivingEntity player) {
        if (!stack.m_41614_()) {
            return false;
        }
        FoodProperties foodProperties = stack.m_41720_().getFoodProperties(stack, player);
        return foodProperties != null && foodProperties.m_38744_() >= 1;
    }

    private boolean isHungryEnoughForFood(int hungerLevel, ItemStack stack, Player player) {
        FoodProperties foodProperties = stack.m_41720_().getFoodProperties(stack, player);
        if (foodProperties == null) {
            return false;
        }

        HungerLevel feedAtHungerLevel = getFeedAtHungerLevel();
        // With ANY, any nutrition is accepted regardless of hungerLevel.
        if (feedAtHungerLevel == HungerLevel.ANY) {
            return true;
        }

        int nutrition = foodProperties.m_38744_();
        // With HALF, only half the nutrition must fit, using integer division. For nutrition 8 and
        // hungerLevel 6: HALF gives 4 <= 6, so it feeds; otherwise 8 <= 6 fails.
        return (feedAtHungerLevel == HungerLevel.HALF ? nutrition / 2 : nutrition) <= hungerLevel;
    }
}
