// Stand-in for AE2's AEParts: the AE2 part items the project names, and the storage bus registered on AE2's mod bus.
package appeng.core.definitions;

import appeng.items.parts.PartItem;

import net.minecraft.world.item.Item;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class AEParts {
    public static final DeferredRegister<Item> REGISTER = DeferredRegister.create(ForgeRegistries.ITEMS, "ae2");
    public static final RegistryObject<PartItem> STORAGE_BUS = REGISTER.register("storage_bus", () -> new PartItem(new Item.Properties()));
    public static final ItemDefinition<Item> ME_P2P_TUNNEL = new ItemDefinition<>("me_p2p_tunnel", new Item(new Item.Properties()));

    private AEParts() {
    }
}
