/*
 * Creates one item for each name in DataBase.veins under the gtnihilo namespace and attaches them
 * to the mod event bus.
 */
package com.weltefen.gtnihilo.init;

import com.weltefen.gtnihilo.other.DataBase;

import net.minecraft.world.item.Item;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;

public class ItemVein {

    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "gtnihilo");

    public static void register(IEventBus bus) {

        // Entries must be added before the register is attached to the bus below.
        DataBase.veins.forEach(i -> ITEMS.register(i, () -> new SimpleItem()));

        ITEMS.register(bus);
    }

}
