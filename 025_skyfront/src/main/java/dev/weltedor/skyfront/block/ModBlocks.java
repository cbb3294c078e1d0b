/*
 * Registers the mod's three blocks and their block items in two deferred registers under the "sfw"
 * namespace. Each block goes through the private register helper, which adds a same-named item
 * whose factory resolves the block only when the item registry fires. All three blocks share one
 * metal property set. The terminal's item is an anonymous BlockItem that hands the client a custom
 * item renderer. Nothing takes effect until register(IEventBus) attaches both registers to the mod
 * bus.
 */
package dev.weltedor.skyfront.block;

import dev.weltedor.skyfront.client.ItemRenderers;

import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModBlocks {
    /**
     * Both registers use the same namespace, so each block and its item get the same registry id.
     */
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, "sfw");
    public static final DeferredRegister<Item> BLOCK_ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "sfw");

    /**
     * The terminal is drawn by its block entity renderer, so it does not occlude its neighbours.
     */
    public static final RegistryObject<Block> SHAHED_TERMINAL = register("shahed_terminal",
            () -> new ShahedTerminalBlock(metal().m_60955_()), ModBlocks::terminalItem);

    /**
     * The radar and the siren get plain block items with default properties.
     */
    public static final RegistryObject<Block> SHAHED_RADAR = register("shahed_radar",
            () -> new ShahedRadarBlock(metal()), block -> new BlockItem(block, new Item.Properties()));

    public static final RegistryObject<Block> SIREN = register("siren",
            () -> new SirenBlock(metal()), block -> new BlockItem(block, new Item.Properties()));

    /**
     * Each call builds a fresh property set, so the extra setting chained on for the terminal
     * stays on the terminal alone.
     */
    private static BlockBehaviour.Properties metal() {
        return BlockBehaviour.Properties.m_284310_().m_60913_(3.5F, 6.0F).m_60918_(SoundType.f_56743_);
    }

    /**
     * The terminal's item is drawn with the terminal's GLB model.
     */
    private static Item terminalItem(Block block) {
        return new BlockItem(block, new Item.Properties()) {
            @Override
            public void initializeClient(Consumer<IClientItemExtensions> consumer) {
                // Captured here because inside the anonymous IClientItemExtensions below, this
                // would mean the extension, not the item.
                Item item = this;
                consumer.accept(new IClientItemExtensions() {
                    @Override
                    public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                        // Looked up on each call, keyed by this block item.
                        return ItemRenderers.forItem(item);
                    }
                });
            }
        };
    }

    /**
     * Each block gets a block item of the same name.
     */
    private static RegistryObject<Block> register(String name, Supplier<Block> block, Function<Block, Item> item) {
        // Registered first so the item factory below can close over the block's entry.
        RegistryObject<Block> entry = BLOCKS.register(name, block);
        // entry.get() runs only inside the item factory; Forge fills the block registry before the
        // item registry, so the block exists by then.
        BLOCK_ITEMS.register(name, () -> item.apply(entry.get()));
        return entry;
    }

    /**
     * Must be given the mod event bus before the registry events fire.
     */
    public static void register(IEventBus eventBus) {
        // Both registers must be attached, or their entries are never created and
        // RegistryObject.get() fails.
        BLOCKS.register(eventBus);
        BLOCK_ITEMS.register(eventBus);
    }
}
