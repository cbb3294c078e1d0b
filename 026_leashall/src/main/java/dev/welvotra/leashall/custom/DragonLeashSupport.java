/*
 * Finds a rope anchor for the Ender Dragon by averaging the centres of its parts; any other entity
 * gets null, so CustomLeashPhysics falls back to its default anchor.
 */
package dev.welvotra.leashall.custom;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.phys.Vec3;

/**
 * Ender Dragon anchor support for custom leashes.
 */
public final class DragonLeashSupport {

    /**
     * Compared squared in getAnchor: a part centre more than 32 from the dragon's position (1024
     * squared) is discarded and null is returned.
     */
    private static final double MAX_PART_DISTANCE = 32.0D;

    private DragonLeashSupport() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

    public static boolean isDragon(Entity entity) {
        return entity instanceof EnderDragon;
    }

    public static Vec3 getAnchor(Entity entity) {
        if (!(entity instanceof EnderDragon dragon)) {
            return null;
        }

        var parts = dragon.m_31156_();
        var centre = parts == null ? null : getPartCentre(parts);
        if (centre == null || centre.m_82557_(dragon.m_20182_()) > MAX_PART_DISTANCE * MAX_PART_DISTANCE) {
            return null;
        }

        return centre;
    }

    private static Vec3 getPartCentre(Entity[] parts) {
        double x = 0.0D;
        double y = 0.0D;
        double z = 0.0D;
        int counted = 0;

        for (var part : parts) {
            if (part == null) {
                continue;
            }
            x += part.m_20185_();
            // Each part adds its y plus half of m_20206_; null parts are skipped, and an array
            // holding only nulls gives null.
            y += part.m_20186_() + part.m_20206_() * 0.5D;
            z += part.m_20189_();
            counted++;
        }

        return counted == 0 ? null : new Vec3(x / counted, y / counted, z / counted);
    }
}
