// Stand-in for AE2's PatternProviderLogicHost: the block or part a pattern provider's logic belongs to.
package appeng.helpers.patternprovider;

import net.minecraft.world.level.block.entity.BlockEntity;

public interface PatternProviderLogicHost {
    BlockEntity getBlockEntity();
}
