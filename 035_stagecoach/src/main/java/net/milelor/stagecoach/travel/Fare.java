package net.milelor.stagecoach.travel;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.milelor.stagecoach.Stagecoach;
import net.milelor.stagecoach.config.StagecoachConfig;
import net.minecraft.core.HolderSet;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.jetbrains.annotations.Nullable;

/**
 * Item-mode fare: what a journey costs in items, whether the player has it, and which stacks were spent.
 *
 * <p>The cost item comes from {@link StagecoachConfig#costItem} and is resolved through the registry
 * ({@link #resolve}); it may be an item id or a {@code #tag}. A value that does not resolve is logged and
 * journeys cost XP instead.
 *
 * <p>{@link #peek} copies the matching stacks without removing them, {@link #take} removes them, and
 * {@link #giveBack} returns previously taken stacks.
 */
public final class Fare {

    private Fare() {
    }

    // Cost-item resolution, cached against the config instance it was resolved for.
    private static StagecoachConfig resolvedFor;
    @Nullable
    private static Item item;
    @Nullable
    private static TagKey<Item> tag;

    /**
     * Whether journeys are configured to cost items. Resolves against a new config on first use; a value
     * that resolves to nothing falls back to XP.
     */
    public static boolean itemMode() {
        StagecoachConfig cfg = StagecoachConfig.get();
        if (!cfg.itemCostEnabled) {
            return false;
        }
        resolve(cfg);
        // After resolve at most one of item and tag is set, so item takes precedence only in that
        // sense.
        if (item != null) {
            return true;
        }
        // Missing or empty tag => fall back to XP.
        if (tag == null) {
            return false;
        }
        // Tag membership is checked on every call rather than cached with the resolution, so an
        // existing but empty tag means XP.
        Optional<HolderSet.Named<Item>> entries = BuiltInRegistries.f_257033_.m_203431_(tag);
        return entries.isPresent() && entries.get().m_203632_() > 0;
    }

    /** The fare item (or a tag's first member) for display, or a fixed fallback item if nothing resolves. */
    public static ItemStack icon() {
        // Uses the cached resolution without calling resolve, so it reflects whichever config the
        // last itemMode call saw.
        if (item != null) {
            return new ItemStack(item);
        }
        if (tag != null) {
            Optional<HolderSet.Named<Item>> entries = BuiltInRegistries.f_257033_.m_203431_(tag);
            if (entries.isPresent() && entries.get().m_203632_() > 0) {
                return new ItemStack(entries.get().m_203662_(0));
            }
        }
        return new ItemStack(Items.f_42127_);
    }

    /** Whether {@code stack} is part of the fare. */
    public static boolean matches(ItemStack stack) {
        // Also uses only the cached item or tag; before any itemMode call both are null and
        // nothing matches.
        if (stack.m_41619_()) {
            return false;
        }
        if (item != null) {
            return stack.m_150930_(item);
        }
        return tag != null && stack.m_204117_(tag);
    }

    /** Total fare items across the main inventory and the offhand. */
    public static int count(Player player) {
        // Scans the same two lists as collect, so count and take agree on what the player has.
        Inventory inv = player.m_150109_();
        int total = 0;
        for (int i = 0; i < inv.f_35974_.size(); i++) {
            if (matches(inv.f_35974_.get(i))) {
                total += inv.f_35974_.get(i).m_41613_();
            }
        }
        for (int i = 0; i < inv.f_35976_.size(); i++) {
            if (matches(inv.f_35976_.get(i))) {
                total += inv.f_35976_.get(i).m_41613_();
            }
        }
        return total;
    }

    /**
     * Non-destructive: copies of the fare stacks {@code player} holds, up to {@code amount} items - the
     * same split {@link #take} would remove. Does NOT remove anything.
     */
    public static List<ItemStack> peek(Player player, int amount) {
        return collect(player, amount, false);
    }

    /**
     * Remove up to {@code amount} fare items from {@code player} and return copies of what was removed,
     * so {@link #giveBack} can refund exactly what was paid.
     */
    public static List<ItemStack> take(Player player, int amount) {
        // If the player holds fewer than amount, the returned list totals less; callers should
        // compare total(taken) with what they asked for.
        List<ItemStack> taken = collect(player, amount, true);
        player.m_150109_().m_6596_();
        return taken;
    }

    // Walk the fare stacks in slot order, taking (or merely copying) until `amount` is covered.
    private static List<ItemStack> collect(Player player, int amount, boolean remove) {
        List<ItemStack> taken = new ArrayList<>();
        Inventory inv = player.m_150109_();
        // Main inventory first, then the offhand for whatever is left; e.g. amount 10 with 6 in
        // main and 8 in offhand takes 6 then 4.
        int left = collectFrom(inv.f_35974_, amount, taken, remove);
        collectFrom(inv.f_35976_, left, taken, remove);
        return taken;
    }

    /**
     * Returns the shortfall still uncovered, 0 once amount is met; the loop stops as soon as left
     * reaches 0.
     */
    private static int collectFrom(List<ItemStack> slots, int left, List<ItemStack> taken, boolean remove) {
        for (int i = 0; i < slots.size() && left > 0; i++) {
            ItemStack stack = slots.get(i);
            if (matches(stack)) {
                int moved = Math.min(left, stack.m_41613_());
                taken.add(stack.m_255036_(moved));
                if (remove) {
                    stack.m_41774_(moved);
                }
                left -= moved;
            }
        }
        return left;
    }

    /** Return up to {@code amount} items from {@code paid} to the player, dropping what does not fit. */
    public static void giveBack(Player player, List<ItemStack> paid, int amount) {
        // Walks paid in order, so a partial refund returns the earliest-taken stacks first; e.g.
        // paid [6, 4] with amount 8 gives back 6 then 2.
        for (ItemStack stack : paid) {
            if (amount <= 0) {
                break;
            }
            int moved = Math.min(amount, stack.m_41613_());
            amount -= moved;
            ItemStack back = stack.m_255036_(moved);
            // Only what could not be added to the inventory is dropped, and an empty remainder is
            // not dropped.
            if (!player.m_150109_().m_36054_(back) && !back.m_41619_()) {
                player.m_36176_(back, false);
            }
        }
    }

    /** The sum of the counts across the stack list. */
    public static int total(List<ItemStack> stacks) {
        int sum = 0;
        for (ItemStack s : stacks) {
            sum += s.m_41613_();
        }
        return sum;
    }

    private static void resolve(StagecoachConfig cfg) {
        if (resolvedFor == cfg) {
            return;
        }
        // Recorded before parsing, so an invalid value is warned about once per config instance
        // rather than on every call.
        resolvedFor = cfg;
        item = null;
        tag = null;

        String raw = cfg.costItem;
        // A tag key is built without checking that the tag exists; itemMode later treats a missing
        // or empty tag as XP.
        if (raw.startsWith("#")) {
            @Nullable ResourceLocation id = ResourceLocation.m_135820_(raw.substring(1));
            if (id != null) {
                tag = TagKey.m_203882_(Registries.f_256913_, id);
            } else {
                Stagecoach.LOGGER.warn("config/stagecoach.json: costItem '{}' is not a valid tag - journeys cost XP", raw);
            }
            return;
        }

        @Nullable ResourceLocation id = ResourceLocation.m_135820_(raw);
        // An unknown id, or one that maps to Items.f_41852_, leaves item null so journeys fall
        // back to XP.
        if (id != null && BuiltInRegistries.f_257033_.m_7804_(id)
                && BuiltInRegistries.f_257033_.m_7745_(id) != Items.f_41852_) {
            item = BuiltInRegistries.f_257033_.m_7745_(id);
        } else {
            Stagecoach.LOGGER.warn("config/stagecoach.json: costItem '{}' is not an item - journeys cost XP", raw);
        }
    }
}
