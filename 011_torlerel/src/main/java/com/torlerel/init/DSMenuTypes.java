/*
 * Registers the menu types for the breeder reactor and the ship scanner. IForgeMenuType.create
 * wraps each networkConstructor so the client can rebuild the menu from the window id, the player
 * inventory and the extra data buffer the server sends when the menu opens.
 */
package com.torlerel.init;

import com.torlerel.blocks.BreederReactorMenu;
import com.torlerel.blocks.ShipScannerMenu;

import net.minecraft.world.inventory.MenuType;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Registers menu types for block GUIs.
 */
public final class DSMenuTypes {
    private DSMenuTypes() {}

    public static final DeferredRegister<MenuType<?>> MENU_TYPES =
            DeferredRegister.create(ForgeRegistries.MENU_TYPES, "deepspace");

    public static final RegistryObject<MenuType<BreederReactorMenu>> BREEDER_REACTOR_MENU =
            MENU_TYPES.register("breeder_reactor",
                    () -> IForgeMenuType.create(BreederReactorMenu::networkConstructor));

    public static final RegistryObject<MenuType<ShipScannerMenu>> SHIP_SCANNER_MENU =
            MENU_TYPES.register("ship_scanner",
                    () -> IForgeMenuType.create(ShipScannerMenu::networkConstructor));
}
