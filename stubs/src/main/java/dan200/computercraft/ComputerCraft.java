// Stand-in for CC:Tweaked's mod class: registers its floppy disk item (computercraft:disk), whose "DiskId" tag names
// the folder under <world>/computercraft/disk that it mounts.
package dan200.computercraft;

import net.minecraft.world.item.Item;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;

@Mod("computercraft")
public class ComputerCraft {
    private static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "computercraft");

    static {
        ITEMS.register("disk", () -> new Item(new Item.Properties().m_41487_(1)));
    }

    public ComputerCraft(IEventBus modBus) {
        ITEMS.register(modBus);
    }
}
