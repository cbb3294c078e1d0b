package com.fendevio.appliedGreg.items;

import appeng.core.definitions.ItemDefinition;

import net.minecraft.world.item.Item;

/**
 * An ME storage cell for EU only, built like AE's basic cells: a cell component in a housing, with
 * an idle power drain and a size in kilobytes.
 */
public class EUEnergyStorageCell extends Item {
    private final ItemDefinition<?> component;
    private final Item housing;
    private final double idleDrain;
    private final int kilobytes;

    public EUEnergyStorageCell(Item.Properties properties, ItemDefinition<?> component, Item housing, double idleDrain, int kilobytes) {
        super(properties);
        this.component = component;
        this.housing = housing;
        this.idleDrain = idleDrain;
        this.kilobytes = kilobytes;
    }
}
