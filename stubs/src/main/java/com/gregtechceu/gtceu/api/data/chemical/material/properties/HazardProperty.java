// Stand-in for GTCEu's HazardProperty: how a hazardous material harms, and which worn armor protects from it.
package com.gregtechceu.gtceu.api.data.chemical.material.properties;

import java.util.Set;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;

public class HazardProperty {
    /** What protects: items in the gtceu hazmat tags on the named slots. */
    public enum ProtectionType {
        MASK(EquipmentSlot.HEAD),
        HANDS(EquipmentSlot.CHEST),
        FULL(EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET),
        NONE();

        private static final TagKey<Item> HAZMAT = TagKey.m_203882_(Registries.f_256913_, new ResourceLocation("gtceu", "ppe_armor"));
        private final Set<EquipmentSlot> slots;

        ProtectionType(EquipmentSlot... slots) {
            this.slots = Set.of(slots);
        }

        /** Whether every slot of this type holds protective (gtceu:ppe_armor) gear. */
        public boolean isProtected(LivingEntity entity) {
            for (EquipmentSlot slot : slots) if (!entity.m_6844_(slot).m_204117_(HAZMAT)) return false;
            return true;
        }
    }
}
