// Stand-in for Bountiful's BountyItem: a bounty slip; its objectives and rewards are in its NBT (see BountyData).
package io.ejekta.bountiful.content;

import net.minecraft.world.item.Item;

public class BountyItem extends Item {
    public BountyItem() {
        super(new Item.Properties().m_41487_(1));
    }
}
