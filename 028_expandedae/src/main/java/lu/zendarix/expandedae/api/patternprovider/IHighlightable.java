package lu.zendarix.expandedae.api.patternprovider;

import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * A pattern provider that can be highlighted in the world: the block entity it stands at.
 */
public interface IHighlightable {

    BlockEntity eae$getBlockPos();
}
