/*
 * Mod entry point for gtnihilo. The constructor takes the mod event bus and hands it to ItemVein
 * for registration.
 */
package com.weltefen.gtnihilo;

import com.weltefen.gtnihilo.init.ItemVein;

import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

@Mod("gtnihilo")
public class GTNihilo {

    public GTNihilo() {
        IEventBus bus = FMLJavaModLoadingContext.get().getModEventBus();

        ItemVein.register(bus);
    }

}
