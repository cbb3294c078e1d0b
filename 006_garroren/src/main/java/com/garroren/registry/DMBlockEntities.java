/*
 * Registers the GarroRen block entity type as doge_miner in the garroren namespace, bound to the
 * doge_miner block.
 */
package com.garroren.registry;

import com.garroren.blockentity.GarroRenBlockEntity;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class DMBlockEntities {
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES = DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "garroren");

    public static final RegistryObject<BlockEntityType<GarroRenBlockEntity>> DOGE_MINER =
        BLOCK_ENTITIES.register("doge_miner", () -> BlockEntityType.Builder.m_155273_(GarroRenBlockEntity::new, new Block[]{DMBlocks.DOGE_MINER.get()}).m_58966_(null));

}
