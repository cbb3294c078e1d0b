package com.torlerel.events;

import com.torlerel.DeepSpaceMod;
import com.torlerel.init.DSDimensions;

import net.minecraft.world.entity.MobSpawnType;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Allows spawn-egg spawns inside the Deep Space dimension.
 *
 * <p>We hook {@link MobSpawnEvent.PositionCheck} and explicitly ALLOW any
 * {@link MobSpawnType#SPAWN_EGG} spawn in Deep Space. Other spawn types are
 * left untouched.
 *
 * @see MobSpawnEvent.PositionCheck
 */
public final class SpawnEggHandler {

    @SubscribeEvent
    public void onPositionCheck(MobSpawnEvent.PositionCheck event) {
        // Only target our dimension
        if (!DSDimensions.DEEP_SPACE.equals(event.getLevel().m_6018_().m_46472_())) return;

        // Only intervene for spawn-egg spawns
        if (event.getSpawnType() != MobSpawnType.SPAWN_EGG) return;

        // ALLOW = spawn goes through regardless of the position checks.
        event.setResult(Event.Result.ALLOW);
        DeepSpaceMod.LOGGER.debug(
                "[SpawnEggHandler] Allowed spawn-egg spawn of {} in Deep Space at {}",
                event.getEntity().m_6095_().m_147048_(), event.getEntity().m_20183_());
    }
}
