/*
 * Extends the pillar block, whose axis property orients it, with a LIT flag that gives light level
 * 15 when true and 0 when false. Every state starts lit. A neighbour update on the server that
 * finds redstone power turns the block dark, and no code here relights it.
 */
package net.ralsavo.betterblockz.block.custom;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.Property;

import org.jetbrains.annotations.NotNull;

public class GlowingPillarBlock extends RotatedPillarBlock {
    public static final BooleanProperty LIT;
    
    public GlowingPillarBlock(BlockBehaviour.Properties properties) {
        // A state without LIT gets 0 from the lambda, while lit states on any axis give 15.
        super(properties.m_60953_((state) -> state.m_61138_(LIT) && state.m_61143_(LIT) ? 15 : 0));
        BlockState defaultState = this.f_49792_.m_61090_();
        this.m_49959_(defaultState.m_61124_(LIT, true));
    }
    
    @Override
    protected void m_7926_(StateDefinition.@NotNull Builder<Block, BlockState> builder) {
        // The parent registers its axis property here. Without this call the states would have no
        // axis, and only LIT would remain.
        super.m_7926_(builder);
        builder.m_61104_(new Property[]{LIT});
    }
    
    public void m_6861_(@NotNull BlockState state, Level level, @NotNull BlockPos pos, @NotNull Block block, @NotNull BlockPos fromPos, boolean isMoving) {
        if (!level.f_46443_) {
            if (state.m_61138_(LIT)) {
                boolean powered = level.m_276867_(pos);
                boolean lit = state.m_61143_(LIT);
                if (powered && lit) {
                    // Setting LIT keeps the rest of the state, so the pillar's axis survives the
                    // switch-off. Flag 3 notifies neighbours and clients.
                    level.m_7731_(pos, state.m_61124_(LIT, false), 3);
                }
            }
        }
    }
    
    public float m_7749_(@NotNull BlockState state, @NotNull BlockGetter level, @NotNull BlockPos pos) {
        // Returns 1.0F whatever the axis or LIT value.
        return 1.0F;
    }
    
    public boolean m_7899_(@NotNull BlockState state) {
        return false;
    }
    
    static {
        LIT = BooleanProperty.m_61465_("lit");
    }
}
