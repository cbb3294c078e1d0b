// Stand-in for Registrate's ItemEntry: an item entry that also makes stacks of its item.
package com.tterrag.registrate.util.entry;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.registries.RegistryObject;

public class ItemEntry<T extends Item> extends RegistryEntry<T> implements ItemLike {
    public ItemEntry(RegistryObject<T> delegate) {
        super(delegate);
    }

    public ItemStack asStack() {
        return new ItemStack(get());
    }

    @Override
    public Item m_5456_() {
        return get();
    }
}
