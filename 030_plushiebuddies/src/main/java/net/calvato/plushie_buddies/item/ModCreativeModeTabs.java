/*
 * Declares two creative-mode tabs in one DeferredRegister, and they are only created once register
 * hands it an event bus. Each tab is built lazily by a supplier. The supplier sets an icon stack,
 * a title from a translation key, a display lambda that passes entries to pOutput, and custom
 * background and tab images under the plushie_buddies namespace. The display lambdas read
 * ModBlocks and ModItems registry objects, so those registers must be attached to the bus as well.
 */
package net.calvato.plushie_buddies.item;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;
import net.calvato.plushie_buddies.block.ModBlocks;

public class ModCreativeModeTabs {

	/**
	 * Both tabs go into this single register, so one call to register attaches them together. The
	 * mod id given here becomes the namespace of the ids plushie_tab and swplushie_tab.
	 */
	public static final DeferredRegister<CreativeModeTab> CEATIVE_MOD_TABS = DeferredRegister.create(Registries.f_279569_, "plushie_buddies");

	/**
	 * The main tab's icon is a fresh stack of Plushie_Allay, built each time the icon supplier
	 * runs. Its visible title comes from the language entry for the key creativetab.plushie_tab.
	 */
	public static final RegistryObject<CreativeModeTab> PLUSHIE_TAB = CEATIVE_MOD_TABS.register("plushie_tab",
			() -> CreativeModeTab.builder().m_257737_(() -> new ItemStack(ModBlocks.Plushie_Allay.get()))
					.m_257941_(Component.m_237115_("creativetab.plushie_tab")).m_257501_((pParamiters, pOutput) -> {

						// The display lambda passes 76 entries in all: the workbench block, the
						// four crafting items, then 71 plushie blocks. Each get() runs only when
						// the lambda runs, and by then every one of these registry objects must
						// hold a value.
						pOutput.m_246326_(ModBlocks.Workbench.get());

						// Entries are passed to pOutput in the order written, so moving a line
						// moves that entry relative to the others in the tab.
						pOutput.m_246326_(ModItems.THREAD.get());
						pOutput.m_246326_(ModItems.FABRIC.get());
						pOutput.m_246326_(ModItems.STUFFING.get());
						pOutput.m_246326_(ModItems.SEWING_NEEDLE.get());

						// Plushies run roughly alphabetically but not strictly: Horse comes before
						// Hoglin, Pufferfish before Pillager, and Iron_Golem and Llama follow
						// Strider. A new plushie's position therefore has to be chosen by hand.
						pOutput.m_246326_(ModBlocks.Plushie_Allay.get());
						pOutput.m_246326_(ModBlocks.Plushie_Armadillo.get());
						pOutput.m_246326_(ModBlocks.Plushie_Axolotl.get());
						pOutput.m_246326_(ModBlocks.Plushie_Bat.get());
						pOutput.m_246326_(ModBlocks.Plushie_Bee.get());
						pOutput.m_246326_(ModBlocks.Plushie_Blaze.get());
						pOutput.m_246326_(ModBlocks.Plushie_Breeze.get());
						pOutput.m_246326_(ModBlocks.Plushie_Camel.get());
						pOutput.m_246326_(ModBlocks.Plushie_Cat.get());
						pOutput.m_246326_(ModBlocks.Plushie_Cave_Spider.get());
						pOutput.m_246326_(ModBlocks.Plushie_Chicken.get());
						pOutput.m_246326_(ModBlocks.Plushie_Cow.get());
						pOutput.m_246326_(ModBlocks.Plushie_Creeper.get());
						pOutput.m_246326_(ModBlocks.Plushie_Dolphin.get());
						pOutput.m_246326_(ModBlocks.Plushie_Donkey.get());
						pOutput.m_246326_(ModBlocks.Plushie_Drowned.get());
						pOutput.m_246326_(ModBlocks.Plushie_Elder_Guardian.get());
						pOutput.m_246326_(ModBlocks.Plushie_Ender_Dragon.get());
						pOutput.m_246326_(ModBlocks.Plushie_Enderman.get());
						pOutput.m_246326_(ModBlocks.Plushie_Evoker.get());
						pOutput.m_246326_(ModBlocks.Plushie_Fox.get());
						pOutput.m_246326_(ModBlocks.Plushie_Frog.get());
						pOutput.m_246326_(ModBlocks.Plushie_Ghast.get());
						pOutput.m_246326_(ModBlocks.Plushie_Glow_Squid.get());
						pOutput.m_246326_(ModBlocks.Plushie_Goat.get());
						pOutput.m_246326_(ModBlocks.Plushie_Guardian.get());
						pOutput.m_246326_(ModBlocks.Plushie_Horse.get());
						pOutput.m_246326_(ModBlocks.Plushie_Hoglin.get());
						pOutput.m_246326_(ModBlocks.Plushie_Husk.get());
						pOutput.m_246326_(ModBlocks.Plushie_Magma_Cube.get());
						pOutput.m_246326_(ModBlocks.Plushie_Mooshroom.get());
						pOutput.m_246326_(ModBlocks.Plushie_Mule.get());
						pOutput.m_246326_(ModBlocks.Plushie_Panda.get());
						pOutput.m_246326_(ModBlocks.Plushie_Parrot.get());
						pOutput.m_246326_(ModBlocks.Plushie_Peter.get());
						pOutput.m_246326_(ModBlocks.Plushie_Phantom.get());
						pOutput.m_246326_(ModBlocks.Plushie_Pig.get());
						pOutput.m_246326_(ModBlocks.Plushie_Piglin.get());
						pOutput.m_246326_(ModBlocks.Plushie_Piglin_Brute.get());
						pOutput.m_246326_(ModBlocks.Plushie_Polar_Bear.get());
						pOutput.m_246326_(ModBlocks.Plushie_Pufferfish.get());
						pOutput.m_246326_(ModBlocks.Plushie_Pillager.get());
						pOutput.m_246326_(ModBlocks.Plushie_Rabbit.get());
						pOutput.m_246326_(ModBlocks.Plushie_Ravanger.get());
						pOutput.m_246326_(ModBlocks.Plushie_Sheep.get());
						pOutput.m_246326_(ModBlocks.Plushie_Shulker.get());
						pOutput.m_246326_(ModBlocks.Plushie_Skeleton.get());
						pOutput.m_246326_(ModBlocks.Plushie_Skeleton_Horse.get());
						pOutput.m_246326_(ModBlocks.Plushie_Slime.get());
						pOutput.m_246326_(ModBlocks.Plushie_Sniffer.get());
						pOutput.m_246326_(ModBlocks.Plushie_Spider.get());
						pOutput.m_246326_(ModBlocks.Plushie_Squid.get());
						pOutput.m_246326_(ModBlocks.Plushie_Stray.get());
						pOutput.m_246326_(ModBlocks.Plushie_Strider.get());
						pOutput.m_246326_(ModBlocks.Plushie_Iron_Golem.get());
						pOutput.m_246326_(ModBlocks.Plushie_Llama.get());
						pOutput.m_246326_(ModBlocks.Plushie_Turtle.get());
						pOutput.m_246326_(ModBlocks.Plushie_Trader_Lama.get());
						pOutput.m_246326_(ModBlocks.Plushie_Vex.get());
						pOutput.m_246326_(ModBlocks.Plushie_Villager.get());
						pOutput.m_246326_(ModBlocks.Plushie_Vindicator.get());
						pOutput.m_246326_(ModBlocks.Plushie_Warden.get());
						pOutput.m_246326_(ModBlocks.Plushie_Wandering_Trader.get());
						pOutput.m_246326_(ModBlocks.Plushie_Witch.get());
						pOutput.m_246326_(ModBlocks.Plushie_Wither.get());
						pOutput.m_246326_(ModBlocks.Plushie_Wither_Skeleton.get());
						pOutput.m_246326_(ModBlocks.Plushie_Wolf.get());
						pOutput.m_246326_(ModBlocks.Plushie_Zoglin.get());
						pOutput.m_246326_(ModBlocks.Plushie_Zombie.get());
						pOutput.m_246326_(ModBlocks.Plushie_Zombie_Villager.get());
						pOutput.m_246326_(ModBlocks.Plushie_Zombified_Piglin.get());

					}).withBackgroundLocation(new ResourceLocation("plushie_buddies", "textures/gui/container/tab_items.png"))
					.withTabsImage(new ResourceLocation("plushie_buddies", "textures/gui/container/tabs.png")).m_257652_());

	/**
	 * The second tab follows the same pattern with its own id and translation key,
	 * Plushie_Darth_Vader as its icon, and the swtab textures. Its six blocks are listed only in
	 * this tab and never in the main one.
	 */
	public static final RegistryObject<CreativeModeTab> SW_PLUSHIE_TAB = CEATIVE_MOD_TABS.register("swplushie_tab",
			() -> CreativeModeTab.builder().m_257737_(() -> new ItemStack(ModBlocks.Plushie_Darth_Vader.get()))
					.m_257941_(Component.m_237115_("creativetab.swplushie_tab")).m_257501_((pParamiters, pOutput) -> {

						// The six plushies are passed in the order written, with no crafting items
						// or workbench in this tab.
						pOutput.m_246326_(ModBlocks.Plushie_Darth_Vader.get());

						pOutput.m_246326_(ModBlocks.Plushie_Emperor.get());

						pOutput.m_246326_(ModBlocks.Plushie_Yoga.get());

						pOutput.m_246326_(ModBlocks.Plushie_Chewie.get());

						pOutput.m_246326_(ModBlocks.Plushie_Dan_Rolo.get());

						pOutput.m_246326_(ModBlocks.Plushie_Storm_Soldier.get());

					}).withBackgroundLocation(new ResourceLocation("plushie_buddies", "textures/gui/container/swtab_items.png"))
					.withTabsImage(new ResourceLocation("plushie_buddies", "textures/gui/container/swtabs.png")).m_257652_());

	/**
	 * Attaches the register to the given bus. Until this runs, neither tab is built and
	 * PLUSHIE_TAB and SW_PLUSHIE_TAB hold no value.
	 */
	public static void register(IEventBus eventBus) {
		CEATIVE_MOD_TABS.register(eventBus);
	}
}
