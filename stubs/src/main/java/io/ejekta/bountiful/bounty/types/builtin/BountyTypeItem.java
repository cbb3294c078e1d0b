// Stand-in for Bountiful's BountyTypeItem (Kotlin; Companion is a static field): an objective to bring items, counted
// in the player's inventory.
package io.ejekta.bountiful.bounty.types.builtin;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

import io.ejekta.bountiful.bounty.BountyDataEntry;
import io.ejekta.bountiful.bounty.types.IBountyObjective;
import io.ejekta.bountiful.bounty.types.Progress;

public final class BountyTypeItem implements IBountyObjective {
    public static final BountyTypeItem INSTANCE = new BountyTypeItem();
    public static final Companion Companion = new Companion();

    private BountyTypeItem() {
    }

    @Override
    public Progress getProgress(BountyDataEntry data, Player player) {
        Item item = Companion.getItemStack(data).m_41720_();
        int count = 0;
        for (ItemStack s : player.m_150109_().f_35974_) if (!s.m_41619_() && s.m_41720_() == item) count += s.m_41613_();
        return new Progress(Math.min(count, data.getAmount()), data.getAmount());
    }

    public static final class Companion {
        private Companion() {
        }

        /** One of the entry's item (empty for an unknown item). */
        public ItemStack getItemStack(BountyDataEntry data) {
            ResourceLocation id = ResourceLocation.m_135820_(data.getContent());
            Item item = id == null ? null : ForgeRegistries.ITEMS.getValue(id);
            return item == null ? ItemStack.f_41583_ : new ItemStack(item);
        }
    }
}
