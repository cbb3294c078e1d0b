/*
 * Gives the block a boolean LIT state that starts true and is cleared on the server the first time
 * a neighbour update finds redstone power at its position. No code here sets LIT back to true, so
 * the switch only goes one way.
 */
package net.ralsavo.betterblockz.block.custom;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.Property;

import org.jetbrains.annotations.NotNull;

public class CTMBlock extends Block {
    public static final BooleanProperty LIT;

    public CTMBlock(BlockBehaviour.Properties props) {
        super(props);
        // Every state of this block carries LIT, so the default is taken from the full state set
        // and then forced to lit.
        BlockState defaultState = this.f_49792_.m_61090_();
        this.m_49959_(defaultState.m_61124_(LIT, true));
    }

    protected void m_7926_(StateDefinition.@NotNull Builder<Block, BlockState> builder) {
        builder.m_61104_(new Property[]{LIT});
    }

    public void m_6861_(@NotNull BlockState state, Level level, @NotNull BlockPos pos, @NotNull Block block, @NotNull BlockPos fromPos, boolean isMoving) {
        if (!level.f_46443_) {
            if (state.m_61138_(LIT)) {
                boolean lit = state.m_61143_(LIT);
                // A block that is already dark returns before the power lookup, so it costs
                // nothing on later neighbour updates.
                if (!lit) {
                    return;
                }

                boolean powered = level.m_276867_(pos);
                if (powered) {
                    // Flag 3 notifies neighbours and sends the new state to clients.
                    level.m_7731_(pos, state.m_61124_(LIT, false), 3);
                } 

                return;
            }
        }
    }

    static {
        LIT = BooleanProperty.m_61465_("lit");
    }
}
