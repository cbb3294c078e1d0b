// Stand-in for GTCEu's ComponentItem: an item whose behaviours are its components (e.g. placing a cover, holding EU).
package com.gregtechceu.gtceu.api.item;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.gregtechceu.gtceu.api.item.component.ElectricStats;
import com.gregtechceu.gtceu.api.item.component.IItemComponent;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.capabilities.ICapabilityProvider;

public class ComponentItem extends Item implements IComponentItem {
    private final List<IItemComponent> components = new ArrayList<>();

    public ComponentItem(Item.Properties properties) {
        super(properties);
    }

    public ComponentItem attachComponents(IItemComponent... components) {
        Collections.addAll(this.components, components);
        return this;
    }

    @Override
    public List<IItemComponent> getComponents() {
        return Collections.unmodifiableList(components);
    }

    /** An electric component gives the stack its electric item capability. */
    @Override
    public ICapabilityProvider initCapabilities(ItemStack stack, CompoundTag nbt) {
        for (IItemComponent c : components) if (c instanceof ElectricStats electric) return electric.createProvider(stack);
        return null;
    }
}
