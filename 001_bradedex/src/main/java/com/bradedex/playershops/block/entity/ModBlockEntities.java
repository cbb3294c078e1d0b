/*
 * Declares the deferred register for block entity types and its one type, player_shop. That type
 * creates PlayerShopBlockEntity instances and is valid only on the PLAYER_SHOP block.
 */
package com.bradedex.playershops.block.entity;

import com.bradedex.playershops.PlayerShops;
import com.bradedex.playershops.block.ModBlocks;
import com.bradedex.playershops.block.entity.custom.PlayerShopBlockEntity;

import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModBlockEntities {
	
	public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES = DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, PlayerShops.MODID);
	
	/**
	 * ModBlocks.PLAYER_SHOP.get() is read inside the supplier, so it runs at registry time, after
	 * blocks exist. The null passed to the final builder call is the data-fixer type.
	 */
	public static final RegistryObject<BlockEntityType<PlayerShopBlockEntity>> PLAYER_SHOP = BLOCK_ENTITIES.register("player_shop",
			() -> BlockEntityType.Builder.m_155273_(PlayerShopBlockEntity::new, ModBlocks.PLAYER_SHOP.get()).m_58966_(null));
}
