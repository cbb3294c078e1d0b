// Stand-in for AE2's ItemDefinition: one of AE2's items, registered under the ae2 namespace.
package appeng.core.definitions;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;

public class ItemDefinition<T extends Item> implements ItemLike {
    private final T item;

    ItemDefinition(String path, T item) {
        this.item = Registry.m_122965_(BuiltInRegistries.f_257033_, new ResourceLocation("ae2", path), item);
    }

    @Override
    public T m_5456_() {
        return item;
    }
}
