package com.eltavia.integration.lc;

import io.github.lightman314.lightmanscurrency.api.money.coins.CoinAPI;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Items;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Registers a Lightman's Currency coin container filter that accepts nautilus shells and
 * the GTM Utils Ancient Gold Coin.
 */
public class NautilusShellCoinCompat {

	/**
	 * Call during common setup to register the coin container filter with the
	 * Lightman's Currency CoinAPI.
	 */
	public static void register(final FMLCommonSetupEvent event) {
		// enqueueWork runs the registration after the parallel setup phase, so the CoinAPI call is
		// not made concurrently with other mods' setup.
		event.enqueueWork(() -> {
			final CoinAPI coinAPI = CoinAPI.getApi();
			// The second item is looked up from the registry on every filter call rather than
			// once. The deposit argument is not used, so the same rule applies both ways.
			coinAPI.RegisterCoinContainerFilter((stack, deposit) ->
			                                            stack.m_150930_(Items.f_42715_)
					                                            || stack.m_150930_
					                                            (ForgeRegistries.ITEMS.getValue(
							                                             new ResourceLocation(
									                                             "gtmutils",
									                                             "ancient_gold_coin")))
	                                   );
		});
	}
}
