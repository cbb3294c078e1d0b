/*
 * On the client only, listens on the mod event bus for renderer registration. It binds the player
 * shop block entity type to PlayerShopTER, so every shop block entity is drawn by that renderer.
 */
package com.bradedex.playershops.events;

import com.bradedex.playershops.block.entity.ModBlockEntities;
import com.bradedex.playershops.block.entity.custom.PlayerShopTER;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "playershops", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class ModClientEvents {
	
	@SubscribeEvent
	public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
		event.registerBlockEntityRenderer(ModBlockEntities.PLAYER_SHOP.get(), PlayerShopTER::new);
	}
}
