// Stand-in for Minecraft's MerchantOffers: a list of trades, saved as the "Recipes" NBT list.
package net.minecraft.world.item.trading;

import java.util.ArrayList;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;

public class MerchantOffers extends ArrayList<MerchantOffer> {
    public MerchantOffers() {
    }

    public MerchantOffers(CompoundTag tag) {
        ListTag recipes = tag.m_128437_("Recipes", 10);
        for (int i = 0; i < recipes.size(); i++) {
            add(new MerchantOffer(recipes.m_128728_(i)));
        }
    }

    /** getRecipeFor(ItemStack, ItemStack, int): the hinted offer if it fits, else the first that fits. */
    public MerchantOffer m_45389_(ItemStack a, ItemStack b, int hint) {
        if (hint > 0 && hint < size()) {
            MerchantOffer offer = get(hint);
            return offer.m_45355_(a, b) ? offer : null;
        }
        for (MerchantOffer offer : this) {
            if (offer.m_45355_(a, b)) {
                return offer;
            }
        }
        return null;
    }

    /** createTag() */
    public CompoundTag m_45388_() {
        CompoundTag tag = new CompoundTag();
        ListTag recipes = new ListTag();
        for (MerchantOffer offer : this) {
            recipes.add(offer.m_45384_());
        }
        tag.m_128365_("Recipes", recipes);
        return tag;
    }
}
