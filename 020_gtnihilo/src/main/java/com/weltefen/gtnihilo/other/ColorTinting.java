/*
 * On the client, tints each vein item registered by ItemVein with the color stored at the same
 * position in DataBase.colors.
 */
package com.weltefen.gtnihilo.other;

import com.weltefen.gtnihilo.init.ItemVein;

import net.minecraft.world.item.Item;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterColorHandlersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "gtnihilo", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class ColorTinting {

    @SubscribeEvent
    public static void registerItemColors(RegisterColorHandlersEvent.Item event) {
        // each registered vein item is tinted with the color at the same index
        for(int i = 0; i < ItemVein.ITEMS.getEntries().size(); i++){
            // DataBase.colors must hold at least as many values as there are entries; the stream
            // walks past i entries to reach the i-th.
            regTintItem(event, DataBase.colors[i], ItemVein.ITEMS.getEntries().stream().skip(i).findFirst().get().get());
        }
    }

    public static void regTintItem(RegisterColorHandlersEvent.Item e, int color, Item i) {
        // tintindex is not checked, so every tint layer gets the color.
        e.register((item, tintindex) -> item.m_41720_() == i ? color : null, i);
    }
}
