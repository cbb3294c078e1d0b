package com.torlerel.init;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

/**
 * Registers the creative tab deepspace:main. Its items come from DeepSpaceMod's
 * BuildCreativeModeTabContentsEvent listener, which matches the tab by this id.
 */
public final class DSCreativeTabs {
    private DSCreativeTabs() {}

    public static final DeferredRegister<CreativeModeTab> CREATIVE_TABS =
            DeferredRegister.create(Registries.f_279569_, "deepspace");

    public static final RegistryObject<CreativeModeTab> MAIN =
            CREATIVE_TABS.register("main", () -> CreativeModeTab.builder()
                    .m_257941_(Component.m_237115_("itemGroup.deepspace.main"))
                    .m_257737_(() -> new ItemStack(DSItems.SHIP_SCANNER_ITEM.get()))
                    .m_257652_());
}
