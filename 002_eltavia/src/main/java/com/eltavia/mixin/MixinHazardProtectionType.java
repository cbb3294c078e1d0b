/*
 * Lets GTCEu's hazard protection check pass for an entity wearing a full Ad Astra suit. At the
 * head of isProtected it first requires both mods to be loaded, then tests the four armor slots
 * against each of three suit sets in turn. A match forces the result to true and skips GTCEu's own
 * check; otherwise the original method runs. An exception during the check is logged at debug
 * level and the original check proceeds.
 */
package com.eltavia.mixin;

import com.gregtechceu.gtceu.api.data.chemical.material.properties.HazardProperty;
import com.eltavia.EltaViaMod;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Mixin into GTCEU's {@code HazardProperty.ProtectionType} to add full Ad Astra suit sets
 * as a valid hazmat protection.
 */
@Mixin(value = HazardProperty.ProtectionType.class, remap = false, priority = 900)
public class MixinHazardProtectionType {

    private static final String DOMAIN = "ad_astra";

    /**
     * Each array lists item paths in the same order as ARMOR_SLOTS, so index i names the piece
     * expected in slot i, and pieces from different sets never combine into a match.
     */
    private static final String[] SPACE_SUIT = {"space_helmet", "space_suit", "space_pants", "space_boots"};
    private static final String[] NETHERITE_SPACE_SUIT = {"netherite_space_helmet", "netherite_space_suit", "netherite_space_pants", "netherite_space_boots"};
    private static final String[] JET_SUIT = {"jet_suit_helmet", "jet_suit", "jet_suit_pants", "jet_suit_boots"};

    /**
     * Head, chest, legs, feet: this order must match the suit arrays.
     */
    private static final EquipmentSlot[] ARMOR_SLOTS = {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};

    @Inject(method = "isProtected(Lnet/minecraft/world/entity/LivingEntity;)Z", at = @At("HEAD"), cancellable = true, remap = false)
    private void eltavia$adAstraHazmatCompat(LivingEntity entity, CallbackInfoReturnable<Boolean> cir) {
        // Without both mods this returns without setting a value, leaving GTCEu's logic untouched.
        if (!EltaViaMod.AD_ASTRA_LOADED || !EltaViaMod.GTCEU_LOADED) return;
        try {
            if (isWearingFullAdAstraSuit(entity)) {
                // Only true is ever forced; when no set matches, GTCEu's own result stands.
                cir.setReturnValue(true);
            }
        } catch (Exception e) {
            EltaViaMod.LOGGER.debug("[EltaVia:Mixin] HazardProtectionType Ad Astra compat check failed: {}", e.getMessage());
        }
    }

    /**
     * Verify the entity is wearing one complete Ad Astra suit set.
     */
    private static boolean isWearingFullAdAstraSuit(LivingEntity entity) {
        return isWearingSet(entity, SPACE_SUIT)
            || isWearingSet(entity, NETHERITE_SPACE_SUIT)
            || isWearingSet(entity, JET_SUIT);
    }

    /**
     * Stops at the first slot that is empty, unregistered, outside the ad_astra namespace or
     * holding the wrong path. For example, a space helmet with a jet suit chest fails the first
     * set at the chest and the third at the head.
     */
    private static boolean isWearingSet(LivingEntity entity, String[] paths) {
        for (int i = 0; i < ARMOR_SLOTS.length; i++) {
            ItemStack stack = entity.m_6844_(ARMOR_SLOTS[i]);
            if (stack.m_41619_()) return false;
            Item item = stack.m_41720_();
            ResourceLocation key = ForgeRegistries.ITEMS.getKey(item);
            if (key == null) return false;
            if (!DOMAIN.equals(key.m_135827_())) return false;
            if (!paths[i].equals(key.m_135815_())) return false;
        }
        return true;
    }
}
