package dev.welvotra.leashall.follow;

import lombok.experimental.UtilityClass;

import net.minecraft.world.entity.Mob;

/**
 * Tiny wrapper around vanilla leash removal.
 */
@UtilityClass
public class MobLeashes {
    /**
     * The first flag is always true; only whether a lead drops is left to the caller.
     */
    public static void detachLeash(Mob mob, boolean dropLead) {
        mob.m_21455_(true, dropLead);
    }
}
