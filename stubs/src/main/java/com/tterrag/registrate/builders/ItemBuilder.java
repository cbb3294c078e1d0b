// Stand-in for Registrate's ItemBuilder: registers an item made by its factory (models and lang are data generation: kept only as values).
package com.tterrag.registrate.builders;

import java.util.function.Function;

import com.gregtechceu.gtceu.api.registry.registrate.GTRegistrate;
import com.tterrag.registrate.util.entry.ItemEntry;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.Item;
import net.minecraftforge.registries.RegistryObject;

public class ItemBuilder<T extends Item> {
    private final GTRegistrate owner;
    private final String name;
    private final Function<Item.Properties, T> factory;
    private String lang;

    public ItemBuilder(GTRegistrate owner, String name, Function<Item.Properties, T> factory) {
        this.owner = owner;
        this.name = name;
        this.factory = factory;
    }

    /** The item model is generated data; nothing is generated here. */
    public ItemBuilder<T> defaultModel() {
        return this;
    }

    public ItemBuilder<T> lang(String name) {
        this.lang = name;
        return this;
    }

    public ItemEntry<T> register() {
        RegistryObject<T> item = owner.entry(Registries.f_256913_, name, () -> factory.apply(new Item.Properties()));
        owner.addItem(item);
        return new ItemEntry<>(item);
    }
}
