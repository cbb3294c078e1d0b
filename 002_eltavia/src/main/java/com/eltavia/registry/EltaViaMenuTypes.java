/*
 * Registers the menu types for EltaVia's block screens under the eltavia namespace. Each type is
 * built with the Forge factory that receives the window id, the player inventory and the
 * extra-data buffer sent when the server opens the menu. Every menu constructor used here must
 * therefore accept those three values. The trading machine type instead uses an inline factory
 * that reads a block position from that buffer and looks up the block entity in the client world.
 */
package com.eltavia.registry;

import com.eltavia.blockentity.TradingMachineBlockEntity;
import com.eltavia.gui.DehumidifierMenu;
import com.eltavia.gui.LaserTurretMenu;
import com.eltavia.gui.ShipCoreMenu;
import com.eltavia.gui.ShipLaserMenu;
import com.eltavia.gui.ThrusterFluidMenu;
import com.eltavia.gui.ThrusterUraniumMenu;
import com.eltavia.gui.TradingMachineMenu;
import com.eltavia.gui.TurretAmmoMenu;
import com.eltavia.gui.WeaponsCoreMenu;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class EltaViaMenuTypes {
    /**
     * Like the other deferred registers, this one must be registered on the mod event bus before
     * these fields can resolve.
     */
    public static final DeferredRegister<MenuType<?>> MENU_TYPES =
            DeferredRegister.create(ForgeRegistries.MENU_TYPES, "eltavia");

    /**
     * The constructor reference is matched to the three-argument factory, so whatever the server
     * writes into the buffer, the constructor must read back in the same order.
     */
    public static final RegistryObject<MenuType<ShipCoreMenu>> SHIP_CORE_MENU =
            MENU_TYPES.register("ship_core_menu",
                    () -> IForgeMenuType.create(ShipCoreMenu::new));

    public static final RegistryObject<MenuType<ThrusterFluidMenu>> THRUSTER_FLUID_MENU =
            MENU_TYPES.register("thruster_fluid_menu",
                    () -> IForgeMenuType.create(ThrusterFluidMenu::new));

    public static final RegistryObject<MenuType<ThrusterUraniumMenu>> THRUSTER_URANIUM_MENU =
            MENU_TYPES.register("thruster_uranium_menu",
                    () -> IForgeMenuType.create(ThrusterUraniumMenu::new));

    public static final RegistryObject<MenuType<DehumidifierMenu>> DEHUMIDIFIER_MENU =
            MENU_TYPES.register("dehumidifier_menu",
                    () -> IForgeMenuType.create(DehumidifierMenu::new));

    public static final RegistryObject<MenuType<ShipLaserMenu>> SHIP_LASER_MENU =
            MENU_TYPES.register("ship_laser_menu",
                    () -> IForgeMenuType.create(ShipLaserMenu::new));

    public static final RegistryObject<MenuType<TurretAmmoMenu>> TURRET_AMMO_MENU =
            MENU_TYPES.register("turret_ammo_menu",
                    () -> IForgeMenuType.create(TurretAmmoMenu::new));

    /** Weapons Core config menu. */
    public static final RegistryObject<MenuType<WeaponsCoreMenu>> WEAPONS_CORE_MENU =
            MENU_TYPES.register("weapons_core_menu",
                    () -> IForgeMenuType.create(WeaponsCoreMenu::new));

    /** Laser Turret config menu. */
    public static final RegistryObject<MenuType<LaserTurretMenu>> LASER_TURRET_MENU =
            MENU_TYPES.register("laser_turret_menu",
                    () -> IForgeMenuType.create(LaserTurretMenu::new));

    /**
     * Trading Machine menu. The client looks up the block entity from the
     * block position sent in the buffer.
     */
    @SuppressWarnings("deprecation")
    public static final RegistryObject<MenuType<TradingMachineMenu>> TRADING_MACHINE_MENU =
            MENU_TYPES.register("trading_machine_menu",
                    () -> IForgeMenuType.create((windowId, inv, buf) -> {
                        // The position must be the first value the server writes when it opens
                        // this menu, or the read here falls out of step with the buffer.
                        BlockPos pos = buf.m_130135_();
                        BlockEntity be =
                                Minecraft.m_91087_().f_91073_.m_7702_(pos);
                        // The cast has no type check, so the position must hold a
                        // TradingMachineBlockEntity in the client's loaded world when the menu
                        // opens.
                        TradingMachineBlockEntity tbe = (TradingMachineBlockEntity) be;
                        // The block entity and its getData() result are both passed to the menu
                        // constructor.
                        return new TradingMachineMenu(windowId, inv, tbe, tbe.getData());
                    }));
}
