// Stand-in for Sophisticated Backpacks' mod class: registers the backpack (sophisticatedbackpacks:backpack, 27 slots
// and 1 upgrade slot, as the leather backpack has), whose contents and upgrades are in its item NBT.
package net.p3pp3rf1y.sophisticatedbackpacks;

import net.minecraft.world.item.Item;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.p3pp3rf1y.sophisticatedbackpacks.backpack.BackpackItem;

@Mod("sophisticatedbackpacks")
public class SophisticatedBackpacks {
    private static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "sophisticatedbackpacks");

    static {
        ITEMS.register("backpack", () -> new BackpackItem(27, 1));
    }

    public SophisticatedBackpacks(IEventBus modBus) {
        ITEMS.register(modBus);
    }
}
