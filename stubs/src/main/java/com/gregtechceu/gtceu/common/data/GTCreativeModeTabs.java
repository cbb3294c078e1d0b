// Stand-in for GTCEu's GTCreativeModeTabs: the display-items generator a registrate's tab uses (all the registrate's items).
package com.gregtechceu.gtceu.common.data;

import com.gregtechceu.gtceu.api.registry.registrate.GTRegistrate;

import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;

public class GTCreativeModeTabs {
    public static class RegistrateDisplayItemsGenerator implements CreativeModeTab.DisplayItemsGenerator {
        private final String name;
        private final GTRegistrate registrate;

        public RegistrateDisplayItemsGenerator(String name, GTRegistrate registrate) {
            this.name = name;
            this.registrate = registrate;
        }

        @Override
        public void m_257865_(CreativeModeTab.ItemDisplayParameters parameters, CreativeModeTab.Output output) {
            // One plain stack per item here; GTCEu's generator adds variant stacks for some items.
            for (Item item : registrate.getItems()) output.m_246326_(item);
        }
    }
}
