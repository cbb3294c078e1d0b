/*
 * Registers the doge_miner menu type, which GarroRenMenu passes to its superclass.
 */
package com.garroren.registry;

import com.garroren.menu.GarroRenMenu;

import net.minecraft.world.inventory.MenuType;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class DMMenus {
    public static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(ForgeRegistries.MENU_TYPES, "garroren");

    public static final RegistryObject<MenuType<GarroRenMenu>> DOGE_MINER_MENU = MENUS.register("doge_miner",
            () -> IForgeMenuType.create(GarroRenMenu::new));
}
