// Stand-in for Ender IO's mod class: registers the conduit block (enderio:conduit) with its block entity type; counts
// as a loaded mod.
package com.enderio;

import com.enderio.conduits.common.blockentity.ConduitBlockEntity;
import com.enderio.conduits.common.blocks.ConduitBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Deferred registers bound to the mod bus in the constructor add one block and its block entity
 * type, whose factory reads CONDUIT_ENTITY lazily.
 */
@Mod("enderio")
public class EnderIO {
    private static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, "enderio");
    private static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES = DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "enderio");
    private static final RegistryObject<ConduitBlock> CONDUIT = BLOCKS.register("conduit", ConduitBlock::new);
    public static final RegistryObject<BlockEntityType<ConduitBlockEntity>> CONDUIT_ENTITY = BLOCK_ENTITIES.register("conduit",
            () -> BlockEntityType.Builder.<ConduitBlockEntity>m_155273_((pos, state) -> new ConduitBlockEntity(EnderIO.CONDUIT_ENTITY.get(), pos, state),
                    CONDUIT.get()).m_58966_(null));

    public EnderIO(IEventBus modBus) {
        BLOCKS.register(modBus);
        BLOCK_ENTITIES.register(modBus);
    }
}
