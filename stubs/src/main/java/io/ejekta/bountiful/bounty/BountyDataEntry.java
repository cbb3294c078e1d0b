// Stand-in for Bountiful's BountyDataEntry: one objective or reward of a bounty (its kind, content and amount).
package io.ejekta.bountiful.bounty;

import net.minecraft.nbt.CompoundTag;

import io.ejekta.bountiful.bounty.types.IBountyType;
import io.ejekta.bountiful.bounty.types.builtin.BountyTypeItem;
import io.ejekta.bountiful.bounty.types.builtin.BountyTypeItemTag;

public final class BountyDataEntry {
    private final String type;
    private final String content;
    private final int amount;

    private BountyDataEntry(String type, String content, int amount) {
        this.type = type;
        this.content = content;
        this.amount = amount;
    }

    static BountyDataEntry read(CompoundTag tag) {
        return new BountyDataEntry(tag.m_128461_("type"), tag.m_128461_("content"), tag.m_128451_("amount"));
    }

    /** The logic of this entry's kind, or null for a kind the stand-in does not know. */
    public IBountyType getLogic() {
        return switch (type) {
            case "item" -> BountyTypeItem.INSTANCE;
            case "item_tag" -> BountyTypeItemTag.INSTANCE;
            default -> null;
        };
    }

    public String getContent() {
        return content;
    }

    public int getAmount() {
        return amount;
    }
}
