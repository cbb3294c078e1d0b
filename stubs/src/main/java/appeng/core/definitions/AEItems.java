// Stand-in for AE2's AEItems: the AE2 items the project names (cell components, upgrade cards, processing pattern).
package appeng.core.definitions;

import appeng.crafting.pattern.ProcessingPatternItem;
import appeng.items.materials.MaterialItem;

import net.minecraft.world.item.Item;

/**
 * Each item is built and registered under the ae2 namespace when the class loads; both cards are
 * plain material items here, unlike AE2's upgrade cards.
 */
public final class AEItems {
    public static final ItemDefinition<MaterialItem> CELL_COMPONENT_1K = material("cell_component_1k");
    public static final ItemDefinition<MaterialItem> CELL_COMPONENT_4K = material("cell_component_4k");
    public static final ItemDefinition<MaterialItem> CELL_COMPONENT_16K = material("cell_component_16k");
    public static final ItemDefinition<MaterialItem> CELL_COMPONENT_64K = material("cell_component_64k");
    public static final ItemDefinition<MaterialItem> CELL_COMPONENT_256K = material("cell_component_256k");
    public static final ItemDefinition<MaterialItem> INVERTER_CARD = material("inverter_card");
    public static final ItemDefinition<MaterialItem> FUZZY_CARD = material("fuzzy_card");
    public static final ItemDefinition<ProcessingPatternItem> PROCESSING_PATTERN = new ItemDefinition<>("processing_pattern", new ProcessingPatternItem(new Item.Properties()));

    private AEItems() {
    }

    private static ItemDefinition<MaterialItem> material(String path) {
        return new ItemDefinition<>(path, new MaterialItem(new Item.Properties()));
    }
}
