/*
 * Mixin accessor that exposes an item entity's private pickupDelay counter as a readable int.
 */
package org.galrator.ae2_additions.mixin;

import net.minecraft.world.entity.item.ItemEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(ItemEntity.class)
public interface ItemEntityAccessor {
    @Accessor("pickupDelay")
    int ae2_additions$getPickupDelay();
}
