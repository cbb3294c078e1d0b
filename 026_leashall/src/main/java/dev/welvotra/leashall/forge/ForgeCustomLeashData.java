/*
 * Stores and reads a custom leash link in an entity's Forge persistent data through
 * CustomLeashTag; the holder is either an entity, stored by UUID, or a fence position.
 * leashToEntity and leashToFence write the tag after checking CustomLeashTargets. clear removes
 * the tag and can drop a lead. resolve turns the stored tag back into a HolderResolution: for an
 * entity holder it searches server levels for that UUID, and for a fence holder it uses the knot
 * at a block that still has the fence tag checked below.
 */
package dev.welvotra.leashall.forge;

import dev.welvotra.leashall.custom.CustomHolderType;
import dev.welvotra.leashall.custom.CustomLeashTag;
import dev.welvotra.leashall.custom.CustomLeashTargets;
import dev.welvotra.leashall.custom.HolderResolution;
import dev.welvotra.leashall.custom.LeadDrops;
import dev.welvotra.leashall.fence.FenceKnots;

import java.util.UUID;

import lombok.experimental.UtilityClass;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.decoration.LeashFenceKnotEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.Vec3;

@UtilityClass
public class ForgeCustomLeashData {
    public static boolean isLeashed(Entity entity) {
        return getHolderType(entity) != CustomHolderType.NONE;
    }

    public static CustomHolderType getHolderType(Entity entity) {
        return CustomLeashTag.readHolderType(entity.getPersistentData());
    }

    public static UUID getHolderUuid(Entity entity) {
        return CustomLeashTag.readHolderUuid(entity.getPersistentData());
    }

    public static BlockPos getFencePos(Entity entity) {
        return CustomLeashTag.readFencePos(entity.getPersistentData());
    }

    /**
     * A null entity returns true, not false.
     */
    public static boolean isHolderPlayer(Entity entity) {
        if (entity == null) {
            return true;
        }

        return CustomLeashTag.readHolderIsPlayer(entity.getPersistentData());
    }

    public static void leashToEntity(Entity entity, Entity holder) {
        // Unsupported targets, a null holder and an entity leashed to itself are ignored without
        // any signal. Only holder.m_20148_() and whether the holder is a Player are stored, so the
        // holder must be found again later through resolve.
        if (!CustomLeashTargets.isSupportedTarget(entity) || holder == null || holder == entity) {
            return;
        }

        CustomLeashTag.writeEntityHolder(entity.getPersistentData(), holder.m_20148_(), holder instanceof Player);
    }

    public static boolean leashToFence(Entity entity, Level level, BlockPos fencePos) {
        if (!CustomLeashTargets.isSupportedTarget(entity)) {
            return false;
        }

        Vec3 fenceCenter = Vec3.m_82512_(fencePos);
        double maxDistance = 12.0D;
        // The squared distance to the fence centre is compared with maxDistance squared, which is
        // 144; an entity too far away is refused before any knot is made.
        if (entity.m_20182_().m_82557_(fenceCenter) > maxDistance * maxDistance) {
            return false;
        }

        // The check for an existing knot runs before m_31844_, so the m_7084_() call and the game
        // event below happen only for a knot made by this call.
        boolean knotExisted = FenceKnots.findKnot(level, fencePos) != null;
        LeashFenceKnotEntity knot = LeashFenceKnotEntity.m_31844_(level, fencePos);
        if (!knotExisted) {
            knot.m_7084_();
        }

        CustomLeashTag.writeFenceHolder(entity.getPersistentData(), fencePos);
        if (!knotExisted) {
            level.m_220407_(GameEvent.f_157791_, fencePos, GameEvent.Context.m_223717_(entity));
        }

        return true;
    }

    public static void clear(Entity entity, boolean dropLead) {
        // An entity with holder type NONE is left alone, so no lead drops for it even when
        // dropLead is true.
        if (!isLeashed(entity)) {
            return;
        }

        CustomLeashTag.remove(entity.getPersistentData());
        if (dropLead) {
            LeadDrops.dropLead(entity);
        }
    }

    public static HolderResolution resolve(ServerLevel level, Entity entity) {
        CustomHolderType holderType = getHolderType(entity);
        if (holderType == CustomHolderType.NONE) {
            return HolderResolution.createAndGetNone();
        }

        // Any holder type other than NONE and ENTITY is resolved as a fence.
        return holderType == CustomHolderType.ENTITY
                ? resolveEntityHolder(level, entity)
                : resolveFenceHolder(level, entity);
    }

    public static boolean isHeldByEntity(Entity target, Entity holder) {
        return CustomLeashTargets.isSupportedTarget(target)
                && getHolderType(target) == CustomHolderType.ENTITY
                && holder != null
                && holder.m_20148_().equals(getHolderUuid(target));
    }

    public static boolean isHeldByFence(Entity target, BlockPos fencePos) {
        // getFencePos runs before the other checks, even for unsupported targets; fencePos.equals
        // returns false when the stored position is null.
        BlockPos attachedFencePos = getFencePos(target);
        return CustomLeashTargets.isSupportedTarget(target)
                && getHolderType(target) == CustomHolderType.FENCE
                && fencePos != null
                && fencePos.equals(attachedFencePos);
    }

    private static HolderResolution resolveEntityHolder(ServerLevel level, Entity entity) {
        UUID uuid = getHolderUuid(entity);
        if (uuid == null) {
            return HolderResolution.createAndGetNone();
        }

        // Each ServerLevel from level.m_7654_().m_129785_() is searched in order. The first level
        // that returns an entity decides the result, and a found holder whose m_6084_() is false
        // resolves to none instead of the search going on.
        for (ServerLevel serverLevel : level.m_7654_().m_129785_()) {
            Entity holder = serverLevel.m_8791_(uuid);
            if (holder == null) {
                continue;
            }

            return holder.m_6084_()
                    ? HolderResolution.createAndGetForEntity(holder)
                    : HolderResolution.createAndGetNone();
        }

        // A holder found in no level resolves to not loaded only when the stored flag marks it as
        // a player; otherwise it resolves to none.
        return isHolderPlayer(entity)
                ? HolderResolution.createAndGetHolderNotLoaded()
                : HolderResolution.createAndGetNone();
    }

    private static HolderResolution resolveFenceHolder(ServerLevel level, Entity entity) {
        BlockPos fencePos = getFencePos(entity);
        // A missing position, or a block that no longer has BlockTags.f_13039_, resolves to none.
        if (fencePos == null || !level.m_8055_(fencePos).m_204336_(BlockTags.f_13039_)) {
            return HolderResolution.createAndGetNone();
        }

        LeashFenceKnotEntity knot = FenceKnots.findKnot(level, fencePos);
        // If no knot is found, one is obtained through m_31844_. Unlike leashToFence, this path
        // does not call m_7084_() and does not emit a game event.
        if (knot == null) {
            knot = LeashFenceKnotEntity.m_31844_(level, fencePos);
        }

        return HolderResolution.createAndGetForFence(knot, fencePos);
    }
}
