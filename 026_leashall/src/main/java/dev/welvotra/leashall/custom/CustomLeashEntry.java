/*
 * Describes one custom leash as entity ids and an optional fence position, and resolves them
 * against a level into the leashed entity and the holder's rope anchor.
 */
package dev.welvotra.leashall.custom;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public record CustomLeashEntry(
        int entityId,
        CustomHolderType holderType,
        int holderEntityId,
        BlockPos fencePos
) {
    public Entity getLivingTargetOrNull(Level level) {
        Entity entity = level.m_6815_(entityId);
        return entity != null && entity.m_6084_() ? entity : null;
    }

    /**
     * Only ENTITY reads holderEntityId; every other type, NONE included, falls through to the
     * fence position and gives null when there is none.
     */
    public Vec3 getHolderAnchorOrNull(Level level) {
        if (holderType == CustomHolderType.ENTITY) {
            Entity holder = level.m_6815_(holderEntityId);
            return holder != null ? CustomLeashPhysics.getAnchor(holder) : null;
        }

        return fencePos != null ? CustomLeashPhysics.getFenceAnchor(fencePos) : null;
    }
}
