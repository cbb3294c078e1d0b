/*
 * The loader builds this entry class once. Its constructor hands both deferred registers to the
 * mod event bus before registration begins.
 */
package net.mcreator.aeuniversalpress;

import net.mcreator.aeuniversalpress.init.AeUniversalPressModItems;
import net.mcreator.aeuniversalpress.init.AeUniversalPressModTabs;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

// Attach the item and tab registers to the mod bus.
@Mod("ae_universal_press")
public class AeUniversalPressMod {
	public static final String MODID = "ae_universal_press";

	public AeUniversalPressMod() {
		IEventBus bus = FMLJavaModLoadingContext.get().getModEventBus();
		AeUniversalPressModItems.REGISTRY.register(bus);
		AeUniversalPressModTabs.REGISTRY.register(bus);
	}
}
