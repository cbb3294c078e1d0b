/*
 * Registers one creative mode tab, "blockz_block_tab", through a DeferredRegister. The tab's icon
 * comes from Z_MOVING, and its title is the translation key
 * creativetab.better_blockz.blockz_blocks. Entries are added in a fixed order: the two ModItems
 * tools, then each VARIANTS entry except "cyberlight_secret", then CYBERLIGHT_ALL, then six
 * individually named blocks. Every entry is read through get() inside lambdas, so each one
 * resolves when the builder invokes the lambda rather than when the class loads.
 */
package net.ralsavo.betterblockz.item;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;
import net.ralsavo.betterblockz.block.ModBlocks;

public class ModeCreativeModTabs {

    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS =
            DeferredRegister.create(Registries.f_279569_, "betterblockz");


    /**
     * The field is typed as a plain Supplier, so other code reaches the tab only through get().
     */
    public static final Supplier<CreativeModeTab> BLOCKZ_BLOCK_TAB = CREATIVE_MODE_TABS.register("blockz_block_tab",
            () -> CreativeModeTab.builder()
                    .m_257737_(() -> new ItemStack(ModBlocks.Z_MOVING.get()))
                    .m_257941_(Component.m_237115_("creativetab.better_blockz.blockz_blocks"))
                    .m_257501_((parameters, output) -> {

                        output.m_246326_(ModItems.OMNI_SPADE.get());
                        output.m_246326_(ModItems.BLOCK_DISCONNECT.get());


                        // Variant blocks
                        for (String color : ModBlocks.VARIANTS.keySet()) {
                            // The "cyberlight_secret" set is kept out of the tab, although
                            // ModBlockTagProvider still tags it. Without this check, that set
                            // would be listed along with the other colours.
                            if (color.equals("cyberlight_secret")) continue;
                            for (RegistryObject<Block> def : ModBlocks.VARIANTS.get(color)) {
                                output.m_246326_(def.get());
                            }
                        }


                        // Cyberlight
                        for (RegistryObject<Block> light : ModBlocks.CYBERLIGHT_ALL) {
                            output.m_246326_(light.get());
                        }


                        // These six fixed blocks come last, after the generated sets. They are the
                        // same six that ModBlockTagProvider adds in one call.
                        output.m_246326_(ModBlocks.DIRT_BLOCKZ.get());
                        output.m_246326_(ModBlocks.STONE_BLOCKZ.get());
                        output.m_246326_(ModBlocks.Z_MOVING.get());
                        output.m_246326_(ModBlocks.AURORA_BLOCKZ.get());
                        output.m_246326_(ModBlocks.FLAT_LAMP.get());
                        output.m_246326_(ModBlocks.BLOCKZ_CORE.get());


                    })
                    .m_257652_());

    public static void register(IEventBus eventBus) {
        CREATIVE_MODE_TABS.register(eventBus);
    }
}
