/*
 * Client-only setup on the mod bus: it turns the item model properties queued in OVERRIDES into
 * registered item properties, and gives each item of this mod that is IColored a tint handler.
 * Items must add their entries to OVERRIDES before client setup runs, since the list is read once
 * there.
 */
package dallelin.endertanks.client.render;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.item.ClampedItemPropertyFunction;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.client.renderer.item.ItemPropertyFunction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterColorHandlersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.registries.ForgeRegistries;

import org.apache.commons.lang3.tuple.Triple;

import dallelin.core.common.IColored;
import dallelin.endertanks.EnderTanks;

@Mod.EventBusSubscriber(modid = EnderTanks.MODID, bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class RenderRegistry
{
	/** Item model properties (item, property name, function) that items add while they are built. */
	public static final List<Triple<Item, String, ItemPropertyFunction>> OVERRIDES = new ArrayList<>();

	@SubscribeEvent
	public static void clientSetup(FMLClientSetupEvent event)
	{
		// enqueueWork runs the registration on the main thread instead of the parallel setup
		// threads; each property name goes under this mod's namespace, so "type" becomes
		// endertanks:type.
		event.enqueueWork(() -> OVERRIDES.forEach(override ->
			ItemProperties.register(override.getLeft(), new ResourceLocation(EnderTanks.MODID, override.getMiddle()), unclamped(override.getRight()))));
	}

	/** The function as it is: property values may lie outside 0 to 1 (the bucket's "type" runs 0 to 2). */
	private static ClampedItemPropertyFunction unclamped(ItemPropertyFunction function)
	{
		// Both methods are overridden: the first forwards to the wrapped function and the second
		// to the first, so the interface's default clamping is bypassed and a value such as 2
		// reaches the model as 2.
		return new ClampedItemPropertyFunction()
		{
			@Override
			public float m_142187_(ItemStack stack, ClientLevel level, LivingEntity entity, int seed) { return function.m_141951_(stack, level, entity, seed); }

			@Override
			public float m_141951_(ItemStack stack, ClientLevel level, LivingEntity entity, int seed) { return m_142187_(stack, level, entity, seed); }
		};
	}

	@SubscribeEvent
	public static void registerItemColors(RegisterColorHandlersEvent.Item event)
	{
		// The registry key check keeps items of other mods that also implement IColored from
		// getting this handler; the tint for each layer index comes from the item's getColorFor.
		for (Item item : ForgeRegistries.ITEMS)
			if (item instanceof IColored colored && EnderTanks.MODID.equals(ForgeRegistries.ITEMS.getKey(item).m_135827_()))
				event.register((stack, index) -> colored.getColorFor(new IColored.Data(stack), index), item);
	}
}
