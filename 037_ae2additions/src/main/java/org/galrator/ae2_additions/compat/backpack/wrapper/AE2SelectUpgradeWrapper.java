/*
 * Pulls one stack of an item matching a given filter from the bound AE2 grid into the player's
 * inventory on request. pickItem first resolves the grid and looks for a stored key with a
 * positive count. It tries the exact key, then the IGNORE_DAMAGE_ONLY comparison, then SAME_ITEM.
 * It then chooses a slot according to the pick context, extracts no more than that slot can hold,
 * and places the items. Each failing step maps to a PickResult that carries a message key and a
 * success flag.
 */
package org.galrator.ae2_additions.compat.backpack.wrapper;

import appeng.api.networking.IGrid;
import appeng.api.networking.storage.IStorageService;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;

import it.unimi.dsi.fastutil.objects.Object2LongMap;

import java.util.function.Consumer;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.ItemHandlerHelper;
import net.p3pp3rf1y.sophisticatedcore.api.IStorageWrapper;
import net.p3pp3rf1y.sophisticatedcore.upgrades.UpgradeWrapperBase;

import org.jetbrains.annotations.Nullable;
import org.galrator.ae2_additions.compat.backpack.core.AE2Bridge;
import org.galrator.ae2_additions.compat.backpack.item.AE2SelectUpgradeItem;
import org.galrator.ae2_additions.network.TerminalPickPacket;

public class AE2SelectUpgradeWrapper extends UpgradeWrapperBase<AE2SelectUpgradeWrapper, AE2SelectUpgradeItem> {

    public AE2SelectUpgradeWrapper(
            IStorageWrapper storageWrapper,
            ItemStack upgrade,
            Consumer<ItemStack> upgradeSaveHandler) {
        super(storageWrapper, upgrade, upgradeSaveHandler);
    }

    /**
     * The slot is chosen before extracting, so AE2 is drawn from only when there is room, and
     * nothing ever has to be returned. For example, a slot capacity of 20 on an item with a stack
     * size of 64 extracts 20.
     */
    public PickResult pickItem(Player player, ItemStack filter, TerminalPickPacket.PickContext context) {
        if (filter.m_41619_()) {
            return PickResult.INVALID_TARGET;
        }

        IGrid grid = AE2Bridge.getGrid(player.m_9236_(), this.upgrade);
        if (grid == null) {
            return PickResult.NOT_BOUND;
        }

        IStorageService storageService = grid.getStorageService();
        AEItemKey matchedKey = findBestMatch(storageService, filter);
        if (matchedKey == null) {
            return PickResult.NO_MATCH;
        }

        PlacementPlan placementPlan = findPlacement(player.m_150109_(), matchedKey.toStack(1), context);
        if (placementPlan == null) {
            return PickResult.NO_SPACE;
        }

        int toExtract = Math.min(matchedKey.getMaxStackSize(), placementPlan.capacity());
        long extracted = AE2Bridge.extractAmount(storageService, matchedKey, toExtract);
        if (extracted <= 0) {
            return PickResult.NO_MATCH;
        }

        // The stack is built from the count actually extracted, which may be below toExtract;
        // m_6596_ and m_38946_ follow the write.
        placeIntoInventory(player.m_150109_(), placementPlan.slot(), matchedKey.toStack((int) extracted));
        player.m_150109_().m_6596_();
        player.f_36096_.m_38946_();
        return PickResult.SUCCESS;
    }

    @Nullable
    private AEItemKey findBestMatch(@Nullable IStorageService storageService, ItemStack filter) {
        // A missing service or cached inventory yields null, which pickItem reports as NO_MATCH.
        if (storageService == null || storageService.getCachedInventory() == null) {
            return null;
        }

        AEItemKey exactKey = AEItemKey.of(filter);
        // The exact key is used only if its cached count is positive.
        if (exactKey != null && storageService.getCachedInventory().get(exactKey) > 0) {
            return exactKey;
        }

        AEItemKey damageOnlyMatch = findFirstMatch(storageService, filter, MatchMode.IGNORE_DAMAGE_ONLY);
        if (damageOnlyMatch != null) {
            return damageOnlyMatch;
        }

        return findFirstMatch(storageService, filter, MatchMode.SAME_ITEM);
    }

    @Nullable
    private AEItemKey findFirstMatch(IStorageService storageService, ItemStack filter, MatchMode matchMode) {
        // Returns the first hit in the cached inventory's iteration order, so with several
        // candidates the chosen key depends on that order. Non-item keys and non-positive counts
        // are skipped.
        for (Object2LongMap.Entry<AEKey> entry : storageService.getCachedInventory()) {
            if (!(entry.getKey() instanceof AEItemKey itemKey) || entry.getLongValue() <= 0) {
                continue;
            }

            ItemStack candidate = itemKey.toStack(1);
            if (matchMode.matches(candidate, filter)) {
                return itemKey;
            }
        }
        return null;
    }

    @Nullable
    private PlacementPlan findPlacement(Inventory inventory, ItemStack stack, TerminalPickPacket.PickContext context) {
        // WORLD first tries the slot at index f_35977_, then falls through to the shared search at
        // the end.
        if (context == TerminalPickPacket.PickContext.WORLD) {
            PlacementPlan selected = getPlacementForSlot(inventory, inventory.f_35977_, stack);
            if (selected != null) {
                return selected;
            }
        }

        if (context == TerminalPickPacket.PickContext.GUI) {
            // GUI searches from 9 to the end of f_35974_, then 0 to 9 with nothing excluded (-1).
            // The other contexts exclude index f_35977_ in both ranges.
            PlacementPlan mainInventory = findPlacementInRange(inventory, stack, 9, inventory.f_35974_.size(), inventory.f_35977_);
            if (mainInventory != null) {
                return mainInventory;
            }
            return findPlacementInRange(inventory, stack, 0, 9, -1);
        }

        PlacementPlan mainInventory = findPlacementInRange(inventory, stack, 9, inventory.f_35974_.size(), inventory.f_35977_);
        if (mainInventory != null) {
            return mainInventory;
        }
        return findPlacementInRange(inventory, stack, 0, 9, inventory.f_35977_);
    }

    @Nullable
    private PlacementPlan findPlacementInRange(Inventory inventory, ItemStack stack, int start, int end, int excludedSlot) {
        // The first pass returns the first slot passing m_41619_. Partly filled stacks are
        // considered only when the range has none; the capacity is the smaller of the item's
        // m_41741_ and the inventory's m_6893_.
        for (int slot = start; slot < end; slot++) {
            if (slot != excludedSlot && inventory.f_35974_.get(slot).m_41619_()) {
                return new PlacementPlan(slot, Math.min(stack.m_41741_(), inventory.m_6893_()));
            }
        }

        for (int slot = start; slot < end; slot++) {
            if (slot == excludedSlot) {
                continue;
            }

            PlacementPlan placementPlan = getPlacementForSlot(inventory, slot, stack);
            if (placementPlan != null) {
                return placementPlan;
            }
        }

        return null;
    }

    @Nullable
    private PlacementPlan getPlacementForSlot(Inventory inventory, int slot, ItemStack stack) {
        ItemStack slotStack = inventory.f_35974_.get(slot);
        if (slotStack.m_41619_()) {
            return new PlacementPlan(slot, Math.min(stack.m_41741_(), inventory.m_6893_()));
        }

        if (!ItemHandlerHelper.canItemStacksStack(slotStack, stack)) {
            return null;
        }

        // Example: with both limits at 64 and 60 already in the slot, capacity is 4; a full slot
        // gives 0 and is skipped.
        int capacity = Math.min(slotStack.m_41741_(), inventory.m_6893_()) - slotStack.m_41613_();
        if (capacity <= 0) {
            return null;
        }

        return new PlacementPlan(slot, capacity);
    }

    /**
     * Relies on the plan still holding. A slot passing m_41619_ takes the new stack, otherwise the
     * count grows in place, and the amount stays within capacity because pickItem capped the
     * extraction.
     */
    private void placeIntoInventory(Inventory inventory, int slot, ItemStack stack) {
        ItemStack slotStack = inventory.f_35974_.get(slot);
        if (slotStack.m_41619_()) {
            inventory.f_35974_.set(slot, stack);
            return;
        }

        slotStack.m_41769_(stack.m_41613_());
    }

    /**
     * slot indexes f_35974_, and capacity is how many more items fit there.
     */
    private record PlacementPlan(int slot, int capacity) {
    }

    public enum PickResult {
        SUCCESS("message.ae2_additions.select.success", true),
        NOT_BOUND("message.ae2_additions.select.not_bound", false),
        NO_MATCH("message.ae2_additions.select.no_match", false),
        NO_SPACE("message.ae2_additions.select.no_space", false),
        NO_UPGRADE("message.ae2_additions.select.no_upgrade", false),
        INVALID_TARGET("message.ae2_additions.select.invalid_target", false);

        private final String translationKey;
        private final boolean success;

        PickResult(String translationKey, boolean success) {
            this.translationKey = translationKey;
            this.success = success;
        }

        public String getTranslationKey() {
            return translationKey;
        }

        public boolean isSuccess() {
            return success;
        }
    }

    private enum MatchMode {
        /**
         * Requires equal m_41720_ values and m_41763_ on both stacks. Copies are set with
         * m_41721_(0) so the originals stay untouched, then compared with m_41656_ and with
         * tagsEqual on their m_41783_ tags.
         */
        IGNORE_DAMAGE_ONLY {
            @Override
            boolean matches(ItemStack candidate, ItemStack filter) {
                if (candidate.m_41619_() || filter.m_41619_() || candidate.m_41720_() != filter.m_41720_()) {
                    return false;
                }
                if (!candidate.m_41763_() || !filter.m_41763_()) {
                    return false;
                }

                ItemStack candidateCopy = candidate.m_41777_();
                ItemStack filterCopy = filter.m_41777_();
                candidateCopy.m_41721_(0);
                filterCopy.m_41721_(0);
                return ItemStack.m_41656_(candidateCopy, filterCopy) && tagsEqual(candidateCopy.m_41783_(), filterCopy.m_41783_());
            }
        },
        /**
         * Only the m_41720_ values are compared, so stacks that differ in anything else still
         * match.
         */
        SAME_ITEM {
            @Override
            boolean matches(ItemStack candidate, ItemStack filter) {
                return !candidate.m_41619_()
                        && !filter.m_41619_()
                        && candidate.m_41720_() == filter.m_41720_();
            }
        };

        abstract boolean matches(ItemStack candidate, ItemStack filter);

        /**
         * Null equals only null, so a null tag and a non-null tag never match; otherwise
         * CompoundTag.equals decides.
         */
        private static boolean tagsEqual(@Nullable CompoundTag first, @Nullable CompoundTag second) {
            if (first == null) {
                return second == null;
            }
            return first.equals(second);
        }
    }
}
