// Stand-in for Bountiful's mod class: registers the bounty (bountiful:bounty, its bounty data in its NBT) and the
// bounty board (bountiful:bountyboard) with its block entity type.
package io.ejekta.bountiful;

import io.ejekta.bountiful.content.BountyItem;
import io.ejekta.bountiful.content.board.BoardBlock;
import io.ejekta.bountiful.content.board.BoardBlockEntity;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

@Mod("bountiful")
public class Bountiful {
    private static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "bountiful");
    private static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, "bountiful");
    private static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES = DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "bountiful");
    private static final RegistryObject<BoardBlock> BOARD = BLOCKS.register("bountyboard", BoardBlock::new);
    public static final RegistryObject<BlockEntityType<BoardBlockEntity>> BOARD_ENTITY = BLOCK_ENTITIES.register("bountyboard",
            () -> BlockEntityType.Builder.<BoardBlockEntity>m_155273_((pos, state) -> new BoardBlockEntity(Bountiful.BOARD_ENTITY.get(), pos, state),
                    BOARD.get()).m_58966_(null));

    static {
        ITEMS.register("bounty", BountyItem::new);
    }

    public Bountiful(IEventBus modBus) {
        BLOCKS.register(modBus);
        BLOCK_ENTITIES.register(modBus);
        ITEMS.register(modBus);
    }
}
