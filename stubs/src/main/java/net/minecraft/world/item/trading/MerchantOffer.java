// Stand-in for Minecraft's MerchantOffer: one trade (costs, result, uses) with its price adjustments and NBT form.
package net.minecraft.world.item.trading;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

public class MerchantOffer {
    private final ItemStack baseCostA;
    private final ItemStack costB;
    private final ItemStack result;
    private int uses;
    private final int maxUses;
    private final boolean rewardExp;
    /**
     * specialPriceDiff and demand are only ever set from a tag here, since the stub has none of
     * Minecraft's methods that raise demand or change the special price.
     */
    private int specialPriceDiff;
    private int demand;
    private final float priceMultiplier;
    private final int xp;

    public MerchantOffer(CompoundTag tag) {
        this.baseCostA = ItemStack.m_41712_(tag.m_128469_("buy"));
        this.costB = ItemStack.m_41712_(tag.m_128469_("buyB"));
        this.result = ItemStack.m_41712_(tag.m_128469_("sell"));
        this.uses = tag.m_128451_("uses");
        this.maxUses = tag.m_128425_("maxUses", 99) ? tag.m_128451_("maxUses") : 4;
        this.rewardExp = !tag.m_128425_("rewardExp", 1) || tag.m_128471_("rewardExp");
        this.xp = tag.m_128425_("xp", 3) ? tag.m_128451_("xp") : 1;
        this.priceMultiplier = tag.m_128425_("priceMultiplier", 5) ? tag.m_128457_("priceMultiplier") : 0.0F;
        this.specialPriceDiff = tag.m_128451_("specialPrice");
        this.demand = tag.m_128451_("demand");
    }

    public MerchantOffer(ItemStack costA, ItemStack costB, ItemStack result, int uses, int maxUses, int xp, float priceMultiplier) {
        this.baseCostA = costA;
        this.costB = costB;
        this.result = result;
        this.uses = uses;
        this.maxUses = maxUses;
        this.rewardExp = true;
        this.xp = xp;
        this.priceMultiplier = priceMultiplier;
    }

    /** getCostA(): the first cost with demand and special price applied. */
    public ItemStack m_45358_() {
        int count = baseCostA.m_41613_();
        int extra = Math.max(0, (int) Math.floor((float) (count * demand) * priceMultiplier));
        return baseCostA.m_255036_(Math.max(1, Math.min(count + extra + specialPriceDiff, baseCostA.m_41741_())));
    }

    /** getCostB() */
    public ItemStack m_45364_() {
        return costB;
    }

    /** getResult() */
    public ItemStack m_45370_() {
        return result;
    }

    /** getUses() */
    public int m_45371_() {
        return uses;
    }

    /** getMaxUses() */
    public int m_45373_() {
        return maxUses;
    }

    /** increaseUses() */
    public void m_45374_() {
        uses++;
    }

    /** isOutOfStock() */
    public boolean m_45380_() {
        return uses >= maxUses;
    }

    /** getXp() */
    public int m_45379_() {
        return xp;
    }

    /** assemble() */
    public ItemStack m_45383_() {
        return result.m_41777_();
    }

    /** satisfiedBy(ItemStack, ItemStack) */
    public boolean m_45355_(ItemStack a, ItemStack b) {
        return isRequiredItem(a, m_45358_()) && a.m_41613_() >= m_45358_().m_41613_()
                && isRequiredItem(b, costB) && b.m_41613_() >= costB.m_41613_();
    }

    private boolean isRequiredItem(ItemStack offered, ItemStack cost) {
        if (cost.m_41619_() && offered.m_41619_()) {
            return true;
        }
        if (!ItemStack.m_41656_(offered, cost)) {
            return false;
        }
        return cost.m_41783_() == null || offered.m_41783_() != null && containsAll(offered.m_41783_(), cost.m_41783_());
    }

    private static boolean containsAll(CompoundTag have, CompoundTag want) {
        for (String key : want.m_128431_()) {
            // Top-level keys are compared with equals, so a nested compound must match exactly,
            // while Minecraft's NbtUtils.compareNbt matches nested compounds by the cost's keys
            // only.
            if (!want.m_128423_(key).equals(have.m_128423_(key))) {
                return false;
            }
        }
        return true;
    }

    /** take(ItemStack, ItemStack): removes the costs from the stacks if they satisfy the trade. */
    public boolean m_45361_(ItemStack a, ItemStack b) {
        if (!m_45355_(a, b)) {
            return false;
        }
        a.m_41774_(m_45358_().m_41613_());
        if (!costB.m_41619_()) {
            b.m_41774_(costB.m_41613_());
        }
        return true;
    }

    /** createTag() */
    public CompoundTag m_45384_() {
        CompoundTag tag = new CompoundTag();
        tag.m_128365_("buy", baseCostA.m_41739_(new CompoundTag()));
        tag.m_128365_("sell", result.m_41739_(new CompoundTag()));
        tag.m_128365_("buyB", costB.m_41739_(new CompoundTag()));
        tag.m_128405_("uses", uses);
        tag.m_128405_("maxUses", maxUses);
        tag.m_128379_("rewardExp", rewardExp);
        tag.m_128405_("xp", xp);
        tag.m_128350_("priceMultiplier", priceMultiplier);
        tag.m_128405_("specialPrice", specialPriceDiff);
        tag.m_128405_("demand", demand);
        return tag;
    }
}
