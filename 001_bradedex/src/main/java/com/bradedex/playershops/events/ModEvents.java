/*
 * Pays a configured allowance on level ticks where f_46443_ is false and UseAllowance is on. When
 * the level time is a multiple of AllowanceTimeOfDay, each player in the level is given a stack of
 * AllowanceItem and shown a message saying whether it fit.
 */
package com.bradedex.playershops.events;

import com.bradedex.playershops.config.PlayerShopsCommonConfigs;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

@Mod.EventBusSubscriber(modid = "playershops")
public class ModEvents {
	
	/**
	 * Last time value handled, shared by all levels, so a repeated time value does not pay out
	 * twice.
	 */
	private static long oldTime;
	
	@SubscribeEvent
	public static void onLevelTickEvent(TickEvent.LevelTickEvent event) {
		if (event.level.f_46443_)
			return;
		/** Allowance **/
		if (PlayerShopsCommonConfigs.UseAllowance.get()) {
			if (event.level.m_46468_()==oldTime)
				return;
			else
				oldTime = event.level.m_46468_();
			
			// With AllowanceTimeOfDay at 24000, payouts happen at times 0, 24000, 48000 and so on.
			if (event.level.m_46468_()%PlayerShopsCommonConfigs.AllowanceTimeOfDay.get()==0) {
				for (int i = 0; i < event.level.m_6907_().size(); i++) {
					/** Give items **/
					ItemStack giveItem = RegistryObject.create(new ResourceLocation((String)PlayerShopsCommonConfigs.AllowanceItem.get()), ForgeRegistries.ITEMS).get().m_7968_();
					giveItem.m_41764_(PlayerShopsCommonConfigs.AllowanceItemCount.get());
					// The boolean from m_36356_ picks between the success and fail messages.
					boolean addItem = event.level.m_6907_().get(i).m_36356_(giveItem);
					if (addItem)
						event.level.m_6907_().get(i).m_5661_(Component.m_237113_((String)PlayerShopsCommonConfigs.AllowanceMessage.get()), true);
					else
						event.level.m_6907_().get(i).m_5661_(Component.m_237113_((String)PlayerShopsCommonConfigs.AllowanceFailMessage.get()), true);
				}
			}
		}
	}	
}
