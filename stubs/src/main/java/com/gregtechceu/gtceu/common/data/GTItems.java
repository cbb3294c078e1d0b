// Stand-in for GTCEu's GTItems: GTCEu's own items that the project names (registered when this class loads).
package com.gregtechceu.gtceu.common.data;

import com.gregtechceu.gtceu.api.registry.registrate.GTRegistrate;
import com.tterrag.registrate.util.entry.ItemEntry;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class GTItems {
    private static final GTRegistrate REGISTRATE = GTRegistrate.create("gtceu");

    /** The programmed circuit; its "Configuration" tag holds the number it is set to. */
    public static final ItemEntry<Item> PROGRAMMED_CIRCUIT = REGISTRATE.item("programmed_circuit", Item::new).register();
    public static final ItemEntry<Item> POWER_INTEGRATED_CIRCUIT = REGISTRATE.item("power_integrated_circuit", Item::new).register();

    /** A programmed circuit set to the configuration number. */
    public static ItemStack programmedCircuit(int configuration) {
        ItemStack stack = PROGRAMMED_CIRCUIT.asStack();
        stack.m_41784_().m_128405_("Configuration", configuration);
        return stack;
    }
}
