/*
 * Holds this mod's deferred block register and its one block, player_shop, whose PlayerShopBlock
 * is built only when the supplier runs. That happens after BLOCKS is attached to the mod event
 * bus. The chain sets strength 2.5 and 6 and makes the block non-occluding.
 */
package com.bradedex.playershops.block;

import com.bradedex.playershops.PlayerShops;
import com.bradedex.playershops.block.custom.PlayerShopBlock;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModBlocks {
	
	public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, PlayerShops.MODID);
	
	public static final RegistryObject<Block> PLAYER_SHOP = BLOCKS.register("player_shop",
			() -> new PlayerShopBlock(BlockBehaviour.Properties.m_284310_().m_60913_(2.5f, 6f).m_60955_()));
}
