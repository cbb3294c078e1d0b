/*
 * A redstone-driven alarm that mirrors its input in POWERED. When a change turns power on or a
 * powered placement happens, a tick is scheduled one tick later. Each tick while powered sends a
 * SirenSoundPacket to players in the configured range and schedules the next one 500 ticks later.
 * Once POWERED is false the loop stops on its own. Replacing the block with a different one sends
 * a packet with its flag set to true to every player.
 */
package dev.weltedor.skyfront.block;

import dev.weltedor.skyfront.config.SkyfrontConfig;
import dev.weltedor.skyfront.network.NetworkHandler;
import dev.weltedor.skyfront.network.SirenSoundPacket;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public class SirenBlock extends Block {

    public static final BooleanProperty POWERED = BlockStateProperties.f_61448_;

    public SirenBlock(BlockBehaviour.Properties properties) {
        super(properties);
        this.m_49959_(this.f_49792_.m_61090_().m_61124_(POWERED, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(POWERED);
    }

    @Override
    public void m_6861_(BlockState state, Level level, BlockPos pos, Block block, BlockPos fromPos, boolean isMoving) {
        if (!level.f_46443_) {
            // True if any neighbouring position supplies redstone power.
            boolean powered = level.m_276867_(pos);
            boolean wasPowered = state.m_61143_(POWERED);

            if (powered != wasPowered) {
                level.m_7731_(pos, state.m_61124_(POWERED, powered), 3);

                if (powered) {
                    // Losing power does not cancel a pending tick; that tick sees POWERED false
                    // and simply stops rescheduling.
                    level.m_186460_(pos, this, 1);
                }
            }
        }
    }

    // While powered, replay the siren sound to nearby players every 500 ticks
    @Override
    public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        if (state.m_61143_(POWERED)) {
            // The range is read on every replay, so a config change takes effect at the next one;
            // the same value is both the send radius and the packet's range.
            int range = SkyfrontConfig.SIREN_RANGE.get();
            NetworkHandler.sendToNear(level,
                    pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5,
                    range, new SirenSoundPacket(pos, false, range));
            level.m_186460_(pos, this, 500);
        }
    }

    @Override
    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean isMoving) {
        // Only a fresh placement that is powered, or already has a redstone signal, restarts the
        // loop; later POWERED changes are handled by the neighbour update.
        if (!oldState.m_60713_(state.m_60734_()) && !level.f_46443_) {
            boolean powered = state.m_61143_(POWERED);
            // A siren placed beside an active lever starts unpowered, sees the signal, is set to
            // powered and starts the loop at once.
            if (!powered && level.m_276867_(pos)) {
                level.m_7731_(pos, state.m_61124_(POWERED, true), 3);
                powered = true;
            }
            if (powered) {
                level.m_186460_(pos, this, 1);
            }
        }
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        // Only a replacement by a different block sends this, so POWERED changes of the siren
        // itself do not.
        if (!state.m_60713_(newState.m_60734_()) && !level.f_46443_) {
            NetworkHandler.sendToAllPlayers(new SirenSoundPacket(pos, true));
        }
        // The standard removal handling still has to run after the packet is sent.
        super.m_6810_(state, level, pos, newState, isMoving);
    }
}
