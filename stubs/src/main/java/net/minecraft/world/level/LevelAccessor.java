// Stand-in for Minecraft's LevelAccessor: a level that can be read and written, with entities, ticks and events.
package net.minecraft.world.level;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.ticks.TickPriority;

public interface LevelAccessor extends LevelReader {
    /** setBlock(BlockPos, BlockState, int, int) */
    boolean m_6933_(BlockPos pos, BlockState state, int flags, int recursionLeft);

    /** setBlock(BlockPos, BlockState, int) */
    default boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        return m_6933_(pos, state, flags, 512);
    }

    /** removeBlock(BlockPos, boolean) */
    boolean m_7471_(BlockPos pos, boolean isMoving);

    /** destroyBlock(BlockPos, boolean, Entity, int) */
    boolean m_7740_(BlockPos pos, boolean drop, @Nullable Entity entity, int recursionLeft);

    /** destroyBlock(BlockPos, boolean) */
    default boolean m_46961_(BlockPos pos, boolean drop) {
        return m_7740_(pos, drop, null, 512);
    }

    /** addFreshEntity(Entity) */
    boolean m_7967_(Entity entity);

    /** getRandom() */
    RandomSource m_213780_();

    /** getServer() */
    @Nullable
    MinecraftServer m_7654_();

    /** scheduleTick(BlockPos, Block, int, TickPriority) */
    void m_186464_(BlockPos pos, Block block, int delay, TickPriority priority);

    /** scheduleTick(BlockPos, Block, int) */
    default void m_186460_(BlockPos pos, Block block, int delay) {
        m_186464_(pos, block, delay, TickPriority.NORMAL);
    }

    /** levelEvent(Player, int, BlockPos, int) */
    void m_5898_(@Nullable Player player, int type, BlockPos pos, int data);

    /** blockUpdated(BlockPos, Block) */
    void m_6289_(BlockPos pos, Block block);
}
