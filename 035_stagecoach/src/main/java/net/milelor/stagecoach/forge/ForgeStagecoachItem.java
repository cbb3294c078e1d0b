package net.milelor.stagecoach.forge;

import java.util.function.Consumer;

import net.milelor.stagecoach.StagecoachItem;
import net.milelor.stagecoach.block.StagecoachBlock;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.item.Item;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

/** The coach item on Forge: drawn in hand and in inventories by {@link ForgeCoachItemRenderer}. */
final class ForgeStagecoachItem extends StagecoachItem {
    private final StagecoachBlock block;

    ForgeStagecoachItem(StagecoachBlock block, Item.Properties props) {
        super(block, props);
        this.block = block;
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            /** Made on first use, when the game's renderers exist. */
            private BlockEntityWithoutLevelRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                if (renderer == null) renderer = new ForgeCoachItemRenderer(block);
                return renderer;
            }
        });
    }
}
