/*
 * Result of looking up a leash holder: an entity, a fence with an entity stored alongside,
 * nothing, or nothing because the holder is not loaded. getHolderAnchorOrNull turns it into a rope
 * point using the CustomLeashPhysics anchors.
 */
package dev.welvotra.leashall.custom;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public record HolderResolution(
        CustomHolderType holderType,
        Entity entityHolder,
        BlockPos fencePos,
        boolean isHolderNotLoaded
) {
    public static HolderResolution createAndGetNone() {
        return new HolderResolution(CustomHolderType.NONE, null, null, false);
    }

    /**
     * Has the same NONE type as createAndGetNone; only isHolderNotLoaded tells the two apart.
     */
    public static HolderResolution createAndGetHolderNotLoaded() {
        return new HolderResolution(CustomHolderType.NONE, null, null, true);
    }

    public static HolderResolution createAndGetForEntity(Entity holder) {
        return new HolderResolution(CustomHolderType.ENTITY, holder, null, false);
    }

    /**
     * The FENCE anchor uses only fencePos; the entity passed in is stored but
     * getHolderAnchorOrNull ignores it.
     */
    public static HolderResolution createAndGetForFence(Entity holder, BlockPos fencePos) {
        return new HolderResolution(CustomHolderType.FENCE, holder, fencePos, false);
    }

    public Vec3 getHolderAnchorOrNull() {
        return switch (holderType) {
            case ENTITY -> entityHolder == null
                    ? null
                    : CustomLeashPhysics.getAnchor(entityHolder);

            case FENCE -> fencePos == null
                    ? null
                    : CustomLeashPhysics.getFenceAnchor(fencePos);

            case NONE -> null;
        };
    }
}
