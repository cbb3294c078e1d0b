/*
 * Registers this mod's menu types through a Forge deferred register under the "plushie_buddies"
 * namespace. The only registered entry is the workbench menu, built from WorkbenchContainer's (id,
 * inventory) constructor. Nothing is added to the game's registry until register is given the
 * event bus.
 */
package net.calvato.plushie_buddies.block.container;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.network.IContainerFactory;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModContainers {
   /**
    * Holds menu type suppliers until the registry event fires, so the suppliers must not run
    * earlier.
    */
   public static final DeferredRegister<MenuType<?>> CONTAINERS = DeferredRegister.create(ForgeRegistries.MENU_TYPES,
           "plushie_buddies");

   /**
    * The supplier is run by the deferred register at registration time, and get() on this holder
    * works only after that.
    */
   public static final RegistryObject<MenuType<WorkbenchContainer>> WORKBENCH_CONTAINER =
           CONTAINERS.register("workbench", () -> new MenuType<>(WorkbenchContainer::new, FeatureFlags.f_244377_));


   /**
    * Wraps the factory with IForgeMenuType.create so the menu constructor also receives the extra
    * buffer data sent when opening.
    */
   private static <T extends AbstractContainerMenu> RegistryObject<MenuType<T>> registerMenuType(IContainerFactory<T> factory, String name) {
      return CONTAINERS.register(name, () -> IForgeMenuType.create(factory));
   }

   private static <T extends AbstractContainerMenu> MenuType<T> registerEntityMenuType(String pKey, MenuType.MenuSupplier<T> pFactory) {
      return Registry.m_122961_(BuiltInRegistries.f_256818_, pKey, new MenuType<>(pFactory, FeatureFlags.f_244377_));
   }

   /**
    * Attaches the deferred register to the given bus; without this call the workbench menu type is
    * never registered.
    */
   public static void register(IEventBus eventBus) {
      CONTAINERS.register(eventBus);
   }
}
