// Stand-in for Bountiful's BountyData (a Kotlin class; its Companion object is a static field): a bounty's
// objectives and rewards, read from the bounty stack's NBT: "bounty_data" {objectives: [...], rewards: [...]}, each
// entry {type: "item" | "item_tag", content: "<item id>" | "<tag id>", amount: n}.
package io.ejekta.bountiful.bounty;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import io.ejekta.bountiful.bounty.types.builtin.BountyTypeItem;

public final class BountyData {
    public static final Companion Companion = new Companion();

    private final List<BountyDataEntry> objectives;
    private final List<BountyDataEntry> rewards;

    private BountyData(List<BountyDataEntry> objectives, List<BountyDataEntry> rewards) {
        this.objectives = objectives;
        this.rewards = rewards;
    }

    public List<BountyDataEntry> getObjectives() {
        return objectives;
    }

    /** Gives the player the item rewards (what does not fit is dropped at them). */
    private void rewardPlayer(Player player) {
        for (BountyDataEntry reward : rewards) {
            if (!(reward.getLogic() instanceof BountyTypeItem)) continue;
            ItemStack stack = BountyTypeItem.Companion.getItemStack(reward);
            stack.m_41764_(reward.getAmount());
            if (!player.m_150109_().m_36054_(stack)) player.m_36176_(stack, false);
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public BountyData get(ItemStack stack) {
            CompoundTag tag = stack.m_41783_();
            CompoundTag data = tag == null ? new CompoundTag() : tag.m_128469_("bounty_data");
            return new BountyData(read(data.m_128437_("objectives", 10)), read(data.m_128437_("rewards", 10)));
        }

        private static List<BountyDataEntry> read(ListTag list) {
            List<BountyDataEntry> out = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) out.add(BountyDataEntry.read(list.m_128728_(i)));
            return out;
        }
    }
}
