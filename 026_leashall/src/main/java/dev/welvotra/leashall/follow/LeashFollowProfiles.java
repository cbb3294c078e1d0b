/*
 * Maps an EntityType to a LeashFollowProfile by comparing its identity with fixed EntityType
 * constants. Two types map to JUMPING, two to HEAVY_FLYING, one to BOSS_HEAVY and six to
 * LIGHT_FLYING. Any other type, or null, returns null, which LeashFollowController treats as no
 * custom follow.
 */
package dev.welvotra.leashall.follow;

import lombok.experimental.UtilityClass;

import net.minecraft.world.entity.EntityType;

@UtilityClass
public class LeashFollowProfiles {
    public static LeashFollowProfile getProfile(EntityType<?> type) {
        if (type == EntityType.f_20526_ || type == EntityType.f_20468_) {
            return LeashFollowProfile.JUMPING;
        }

        if (type == EntityType.f_20453_ || type == EntityType.f_20551_) {
            return LeashFollowProfile.HEAVY_FLYING;
        }

        if (type == EntityType.f_20565_) {
            return LeashFollowProfile.BOSS_HEAVY;
        }

        if (type == EntityType.f_217014_
                || type == EntityType.f_20549_
                || type == EntityType.f_20550_
                || type == EntityType.f_147034_
                || type == EntityType.f_20509_
                || type == EntityType.f_20480_) {
            return LeashFollowProfile.LIGHT_FLYING;
        }

        return null;
    }
}
