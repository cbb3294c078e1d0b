// Stand-in for AE2's AEParts: the AE2 part items the project names.
package appeng.core.definitions;

import net.minecraft.world.item.Item;

public final class AEParts {
    public static final ItemDefinition<Item> ME_P2P_TUNNEL = new ItemDefinition<>("me_p2p_tunnel", new Item(new Item.Properties()));

    private AEParts() {
    }
}
