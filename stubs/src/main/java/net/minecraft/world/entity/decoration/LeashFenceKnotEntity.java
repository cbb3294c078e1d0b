// Stand-in for Minecraft's LeashFenceKnotEntity: the knot that ties leashes to a fence post. Clicking it ties the
// clicking player's leashed mobs (within 7 blocks) to it, or else removes it.
package net.minecraft.world.entity.decoration;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public class LeashFenceKnotEntity extends HangingEntity {
    public LeashFenceKnotEntity(EntityType<? extends LeashFenceKnotEntity> type, Level level) {
        super(type, level);
    }

    public LeashFenceKnotEntity(Level level, BlockPos pos) {
        super(EntityType.f_20464_, level, pos);
        m_6034_(pos.m_123341_() + 0.5D, pos.m_123342_() + 0.375D, pos.m_123343_() + 0.5D);
    }

    /** getOrCreateKnot(Level, BlockPos): the knot on that post, made and added if there is none */
    public static LeashFenceKnotEntity m_31844_(Level level, BlockPos pos) {
        AABB box = new AABB(pos.m_123341_() - 1.0D, pos.m_123342_() - 1.0D, pos.m_123343_() - 1.0D,
                pos.m_123341_() + 1.0D, pos.m_123342_() + 1.0D, pos.m_123343_() + 1.0D);
        for (LeashFenceKnotEntity knot : level.m_45976_(LeashFenceKnotEntity.class, box)) {
            if (knot.m_31748_().equals(pos)) return knot;
        }
        LeashFenceKnotEntity knot = new LeashFenceKnotEntity(level, pos);
        // The game also plays the new knot's placement sound here; this stub does not.
        level.m_7967_(knot);
        return knot;
    }

    @Override
    public InteractionResult m_6096_(Player player, InteractionHand hand) {
        if (m_9236_().f_46443_) return InteractionResult.SUCCESS;
        boolean attached = false;
        AABB box = new AABB(m_20185_() - 7.0D, m_20186_() - 7.0D, m_20189_() - 7.0D, m_20185_() + 7.0D, m_20186_() + 7.0D, m_20189_() + 7.0D);
        for (Mob mob : m_9236_().m_45976_(Mob.class, box)) {
            if (mob.m_21524_() == player) {
                mob.m_21463_(this, true);
                attached = true;
            }
        }
        if (!attached) {
            m_146870_();
            if (player.m_150110_().f_35937_) {
                for (Mob mob : m_9236_().m_45976_(Mob.class, box)) {
                    if (mob.m_21524_() == this) mob.m_21455_(true, false);
                }
            }
        }
        return InteractionResult.CONSUME;
    }
}
