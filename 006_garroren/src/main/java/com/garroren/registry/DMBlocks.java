/*
 * Declares the doge_miner block, built as a GarroRenBlock, together with its BlockItem, in two
 * deferred registers under the garroren namespace.
 */
package com.garroren.registry;

import com.garroren.block.GarroRenBlock;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class DMBlocks {
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, "garroren");
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "garroren");

    public static final RegistryObject<Block> DOGE_MINER = BLOCKS.register("doge_miner",
            () -> new GarroRenBlock(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283906_).m_60913_(3.0f, 6.0f).m_60955_()));

    public static final RegistryObject<Item> DOGE_MINER_ITEM = ITEMS.register("doge_miner",
            () -> new BlockItem(DOGE_MINER.get(), new Item.Properties()));
}
