/*
 * Spawns one lead item at the entity, but only when m_5776_ on the entity's level is false;
 * otherwise the call does nothing.
 */
package dev.welvotra.leashall.custom;

import dev.welvotra.leashall.EntityAccess;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Items;

public final class LeadDrops {

    private LeadDrops() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

    public static void dropLead(Entity entity) {
        if (!EntityAccess.getLevel(entity).m_5776_()) {
            entity.m_19998_(Items.f_42655_);
        }
    }
}
