/*
 * Registers four crafting items (fabric, sewing_needle, stuffing and thread) as plain Item
 * instances with default properties. They are deferred until register attaches ITEMS to an event
 * bus, and the creative tab reads them through these RegistryObject fields.
 */
package net.calvato.plushie_buddies.item;

import net.minecraft.world.item.Item;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModItems {

	public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "plushie_buddies");

	public static final RegistryObject<Item> FABRIC =
			ITEMS.register("fabric", () -> new Item(new Item.Properties()));
	
	public static final RegistryObject<Item> SEWING_NEEDLE =
			ITEMS.register("sewing_needle", () -> new Item(new Item.Properties()));
	
	public static final RegistryObject<Item> STUFFING =
			ITEMS.register("stuffing", () -> new Item(new Item.Properties()));
	
	public static final RegistryObject<Item> THREAD =
			ITEMS.register("thread", () -> new Item(new Item.Properties()));
	
	/**
	 * This must run before the tab's display lambda calls FABRIC.get() and the rest, or those
	 * calls find no value.
	 */
	public static void register(IEventBus eventBus) {
		
		ITEMS.register(eventBus);
		
	}
}
