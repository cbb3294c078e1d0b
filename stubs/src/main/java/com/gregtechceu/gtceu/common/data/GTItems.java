// Stand-in for GTCEu's GTItems: GTCEu's own items that the project names (registered when this class loads): the
// programmed and power circuits, the HV lithium battery, the ingots and bucket the parts look up by id, the spray
// cans (one per dye colour, solvent, empty) and the wrench, screwdriver and crowbar (GregTech tools by their forge:tools/*
// item tags, which GTCEu's data binds).
package com.gregtechceu.gtceu.common.data;

import com.gregtechceu.gtceu.api.GTValues;
import com.gregtechceu.gtceu.api.item.ComponentItem;
import com.gregtechceu.gtceu.api.item.component.ElectricStats;
import com.gregtechceu.gtceu.api.registry.registrate.GTRegistrate;
import com.tterrag.registrate.util.entry.ItemEntry;

import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class GTItems {
    private static final GTRegistrate REGISTRATE = GTRegistrate.create("gtceu");

    /** The programmed circuit; its "Configuration" tag holds the number it is set to. */
    public static final ItemEntry<Item> PROGRAMMED_CIRCUIT = REGISTRATE.item("programmed_circuit", Item::new).register();
    public static final ItemEntry<Item> POWER_INTEGRATED_CIRCUIT = REGISTRATE.item("power_integrated_circuit", Item::new).register();

    static {
        // an HV battery holding up to 1,800,000 EU
        REGISTRATE.item("hv_lithium_battery", p -> new ComponentItem(p.m_41487_(1)).attachComponents(new ElectricStats(1_800_000L, GTValues.HV))).register();
        for (String ingot : new String[]{"uranium_ingot", "uranium_235_ingot", "thorium_ingot"}) REGISTRATE.item(ingot, Item::new).register();
        REGISTRATE.item("condensed_star_matter_bucket", p -> new Item(p.m_41487_(1))).register();
        for (DyeColor dye : DyeColor.values()) REGISTRATE.item(dye.m_41065_() + "_dye_spray_can", p -> new Item(p.m_41487_(1))).register();
        REGISTRATE.item("solvent_spray_can", p -> new Item(p.m_41487_(1))).register();
        REGISTRATE.item("empty_spray_can", Item::new).register();
        for (String tool : new String[]{"wrench", "screwdriver", "crowbar"}) REGISTRATE.item(tool, p -> new Item(p.m_41487_(1))).register();
    }

    /** Loads this class (its items register as it loads). */
    public static void init() {
    }

    /** A programmed circuit set to the configuration number. */
    public static ItemStack programmedCircuit(int configuration) {
        ItemStack stack = PROGRAMMED_CIRCUIT.asStack();
        stack.m_41784_().m_128405_("Configuration", configuration);
        return stack;
    }
}
