// Stand-in for Forge's ITeleporter: places an entity in the destination level when it changes dimension.
package net.minecraftforge.common.util;

import java.util.function.Function;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

public interface ITeleporter {
    /** repositionEntity.apply(true) moves the entity (or its copy) to the destination; returns the placed entity. */
    default Entity placeEntity(Entity entity, ServerLevel currentWorld, ServerLevel destWorld, float yaw, Function<Boolean, Entity> repositionEntity) {
        return repositionEntity.apply(true);
    }

    /** Whether this is the game's own portal teleporter; that one is not in this program, so none is. */
    default boolean isVanilla() {
        return false;
    }
}
