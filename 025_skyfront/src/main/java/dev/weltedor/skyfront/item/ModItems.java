/*
 * Registers two items under sfw: the Shahed item and the launcher item. The launcher's properties
 * get m_41487_(16), while ShahedItem's constructor forces m_41487_(1) on its own.
 */
package dev.weltedor.skyfront.item;

import net.minecraft.world.item.Item;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModItems {
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "sfw");

    public static final RegistryObject<Item> SHAHED_136 = ITEMS.register("shahed_136",
            () -> new ShahedItem(new Item.Properties()));

    public static final RegistryObject<Item> LAUNCHER = ITEMS.register("launcher",
            () -> new LauncherItem(new Item.Properties().m_41487_(16)));

    public static void register(IEventBus eventBus) {
        ITEMS.register(eventBus);
    }
}
