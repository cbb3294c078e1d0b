// Stand-in for Bountiful's BountyTypeItemTag (Kotlin; Companion is a static field): an objective to bring items of a
// tag, counted in the player's inventory.
package io.ejekta.bountiful.bounty.types.builtin;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

import io.ejekta.bountiful.bounty.BountyDataEntry;
import io.ejekta.bountiful.bounty.types.IBountyObjective;
import io.ejekta.bountiful.bounty.types.Progress;

public final class BountyTypeItemTag implements IBountyObjective {
    public static final BountyTypeItemTag INSTANCE = new BountyTypeItemTag();
    public static final Companion Companion = new Companion();

    private BountyTypeItemTag() {
    }

    @Override
    public Progress getProgress(BountyDataEntry data, Player player) {
        TagKey<Item> tag = Companion.tag(data);
        int count = 0;
        for (ItemStack s : player.m_150109_().f_35974_) if (!s.m_41619_() && s.m_204117_(tag)) count += s.m_41613_();
        return new Progress(Math.min(count, data.getAmount()), data.getAmount());
    }

    public static final class Companion {
        private Companion() {
        }

        private TagKey<Item> tag(BountyDataEntry data) {
            String id = data.getContent().startsWith("#") ? data.getContent().substring(1) : data.getContent();
            return TagKey.m_203882_(Registries.f_256913_, new ResourceLocation(id));
        }

        /** The registered items in the entry's tag. */
        public List<Item> getItems(Level level, BountyDataEntry data) {
            TagKey<Item> tag = tag(data);
            List<Item> out = new ArrayList<>();
            for (Item item : ForgeRegistries.ITEMS.getValues()) if (new ItemStack(item).m_204117_(tag)) out.add(item);
            return out;
        }
    }
}
