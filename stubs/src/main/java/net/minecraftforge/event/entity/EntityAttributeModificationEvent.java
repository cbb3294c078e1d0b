// Stand-in for Forge's EntityAttributeModificationEvent: posted on the mod buses at load; mods add attributes (with an
// optional base value) to existing entity types (kept in ForgeHooks for the host's entities).
package net.minecraftforge.event.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.event.IModBusEvent;

public class EntityAttributeModificationEvent extends Event implements IModBusEvent {
    private final Map<EntityType<? extends LivingEntity>, Map<Attribute, Double>> additions;

    public EntityAttributeModificationEvent(Map<EntityType<? extends LivingEntity>, Map<Attribute, Double>> additions) {
        this.additions = additions;
    }

    public void add(EntityType<? extends LivingEntity> entityType, Attribute attribute, double value) {
        additions.computeIfAbsent(entityType, t -> new LinkedHashMap<>()).put(attribute, value);
    }

    /** Adds the attribute with its default value. */
    public void add(EntityType<? extends LivingEntity> entityType, Attribute attribute) {
        add(entityType, attribute, attribute.m_22082_());
    }
}
