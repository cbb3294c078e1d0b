// Stand-in for Minecraft's GameEvent: a game event (vibrations are not sent here).
package net.minecraft.world.level.gameevent;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * These events are plain objects, not put in the game-event registry as Minecraft registers its
 * own.
 */
public class GameEvent {
    /** BLOCK_ATTACH */
    public static final GameEvent f_157791_ = new GameEvent("block_attach", 16);
    /** FLUID_PICKUP */
    public static final GameEvent f_157816_ = new GameEvent("fluid_pickup", 16);
    /** FLUID_PLACE */
    public static final GameEvent f_157769_ = new GameEvent("fluid_place", 16);

    private final String name;
    private final int notificationRadius;

    public GameEvent(String name, int notificationRadius) {
        this.name = name;
        this.notificationRadius = notificationRadius;
    }

    @Override
    public String toString() {
        return "Game Event{ " + name + " , " + notificationRadius + "}";
    }

    public record Context(@Nullable Entity sourceEntity, @Nullable BlockState affectedState) {
        /** of(Entity) */
        public static Context m_223717_(@Nullable Entity entity) {
            return new Context(entity, null);
        }
    }
}
