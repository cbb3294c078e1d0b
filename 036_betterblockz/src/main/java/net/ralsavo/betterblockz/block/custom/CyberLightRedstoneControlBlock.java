/*
 * Keeps a boolean LIT state in step with redstone on the server, in both directions: a powered
 * block turns off and an unpowered one turns back on. It starts lit, returns 1.0F from m_7749_ and
 * returns false from m_7899_ for any state.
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

public class CyberLightRedstoneControlBlock extends Block {
    public static final BooleanProperty LIT;

    public CyberLightRedstoneControlBlock(BlockBehaviour.Properties properties) {
        super(properties);
        BlockState defaultState = this.f_49792_.m_61090_();
        this.m_49959_(defaultState.m_61124_(LIT, true));
    }

    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(new Property[]{LIT});
    }

    public void m_6861_(@NotNull BlockState state, Level level, @NotNull BlockPos pos, @NotNull Block block, @NotNull BlockPos fromPos, boolean isMoving) {
        if (!level.f_46443_) {
            // Both values are read fresh on each neighbour change, and only a mismatch writes. For
            // example, powered with lit true becomes lit false, and unpowered with lit false
            // becomes lit true. Powered with lit false is left as it is, which avoids needless
            // block updates.
            boolean powered = level.m_276867_(pos);
            boolean lit = state.m_61143_(LIT);
            if (powered && lit) {
                // Flag 3 notifies neighbours and syncs the change to clients.
                level.m_7731_(pos, state.m_61124_(LIT, false), 3);
            } else if (!powered && !lit) {
                level.m_7731_(pos, state.m_61124_(LIT, true), 3);
            }
        }

    }

    public boolean m_7899_(@NotNull BlockState state) {
        return false;
    }

    public float m_7749_(@NotNull BlockState state, @NotNull BlockGetter level, BlockPos pos) {
        return 1.0F; // No shadow effect
    }

    static {
        LIT = BooleanProperty.m_61465_("lit");
    }
}
