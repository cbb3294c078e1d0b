package net.mcreator.aeuniversalpress.item;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;

// Define the unified press as a plain item stacking to 64 with common rarity.
public class UniversalInscriberPressItem extends Item {

    /**
     * No-argument constructor so the item register can use UniversalInscriberPressItem::new as its
     * supplier.
     */
    public UniversalInscriberPressItem() {
        super(new Item.Properties().m_41487_(64).m_41497_(Rarity.COMMON));
    }
}
