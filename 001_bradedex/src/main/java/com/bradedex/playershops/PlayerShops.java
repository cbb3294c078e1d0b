/*
 * Mod entry point. At load it gets the mod event bus and attaches the block and block entity
 * deferred registers to it, so their suppliers run when the registries fire. It then registers the
 * common config spec under the file name playershops-common.toml.
 */
package com.bradedex.playershops;

import com.bradedex.playershops.block.ModBlocks;
import com.bradedex.playershops.block.entity.ModBlockEntities;
import com.bradedex.playershops.config.PlayerShopsCommonConfigs;

import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

@Mod(PlayerShops.MODID)
public class PlayerShops {
	
	public static final String MODID = "playershops";
	
	public PlayerShops() {
		IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
		
		ModBlocks.BLOCKS.register(modEventBus);
		ModBlockEntities.BLOCK_ENTITIES.register(modEventBus);
		
		ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, PlayerShopsCommonConfigs.SPEC, "playershops-common.toml");
	}
}
