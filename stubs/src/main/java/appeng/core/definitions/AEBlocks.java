// Stand-in for AE2's AEBlocks: the AE2 blocks the project names, as their block items.
package appeng.core.definitions;

import net.minecraft.world.item.Item;

public final class AEBlocks {
    public static final ItemDefinition<Item> QUARTZ_GLASS = new ItemDefinition<>("quartz_glass", new Item(new Item.Properties()));

    private AEBlocks() {
    }
}
