/*
 * Resolves an Ender Dragon part to the entity in its f_31010_ field when that field is set; any
 * other entity comes back unchanged.
 */
package dev.welvotra.leashall.custom;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.boss.EnderDragonPart;

public final class DragonParts {

    private DragonParts() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

    public static Entity resolveOwner(Entity target) {
        if (target instanceof EnderDragonPart part && part.f_31010_ != null) {
            return part.f_31010_;
        }
        return target;
    }
}
