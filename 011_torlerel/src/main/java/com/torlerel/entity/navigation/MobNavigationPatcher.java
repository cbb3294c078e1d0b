package com.torlerel.entity.navigation;

import com.torlerel.DeepSpaceMod;
import com.torlerel.entity.SpaceWhaleEntity;
import com.torlerel.init.DSDimensions;

import java.lang.reflect.Field;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Replaces the {@link PathNavigation} on specific vanilla mobs joining Deep Space
 * with {@link DeepSpaceNavigation}.
 *
 * <p>The navigation field is located by reflection and written on the server
 * thread via a deferred task.
 */
public final class MobNavigationPatcher {

    /** Entity types to upgrade with Deep Space pathfinding. */
    private static final Set<ResourceLocation> PATCHED_TYPES = Set.of(
            new ResourceLocation("minecraft", "zombified_piglin"),
            new ResourceLocation("minecraft", "villager"),
            new ResourceLocation("minecraft", "iron_golem"),
            new ResourceLocation("minecraft", "pillager")
    );

    /**
     * Resolved navigation field: the first declared field of {@code Mob} or its
     * direct superclass whose type is assignable to {@link PathNavigation}.
     * If none is found the resolver logs an error and {@link #NAV_FIELD} stays null.
     */
    private static final Field NAV_FIELD = resolveNavigationField();

    private static Field resolveNavigationField() {
        // Search Mob, then its direct superclass.
        for (Class<?> cls = Mob.class;
             cls != null; cls = (cls == Mob.class)
                                    ? cls.getSuperclass() : null) {
            for (Field f : cls.getDeclaredFields()) {
                if (PathNavigation.class
                        .isAssignableFrom(f.getType())) {
                    try {
                        f.setAccessible(true);
                        DeepSpaceMod.LOGGER.info(
                                "[MobNavPatcher] Resolved navigation field: {}.{}",
                                cls.getSimpleName(), f.getName());
                        return f;
                    } catch (Exception e) {
                        DeepSpaceMod.LOGGER.error(
                                "[MobNavPatcher] Found navigation field but could not make it accessible: {}",
                                e.getMessage());
                    }
                }
            }
        }
        DeepSpaceMod.LOGGER.error(
                "[MobNavPatcher] Could not locate Mob.navigation field. "
                + "Deep Space pathfinding will not be applied.");
        return null;
    }

    @SubscribeEvent
    public void onEntityJoin(EntityJoinLevelEvent event) {
        // Guard: only run in Deep Space
        if (!DSDimensions.DEEP_SPACE.equals(event.getLevel().m_46472_())) return;

        if (!(event.getLevel() instanceof ServerLevel)) return;
        ServerLevel serverLevel = (ServerLevel) event.getLevel();

        if (!(event.getEntity() instanceof Mob mob)) return;

        // Space whales keep their own navigation
        if (mob instanceof SpaceWhaleEntity) return;

        var key = ForgeRegistries.ENTITY_TYPES
                .getKey(mob.m_6095_());
        if (key == null || !PATCHED_TYPES.contains(key)) return;

        if (NAV_FIELD == null) return; // resolver already logged the error
        // Defer the field write to the server executor
        serverLevel.m_7654_().execute(() -> {
            if (!mob.m_6084_()) return; // no longer alive — skip
            try {
                DeepSpaceNavigation nav =
                        new DeepSpaceNavigation(mob, serverLevel);

                NAV_FIELD.set(mob, nav);
                DeepSpaceMod.LOGGER.info(
                        "[MobNavPatcher] Installed DeepSpaceNavigation on {} at {}",
                        key, mob.m_20183_());
            } catch (IllegalAccessException e) {
                // Should never happen after setAccessible(true), but log loudly if it does.
                DeepSpaceMod.LOGGER.error(
                        "[MobNavPatcher] Access denied setting navigation on {}: {}",
                        key, e.getMessage());
            } catch (Exception e) {
                DeepSpaceMod.LOGGER.error(
                        "[MobNavPatcher] Unexpected error patching {}: {}",
                        key, e.getMessage());
            }
        });
    }
}
