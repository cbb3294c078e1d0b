// Stand-in for Minecraft's Items: the vanilla items the project names.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;

public class Items {
    /** AIR */
    public static final Item f_41852_ = register("air", new AirItem());

    private static Item register(String id, Item item) {
        return Registry.m_122961_(BuiltInRegistries.f_257033_, id, item);
    }

    static final class AirItem extends Item {
        AirItem() {
            super(new Properties());
        }
    }
}
