/*
 * Keeps the on/off state in LIT and feeds it into the light level: 15 when true and 0 when false.
 * On the server, each neighbour update checks LIT first and returns at once when it is already
 * false, so the power lookup runs only for lit blocks. Power then clears LIT, and nothing in this
 * class sets it back.
 */
package net.ralsavo.betterblockz.block.custom;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.Property;

import org.jetbrains.annotations.NotNull;

/**
 * Connected Texture Blocks (CTM), which emit light and can be turned off with redstone.
 * 
 */
public class GlowingCTMBlock extends Block {
    public static final BooleanProperty LIT;

    public GlowingCTMBlock(BlockBehaviour.Properties properties) {
        // The lambda runs per state, so the two LIT states get levels 15 and 0. The has-property
        // check keeps it returning 0 for any state lacking LIT.
        super(properties.m_60953_((state) -> state.m_61138_(LIT) && state.m_61143_(LIT) ? 15 : 0));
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
                if (!lit) {
                    return;
                }

                boolean powered = level.m_276867_(pos);
                if (powered) {
                    // Flag 3 updates neighbours and sends the dark state to clients, and the
                    // emitted light drops from 15 to 0.
                    level.m_7731_(pos, state.m_61124_(LIT, false), 3);
                } 

                return;
            }
        }
    }

    public float m_7749_(@NotNull BlockState state, @NotNull BlockGetter level, @NotNull BlockPos pos) {
        return 1.0F; // No shadow effect
    }

    public boolean m_7899_(@NotNull BlockState state) {
        // Returns false for every state, lit or not.
        return false;
    }

    static {
        LIT = BooleanProperty.m_61465_("lit");
    }
}
