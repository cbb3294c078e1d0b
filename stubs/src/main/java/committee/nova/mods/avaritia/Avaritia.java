// Stand-in for Avaritia's mod class: registers the item of Avaritia that the parts look up by id, the eternal
// singularity (avaritia:eternal_singularity).
package committee.nova.mods.avaritia;

import net.minecraft.world.item.Item;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;

@Mod("avaritia")
public class Avaritia {
    private static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "avaritia");

    static {
        ITEMS.register("eternal_singularity", () -> new Item(new Item.Properties()));
    }

    public Avaritia(IEventBus modBus) {
        ITEMS.register(modBus);
    }
}
