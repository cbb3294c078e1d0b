/*
 * Creates block and item deferred registers under the garroren namespace and adds one block with a
 * matching block item. These entries reach the game registries only once both registers are
 * attached to the mod event bus.
 */
package com.garroren.registry;

import com.garroren.block.GarroRenBlock;
import com.garroren.item.GarroRenBlockItem;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class DMBlocks {

    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, "garroren");

    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "garroren");

    /**
     * Block and item both use the path doge_miner, so they share the id garroren:doge_miner.
     */
    public static final RegistryObject<Block> DOGE_MINER =
            BLOCKS.register("doge_miner", () -> new GarroRenBlock(
                    BlockBehaviour.Properties.m_284310_()
                            .m_284180_(MapColor.f_283906_)
                            .m_60913_(3.0f, 6.0f)
                            .m_60955_()
            ));

    /**
     * The supplier runs during item registration, which comes after block registration, so
     * DOGE_MINER.get() resolves at that point. Calling it any earlier would fail.
     */
    public static final RegistryObject<Item> DOGE_MINER_ITEM =
            ITEMS.register("doge_miner", () ->
                    new GarroRenBlockItem(DOGE_MINER.get(), new Item.Properties()));
}
