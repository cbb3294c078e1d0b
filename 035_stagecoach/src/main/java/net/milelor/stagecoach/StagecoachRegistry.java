/*
 * Registration goes through a Registrar, so the same code serves every loader. The factories
 * depend on each other through static fields. An item factory reads the block its wood's block
 * factory stored. The block entity type is built from whatever BLOCKS holds when its factory runs.
 * So blocks must be created before items and before the block entity type.
 */
package net.milelor.stagecoach;

import java.util.EnumMap;
import java.util.Map;

import net.milelor.stagecoach.block.StagecoachBlock;
import net.milelor.stagecoach.block.StagecoachBlockEntity;
import net.milelor.stagecoach.block.StagecoachPartBlock;
import net.milelor.stagecoach.platform.Platform;
import net.milelor.stagecoach.platform.Registrar;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Everything the mod registers: a coach block and item per wood, the shared part block, the coach
 * block entity type and the creative tab. The loader runs each factory at its registry's turn; the
 * factories fill the fields below, so they are set once registration is over.
 */
public final class StagecoachRegistry {
    private StagecoachRegistry() {}

    /**
     * Private and filled only by the block factories; EnumMap keeps wood order.
     */
    private static final Map<StagecoachWood, StagecoachBlock> BLOCKS = new EnumMap<>(StagecoachWood.class);
    /** The coach items by wood, in wood order. */
    public static final Map<StagecoachWood, StagecoachItem> ITEMS = new EnumMap<>(StagecoachWood.class);
    /**
     * Stays null until the part factory has run.
     */
    public static StagecoachPartBlock PART;
    public static BlockEntityType<StagecoachBlockEntity> BLOCK_ENTITY;

    public static void register(Registrar registrar) {
        for (StagecoachWood wood : StagecoachWood.values()) {
            // If m_7912_ returns oak, the block and the item both get the id
            // stagecoach:oak_stagecoach.
            String name = wood.m_7912_() + "_stagecoach";
            registrar.register(Registries.f_256747_, Stagecoach.id(name), () -> {
                StagecoachBlock block = new StagecoachBlock(wood,
                        BlockBehaviour.Properties.m_284310_().m_60978_(2.0F).m_60955_());
                BLOCKS.put(wood, block);
                return block;
            });
            registrar.register(Registries.f_256913_, Stagecoach.id(name), () -> {
                // Relies on this wood's block factory having already run, so BLOCKS holds an entry
                // for it.
                StagecoachItem item = Platform.get().createItem(BLOCKS.get(wood), new Item.Properties());
                ITEMS.put(wood, item);
                return item;
            });
        }
        registrar.register(Registries.f_256747_, Stagecoach.id("stagecoach_part"), () -> {
            PART = new StagecoachPartBlock(BlockBehaviour.Properties.m_284310_().m_60978_(2.0F).m_60955_());
            return PART;
        });
        registrar.register(Registries.f_256922_, Stagecoach.id("stagecoach"), () -> {
            // Only the per-wood coach blocks are listed, not PART, so the entity type is tied to
            // coach blocks alone.
            BLOCK_ENTITY = BlockEntityType.Builder.<StagecoachBlockEntity>m_155273_(StagecoachBlockEntity::new,
                    BLOCKS.values().toArray(new Block[0])).m_58966_(null);
            return BLOCK_ENTITY;
        });
        // The icon and contents lambdas read ITEMS only when the tab needs them; contents follow
        // wood order because ITEMS is an EnumMap.
        registrar.register(Registries.f_279569_, Stagecoach.id("stagecoaches"), () -> Platform.get().itemGroupBuilder()
                .m_257941_(Stagecoach.text("item_group"))
                .m_257737_(() -> new ItemStack(ITEMS.get(StagecoachWood.OAK)))
                .m_257501_((params, output) -> ITEMS.values().forEach(output::m_246326_))
                .m_257652_());
    }
}
