// Stand-in for GTM Utilities' mod class: registers its coins that the parts look up by id (gtmutils:doge_coin,
// gtmutils:ancient_gold_coin); counts as a loaded mod.
package gtmutils;

import net.minecraft.world.item.Item;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;

@Mod("gtmutils")
public class GTMUtils {
    private static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "gtmutils");

    static {
        for (String coin : new String[]{"doge_coin", "ancient_gold_coin"}) ITEMS.register(coin, () -> new Item(new Item.Properties()));
    }

    public GTMUtils(IEventBus modBus) {
        ITEMS.register(modBus);
    }
}
