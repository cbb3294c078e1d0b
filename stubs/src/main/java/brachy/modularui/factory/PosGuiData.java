// Stand-in for ModularUI's PosGuiData: who opened a screen, and at which block.
package brachy.modularui.factory;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;

public record PosGuiData(Player player, BlockPos pos) {
}
