// Stand-in for Forge's BlockEvent: events about a block at a position: breaking and placing by a player or entity
// (cancelable), crop growth and fluids making blocks. ForgeHooks/ForgeEventFactory post them from the host.
package net.minecraftforge.event.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

public class BlockEvent extends Event {
    private final LevelAccessor level;
    private final BlockPos pos;
    private final BlockState state;

    public BlockEvent(LevelAccessor level, BlockPos pos, BlockState state) {
        this.level = level;
        this.pos = pos;
        this.state = state;
    }

    public LevelAccessor getLevel() {
        return level;
    }

    public BlockPos getPos() {
        return pos;
    }

    public BlockState getState() {
        return state;
    }

    @Cancelable
    public static class BreakEvent extends BlockEvent {
        private final Player player;
        private int exp;

        public BreakEvent(Level level, BlockPos pos, BlockState state, Player player) {
            super(level, pos, state);
            this.player = player;
        }

        public Player getPlayer() {
            return player;
        }

        /**
         * exp is never assigned here, so this gives 0 whether or not the event is cancelled,
         * unlike Forge, which works out the experience in the constructor and offers setExpToDrop.
         */
        public int getExpToDrop() {
            return isCanceled() ? 0 : exp;
        }

    }

    @Cancelable
    public static class EntityPlaceEvent extends BlockEvent {
        private final Entity entity;
        /**
         * Kept without a getter here, unlike Forge's getPlacedAgainst().
         */
        private final BlockState placedAgainst;

        public EntityPlaceEvent(LevelAccessor level, BlockPos pos, BlockState placedBlock, BlockState placedAgainst, Entity entity) {
            super(level, pos, placedBlock);
            this.entity = entity;
            this.placedAgainst = placedAgainst;
        }

        public Entity getEntity() {
            return entity;
        }

        public BlockState getPlacedBlock() {
            return getState();
        }

    }

    @Cancelable
    public static class FluidPlaceBlockEvent extends BlockEvent {
        private final BlockPos liquidPos;
        /**
         * No setNewState here, unlike Forge, so getNewState() always returns the state passed to
         * the constructor.
         */
        private BlockState newState;
        private final BlockState origState;

        public FluidPlaceBlockEvent(LevelAccessor level, BlockPos pos, BlockPos liquidPos, BlockState state) {
            super(level, pos, state);
            this.liquidPos = liquidPos;
            this.newState = state;
            this.origState = level.m_8055_(pos);
        }

        public BlockState getNewState() {
            return newState;
        }

        public BlockState getOriginalState() {
            return origState;
        }
    }

    public static class CropGrowEvent extends BlockEvent {
        public CropGrowEvent(Level level, BlockPos pos, BlockState state) {
            super(level, pos, state);
        }

        /** Result DENY stops the growth, ALLOW forces it, DEFAULT leaves it to the crop. */
        @HasResult
        public static class Pre extends CropGrowEvent {
            public Pre(Level level, BlockPos pos, BlockState state) {
                super(level, pos, state);
            }
        }

        public static class Post extends CropGrowEvent {
            private final BlockState original;

            public Post(Level level, BlockPos pos, BlockState original, BlockState state) {
                super(level, pos, state);
                this.original = original;
            }

            public BlockState getOriginalState() {
                return original;
            }
        }
    }
}
