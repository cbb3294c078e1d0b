/*
 * Turns a shift-click on a merchant menu's result slot into a bulk trade, while other slots keep
 * the parent's behaviour. On the server the trade count is bounded by the items held and the
 * offer's remaining uses, then binary-searched, with each candidate tried on fresh copies of the
 * slot stacks. The winning count is replayed on one more set of copies, these are written back to
 * the payment and player slots, and the merchant's trade method is called once per trade.
 */
package com.mirelix.merchant;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.Merchant;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;

/**
 * Extends {@link MerchantMenu} and overrides {@link #m_7648_(Player, int)} to allow
 * shift-clicking the result slot to complete as many trades as possible in a single action.
 *
 * <p>The number of trades is found by binary search and is clamped to the offer's
 * remaining uses so the offer becomes correctly out-of-stock.
 */
public class MireLixMenu extends MerchantMenu {

    /**
     * Slot numbering the code relies on: two payment slots, the result slot, then player slots 3
     * to 38. Snapshot arrays use the same indices.
     */
    private static final int PAYMENT1_SLOT = 0;
    private static final int PAYMENT2_SLOT = 1;
    private static final int RESULT_SLOT   = 2;
    private static final int PLAYER_START  = 3;
    private static final int PLAYER_END    = 39; // exclusive

    private final Merchant merchant;
    /**
     * Set from the index passed to m_40063_, and stays 0 (the first offer) until a selection
     * arrives.
     */
    private int selectedOfferIndex = 0;

    public MireLixMenu(int containerId, Inventory inventory, Merchant merchant) {
        super(containerId, inventory, merchant);
        this.merchant = merchant;
    }

    @Override
    public void m_40063_(int index) {
        super.m_40063_(index);
        selectedOfferIndex = index;
    }

    @Override
    public ItemStack m_7648_(Player player, int slotIndex) {
        if (slotIndex != RESULT_SLOT) {
            return super.m_7648_(player, slotIndex);
        }

        // Client side: return empty; the server drives the result.
        if (player.m_9236_().m_5776_()) {
            return ItemStack.f_41583_;
        }

        MerchantOffer offer = currentOffer();
        ItemStack currentResult = this.m_38853_(RESULT_SLOT).m_7993_();

        if (offer == null || currentResult.m_41619_()) {
            return ItemStack.f_41583_;
        }

        // Only shift-click trades if the result slot holds exactly what the offer produces,
        // and that result is valid (non-empty).
        ItemStack offerResult = offer.m_45370_();
        if (!sameStack(currentResult, offerResult) || offerResult.m_41613_() <= 0) {
            return ItemStack.f_41583_;
        }

        ItemStack costA = offer.m_45358_();
        ItemStack costB = offer.m_45364_();
        // affordable divides by the first cost's count, so an empty or zero-count first cost is
        // turned away before that call.
        if (costA.m_41619_() || costA.m_41613_() <= 0) {
            return ItemStack.f_41583_;
        }

        // Limit by both ingredient availability and the offer's remaining uses.
        ItemStack[] base = snapshot();
        long inventoryUpper = affordable(costA, costB, base);
        // Remaining uses are the first counter minus the second, floored at 0. For example, 12 and
        // 9 give 3, and an overdrawn offer gives 0.
        long offerUpper = Math.max(0L, (long) offer.m_45373_() - offer.m_45371_());
        long upper = Math.min(inventoryUpper, offerUpper);

        if (upper <= 0L) return ItemStack.f_41583_;

        // Binary search for the maximum achievable number of trades.
        long lo = 0;
        long hi = upper;
        while (lo < hi) {
            // The midpoint rounds up so that lo = mid always moves forward. With lo 4 and hi 5,
            // mid is 5; rounding down would give 4 and loop forever.
            long mid = lo + (hi - lo + 1) / 2;
            // Each probe gets a new snapshot because simulate consumes from and inserts into the
            // array it is given.
            if (simulate(snapshot(), costA, costB, offerResult, mid)) {
                lo = mid;
            } else {
                hi = mid - 1;
            }
        }

        int trades = (int) lo;
        if (trades <= 0) return ItemStack.f_41583_;

        // The chosen count is replayed on one more set of copies to get the stacks to commit. If
        // this fails, the live slots are left untouched.
        ItemStack[] committed = snapshot();
        if (!simulateAndApply(committed, costA, costB, offerResult, trades)) {
            return ItemStack.f_41583_;
        }
        // Copies are written, so the live slots share no stacks with the committed array. The
        // result slot is not written here.
        for (int i = PLAYER_START; i < PLAYER_END; i++) {
            this.m_38853_(i).m_5852_(committed[i].m_41777_());
        }
        this.m_38853_(PAYMENT1_SLOT).m_5852_(committed[PAYMENT1_SLOT].m_41777_());
        this.m_38853_(PAYMENT2_SLOT).m_5852_(committed[PAYMENT2_SLOT].m_41777_());

        // Call trade() once per trade so each invocation increments uses by 1.
        for (int i = 0; i < trades; i++) {
            merchant.m_6996_(offer);
        }

        this.m_6199_(this.m_38853_(PAYMENT1_SLOT).f_40218_);
        this.m_38946_();
        return offerResult.m_41777_();
    }

    // ── Slot helpers ──────────────────────────────────────────────────────────

    private MerchantOffer currentOffer() {
        // Returns null when the list is missing or the stored index is out of range, such as index
        // 3 on a list of 3 offers.
        MerchantOffers offers = this.m_40075_();
        return (offers != null && selectedOfferIndex >= 0 && selectedOfferIndex < offers.size())
                ? offers.get(selectedOfferIndex) : null;
    }

    private ItemStack[] snapshot() {
        // Copies every stack in slots 0 to 38, the result slot included, so simulations never
        // change the live menu.
        ItemStack[] s = new ItemStack[PLAYER_END];
        for (int i = 0; i < PLAYER_END; i++) {
            s[i] = this.m_38853_(i).m_7993_().m_41777_();
        }
        return s;
    }

    // ── Matching helpers (match item type and tags) ───────────────────────────

    private static boolean sameStack(ItemStack first, ItemStack second) {
        // The count must match as well as the item and tags. A result slot holding 2 of an item
        // whose offer yields 1 is rejected.
        return first.m_41613_() == second.m_41613_()
                && ItemStack.m_150942_(first, second);
    }

    private static long count(ItemStack[] stacks, ItemStack wanted) {
        long total = 0;
        for (int i = 0; i < PLAYER_END; i++) {
            // The result slot is skipped, so the offered output is never counted as payment.
            if (i != RESULT_SLOT && ItemStack.m_150942_(stacks[i], wanted)) {
                total += stacks[i].m_41613_();
            }
        }
        return total;
    }

    private static long affordable(ItemStack costA, ItemStack costB, ItemStack[] stacks) {
        long amountA = count(stacks, costA);
        // With a single cost this is floor division: 20 held at 3 per trade allows 6 trades.
        if (costB.m_41619_()) return amountA / costA.m_41613_();
        if (ItemStack.m_150942_(costA, costB)) {
            // When both costs are the same item, each trade needs their sum. Costs of 2 and 3 with
            // 14 held allow 14 / 5 = 2 trades.
            long needed = (long) costA.m_41613_() + costB.m_41613_();
            return needed <= 0 ? 0 : amountA / needed;
        }
        long amountB = count(stacks, costB);
        return Math.min(amountA / costA.m_41613_(), amountB / costB.m_41613_());
    }

    // ── Simulation ────────────────────────────────────────────────────────────

    private boolean simulate(ItemStack[] slots, ItemStack costA, ItemStack costB,
                              ItemStack output, long trades) {
        // The array passed in is modified and, on failure, left partly consumed, so callers give
        // it a throwaway snapshot.
        return simulateAndApply(slots, costA, costB, output, trades);
    }

    private boolean simulateAndApply(ItemStack[] slots, ItemStack costA, ItemStack costB,
                                      ItemStack output, long trades) {
        long needA = (long) costA.m_41613_() * trades;
        long needB = costB.m_41619_() ? 0 : (long) costB.m_41613_() * trades;

        // Deduct payment A.
        long remainingA = needA;
        // When both costs share one item type, their needs merge: 2 and 3 per trade over 4 trades
        // become one consume of 20.
        if (ItemStack.m_150942_(costA, costB)) {
            // Same item type — deduct combined total.
            remainingA = needA + needB;
            needB = 0;
        }
        if (!consume(slots, costA, remainingA)) return false;
        if (needB > 0 && !consume(slots, costB, needB)) return false;

        // Add result to the player inventory.
        long outAmt = (long) output.m_41613_() * trades;
        // Fails when the output cannot fit in the player slots as they stand after payment was
        // removed.
        return insert(slots, output, outAmt);
    }

    private static boolean consume(ItemStack[] slots, ItemStack wanted, long amount) {
        long remaining = amount;
        // Consume from ingredient slots first, then player inventory.
        for (int pass = 0; pass < 2 && remaining > 0; pass++) {
            // Pass 0 scans payment slots 0 and 1, and pass 1 scans player slots 3 to 38.
            int start = pass == 0 ? PAYMENT1_SLOT : PLAYER_START;
            int end   = pass == 0 ? RESULT_SLOT    : PLAYER_END;
            for (int i = start; i < end && remaining > 0; i++) {
                if (i == RESULT_SLOT || slots[i].m_41619_()) continue;
                if (ItemStack.m_150942_(slots[i], wanted)) {
                    int take = (int) Math.min(slots[i].m_41613_(), remaining);
                    slots[i].m_41774_(take);
                    remaining -= take;
                }
            }
        }
        return remaining == 0;
    }

    private boolean insert(ItemStack[] slots, ItemStack output, long amount) {
        long remaining = amount;
        // Fill partial stacks first.
        for (int i = PLAYER_START; i < PLAYER_END && remaining > 0; i++) {
            ItemStack s = slots[i];
            if (s.m_41619_() || !ItemStack.m_150942_(s, output)) continue;
            // Each slot's ceiling is the lower of the item's max stack size and the live slot's
            // limit for this item.
            int max = Math.min(output.m_41741_(), this.m_38853_(i).m_5866_(output));
            int add = (int) Math.min(Math.max(0, max - s.m_41613_()), remaining);
            if (add > 0) { s.m_41769_(add); remaining -= add; }
        }
        // Fill empty slots.
        for (int i = PLAYER_START; i < PLAYER_END && remaining > 0; i++) {
            if (!slots[i].m_41619_()) continue;
            int max = Math.min(output.m_41741_(), this.m_38853_(i).m_5866_(output));
            int add = (int) Math.min(max, remaining);
            if (add > 0) {
                ItemStack s = output.m_41777_();
                s.m_41764_(add);
                slots[i] = s;
                remaining -= add;
            }
        }
        return remaining == 0;
    }
}
