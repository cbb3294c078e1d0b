/*
 * Declares the mod's deferred registries for its block, item, block entity type and creative tab,
 * and attaches all four to the mod event bus through register. The registry objects are lazy
 * suppliers: the block entity type reads the registered block, and the tab reads the registered
 * items, so they may be resolved only after registration has run.
 */
package dallelin.endertanks;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

import dallelin.core.common.ITabFiller;
import dallelin.endertanks.common.block.BlockEnderTank;
import dallelin.endertanks.common.item.ItemEnderBucket;
import dallelin.endertanks.common.tileentity.TileEntityEnderTank;

public class Roster
{
	/**
	 * Call once with the mod event bus during mod construction; each register attaches a listener
	 * that adds that registry's entries when the game registers them.
	 */
	public static void register(IEventBus bus)
	{
		Blocks.REGISTRY.register(bus);
		Items.REGISTRY.register(bus);
		Tiles.REGISTRY.register(bus);
		Tabs.REGISTRY.register(bus);
	}

	public static class Blocks
	{
		static final DeferredRegister<Block> REGISTRY = DeferredRegister.create(ForgeRegistries.BLOCKS, EnderTanks.MODID);

		public static final RegistryObject<Block> ENDERTANK = REGISTRY.register("ender_tank",
			() -> new BlockEnderTank(BlockBehaviour.Properties.m_284310_().m_60913_(5.0F, 2000.0F).m_60955_()));
	}

	public static class Items
	{
		static final DeferredRegister<Item> REGISTRY = DeferredRegister.create(ForgeRegistries.ITEMS, EnderTanks.MODID);

		public static final RegistryObject<Item> ENDER_BUCKET = REGISTRY.register("ender_bucket", () -> new ItemEnderBucket(new Item.Properties()));
	}

	public static class Tiles
	{
		static final DeferredRegister<BlockEntityType<?>> REGISTRY = DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, EnderTanks.MODID);

		/**
		 * Blocks.ENDERTANK.get() is safe only inside this supplier, because Forge registers blocks
		 * before block entity types; calling it outside the supplier, before registration, would
		 * fail.
		 */
		public static final RegistryObject<BlockEntityType<TileEntityEnderTank>> ENDERTANK = REGISTRY.register("ender_tank",
			() -> BlockEntityType.Builder.m_155273_(TileEntityEnderTank::new, Blocks.ENDERTANK.get()).m_58966_(null));
	}

	public static class Tabs
	{
		static final DeferredRegister<CreativeModeTab> REGISTRY = DeferredRegister.create(Registries.f_279569_, EnderTanks.MODID);

		// Items that fill the tab themselves (ITabFiller) add their own stacks; others add one default stack.
		public static final RegistryObject<CreativeModeTab> MAIN = REGISTRY.register("main", () -> CreativeModeTab.builder()
			.m_257941_(Component.m_237115_("itemGroup.endertanks"))
			.m_257737_(() -> new ItemStack(Items.ENDER_BUCKET.get()))
			.m_257501_((params, output) -> Items.REGISTRY.getEntries().forEach(entry -> {
				// An ITabFiller chooses its own stacks, which may be several or none; every other
				// item is added as one plain stack. Items are visited in the order they were
				// registered, so the tab follows Items.REGISTRY.
				if (entry.get() instanceof ITabFiller filler) filler.fillCreativeTab(output, params);
				else output.m_246326_(entry.get());
			}))
			.m_257652_());
	}
}
