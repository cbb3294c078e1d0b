// Stand-in for Minecraft's CreativeModeTabs: the keys of vanilla creative tabs the project names, registered as tabs.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class CreativeModeTabs {
    /** REDSTONE_BLOCKS */
    public static final ResourceKey<CreativeModeTab> f_256750_ = register("redstone_blocks");
    /** FUNCTIONAL_BLOCKS */
    public static final ResourceKey<CreativeModeTab> f_256791_ = register("functional_blocks");

    private static ResourceKey<CreativeModeTab> register(String id) {
        ResourceKey<CreativeModeTab> key = ResourceKey.m_135785_(Registries.f_279569_, new ResourceLocation(id));
        // Tabs get only a title here: no icon and no items, unlike Minecraft's filled vanilla
        // tabs.
        Registry.m_122965_(BuiltInRegistries.f_279662_, key.m_135782_(),
                CreativeModeTab.builder().m_257941_(Component.m_237115_("itemGroup." + id)).m_257652_());
        return key;
    }
}
