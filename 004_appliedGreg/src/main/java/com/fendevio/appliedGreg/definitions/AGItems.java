/*
 * Registers the mod's items through the shared Registrate instance: one programmable processing
 * pattern, a cell housing material, and five EU storage cells. The cells differ only in their AE2
 * cell component and two numeric arguments. Both static blocks run in textual order when the class
 * first loads. So the creative tab is set before any item is declared, and the housing is
 * registered before the cells whose factories read it. A separate Forge DeferredRegister for items
 * is also created here.
 */
package com.fendevio.appliedGreg.definitions;

import appeng.core.definitions.AEItems;
import appeng.items.materials.MaterialItem;

import com.fendevio.appliedGreg.AppliedGreg;
import com.fendevio.appliedGreg.crafting.pattern.ProgrammableProcessingPatternItem;
import com.fendevio.appliedGreg.items.EUEnergyStorageCell;
import com.tterrag.registrate.util.entry.ItemEntry;

import net.minecraft.world.item.Item;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * 物品定义类。
 *
 * <p>本模组的物品都在此集中注册。</p>
 */
public class AGItems {
    static {
        // Registrate applies this tab to entries declared after the call. It must stay in the
        // earlier static block, ahead of every item registration below.
        AppliedGreg.REGISTRATE.creativeModeTab(() -> AppliedGreg.TAB);
    }

    /**
     * Forge deferred register for the item registry under the applied_greg namespace. It is
     * assigned in the static block below.
     */
    public static final DeferredRegister<Item> ITEM_DEFERRED_REGISTER;
    public static final ItemEntry<ProgrammableProcessingPatternItem> PROGRAMMABLE_PROCESSING_PATTERN;
    public static final ItemEntry<MaterialItem> EU_CELL_HOUSING;
    public static final ItemEntry<EUEnergyStorageCell> EU_CELL_1K;
    public static final ItemEntry<EUEnergyStorageCell> EU_CELL_4K;
    public static final ItemEntry<EUEnergyStorageCell> EU_CELL_16K;
    public static final ItemEntry<EUEnergyStorageCell> EU_CELL_64K;
    public static final ItemEntry<EUEnergyStorageCell> EU_CELL_256K;

    static {
        ITEM_DEFERRED_REGISTER = DeferredRegister.create(ForgeRegistries.ITEMS, "applied_greg");

        // Built with the pattern item's own constructor, a generated default item model and an
        // English display name.
        PROGRAMMABLE_PROCESSING_PATTERN = AppliedGreg.REGISTRATE.item("programmable_processing_pattern",
                ProgrammableProcessingPatternItem::new).defaultModel().lang("Programmable Processing Pattern").register();

        // Must be registered before the cells. Each cell factory calls EU_CELL_HOUSING.get() when
        // it runs, so the housing entry has to exist by then.
        EU_CELL_HOUSING = AppliedGreg.REGISTRATE.item("eu_cell_housing", MaterialItem::new)
                .defaultModel()
                .lang("ME EU Cell Housing")
                .register();
        // All five cells follow one pattern. The last constructor argument equals the size in the
        // id (1, 4, 16, 64, 256). The argument before it rises by 0.5 per tier, from 0.5 at 1k to
        // 2.5 at 256k. Each tier passes the matching AE2 cell component.
        EU_CELL_1K = AppliedGreg.REGISTRATE.item("eu_storage_cell_1k",
                        p -> new EUEnergyStorageCell(
                                p.m_41487_(1),
                                AEItems.CELL_COMPONENT_1K,
                                EU_CELL_HOUSING.get(),
                                0.5,
                                1
                        ))
                .defaultModel()
                .lang("1k ME EU Storage Cell")
                .register();

        EU_CELL_4K = AppliedGreg.REGISTRATE.item("eu_storage_cell_4k",
                        p -> new EUEnergyStorageCell(
                                p.m_41487_(1),
                                AEItems.CELL_COMPONENT_4K,
                                EU_CELL_HOUSING.get(),
                                1.0,
                                4
                        ))
                .defaultModel()
                .lang("4k ME EU Storage Cell")
                .register();

        EU_CELL_16K = AppliedGreg.REGISTRATE.item("eu_storage_cell_16k",
                        p -> new EUEnergyStorageCell(
                                p.m_41487_(1),
                                AEItems.CELL_COMPONENT_16K,
                                EU_CELL_HOUSING.get(),
                                1.5,
                                16
                        ))
                .defaultModel()
                .lang("16k ME EU Storage Cell")
                .register();

        EU_CELL_64K = AppliedGreg.REGISTRATE.item("eu_storage_cell_64k",
                        p -> new EUEnergyStorageCell(
                                p.m_41487_(1),
                                AEItems.CELL_COMPONENT_64K,
                                EU_CELL_HOUSING.get(),
                                2.0,
                                64
                        ))
                .defaultModel()
                .lang("64k ME EU Storage Cell")
                .register();

        EU_CELL_256K = AppliedGreg.REGISTRATE.item("eu_storage_cell_256k",
                        p -> new EUEnergyStorageCell(
                                p.m_41487_(1),
                                AEItems.CELL_COMPONENT_256K,
                                EU_CELL_HOUSING.get(),
                                2.5,
                                256
                        ))
                .defaultModel()
                .lang("256k ME EU Storage Cell")
                .register();
    }
}
