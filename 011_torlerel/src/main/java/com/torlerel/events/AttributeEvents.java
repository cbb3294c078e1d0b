/*
 * Adds two attributes to one vanilla entity type when Forge fires its attribute-modification event
 * on the mod event bus.
 */
package com.torlerel.events;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.event.entity.EntityAttributeModificationEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Registers entity attribute modifications.
 */
@Mod.EventBusSubscriber(modid = "deepspace", bus = Mod.EventBusSubscriber.Bus.MOD)
public class AttributeEvents {

    /**
     * The handler must stay static, because the annotation-driven subscriber registers the class
     * itself and only its static handlers are called.
     */
    @SubscribeEvent
    public static void onAttributeCreate(EntityAttributeModificationEvent event) {
        // Add two extra attributes to a vanilla entity type.
        event.add(EntityType.f_20492_, Attributes.f_22281_);
        // This two-argument add takes each attribute's own default value as the base value for
        // that type.
        event.add(EntityType.f_20492_, Attributes.f_22283_);
    }
}
