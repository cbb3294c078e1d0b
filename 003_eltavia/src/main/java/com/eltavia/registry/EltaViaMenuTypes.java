/*
 * Registers the mod's menu types. IForgeMenuType.create gives each one a client-side factory that
 * takes the window id, the player inventory and the extra data buffer sent when the menu opens.
 * Most factories are constructor references, so the menu classes handle the buffer themselves. The
 * trading machine factory reads the buffer directly and looks up its block entity. MENU_TYPES must
 * be attached to the mod event bus before any holder resolves.
 */
package com.eltavia.registry;

import com.eltavia.gui.DehumidifierMenu;
import com.eltavia.gui.ShipCoreMenu;
import com.eltavia.gui.ShipLaserMenu;
import com.eltavia.gui.ThrusterFluidMenu;
import com.eltavia.gui.ThrusterUraniumMenu;
import com.eltavia.gui.TurretAmmoMenu;
import com.eltavia.gui.WeaponsCoreMenu;

import net.minecraft.world.inventory.MenuType;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Centralized registrar for all EltaVia custom MenuTypes.
 */
public class EltaViaMenuTypes {

    /**
     * All menu types here are registered under the eltavia namespace. They only take effect once
     * this register is attached to the mod event bus.
     */
    public static final DeferredRegister<MenuType<?>> MENU_TYPES =
            DeferredRegister.create(ForgeRegistries.MENU_TYPES, "eltavia");

    /**
     * Registered as eltavia:ship_core_menu. The constructor reference needs a ShipCoreMenu
     * constructor that takes window id, inventory and buffer. The other entries follow the same
     * pattern.
     */
    public static final RegistryObject<MenuType<ShipCoreMenu>> SHIP_CORE_MENU =
            MENU_TYPES.register("ship_core_menu", () -> IForgeMenuType.create(ShipCoreMenu::new));

    public static final RegistryObject<MenuType<ThrusterFluidMenu>> THRUSTER_FLUID_MENU =
            MENU_TYPES.register("thruster_fluid_menu", () -> IForgeMenuType.create(ThrusterFluidMenu::new));

    public static final RegistryObject<MenuType<ThrusterUraniumMenu>> THRUSTER_URANIUM_MENU =
            MENU_TYPES.register("thruster_uranium_menu", () -> IForgeMenuType.create(ThrusterUraniumMenu::new));

    public static final RegistryObject<MenuType<DehumidifierMenu>> DEHUMIDIFIER_MENU =
            MENU_TYPES.register("dehumidifier_menu", () -> IForgeMenuType.create(DehumidifierMenu::new));

    public static final RegistryObject<MenuType<ShipLaserMenu>> SHIP_LASER_MENU =
            MENU_TYPES.register("ship_laser_menu", () -> IForgeMenuType.create(ShipLaserMenu::new));

    public static final RegistryObject<MenuType<TurretAmmoMenu>> TURRET_AMMO_MENU =
            MENU_TYPES.register("turret_ammo_menu", () -> IForgeMenuType.create(TurretAmmoMenu::new));

    public static final RegistryObject<MenuType<WeaponsCoreMenu>> WEAPONS_CORE_MENU =
            MENU_TYPES.register("weapons_core_menu", () -> IForgeMenuType.create(WeaponsCoreMenu::new));

    public static final RegistryObject<MenuType<com.eltavia.gui.LaserTurretMenu>> LASER_TURRET_MENU =
            MENU_TYPES.register("laser_turret_menu", () -> IForgeMenuType.create(com.eltavia.gui.LaserTurretMenu::new));

    public static final RegistryObject<MenuType<com.eltavia.gui.TradingMachineMenu>> TRADING_MACHINE_MENU =
            MENU_TYPES.register("trading_machine_menu", () -> IForgeMenuType.create((windowId, inv, buf) -> {
                // The buffer must begin with a block position, so whatever opens this menu must
                // write the position first.
                net.minecraft.core.BlockPos pos = buf.m_130135_();
                // The lookup goes through the client's own level, so this factory can only run on
                // the client.
                net.minecraft.world.level.block.entity.BlockEntity be =
                        net.minecraft.client.Minecraft.m_91087_().f_91073_.m_7702_(pos);
                // The cast presumes the block entity at that position is a trading machine.
                com.eltavia.blockentity.TradingMachineBlockEntity tbe =
                        (com.eltavia.blockentity.TradingMachineBlockEntity) be;
                // The menu gets both the block entity and the data object returned by its
                // getData().
                return new com.eltavia.gui.TradingMachineMenu(windowId, inv, tbe, tbe.getData());
            }));

    /**
     * The AE2 bank interface uses a plain constructor reference again, so its buffer handling
     * lives in AE2BankInterfaceMenu.
     */
    public static final RegistryObject<MenuType<com.eltavia.gui.AE2BankInterfaceMenu>> AE2_BANK_INTERFACE_MENU =
            MENU_TYPES.register("ae2_bank_interface_menu", () -> IForgeMenuType.create(com.eltavia.gui.AE2BankInterfaceMenu::new));
}
