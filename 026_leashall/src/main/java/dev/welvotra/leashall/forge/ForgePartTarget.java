package dev.welvotra.leashall.forge;

import lombok.experimental.UtilityClass;

import net.minecraft.world.entity.Entity;
import net.minecraftforge.entity.PartEntity;

@UtilityClass
public class ForgePartTarget {
    // Forge-only: maps parts of multi-part entities to their owning entity.
    public static Entity getOwnerOrSelf(Entity target) {
        if (target instanceof PartEntity<?> part) {
            Entity parent = part.getParent();
            // Falls back to the part itself when it has no parent, so the result is never null for
            // a non-null target.
            return parent != null ? parent : target;
        }
        return target;
    }
}
