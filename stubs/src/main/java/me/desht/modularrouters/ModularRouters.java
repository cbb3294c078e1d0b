// Stand-in for Modular Routers' mod class: registers its security upgrade (modularrouters:security_upgrade).
package me.desht.modularrouters;

import me.desht.modularrouters.item.upgrade.SecurityUpgrade;
import net.minecraft.world.item.Item;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;

@Mod("modularrouters")
public class ModularRouters {
    private static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "modularrouters");

    static {
        ITEMS.register("security_upgrade", () -> new SecurityUpgrade(new Item.Properties()));
    }

    public ModularRouters(IEventBus modBus) {
        ITEMS.register(modBus);
    }
}
