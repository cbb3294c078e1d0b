// Stand-in for Superb Warfare's MortarEntity: the mortar (superbwarfare:mortar), a vehicle of 100 health that stands
// where it is put.
package com.atsuishio.superbwarfare.entity.vehicle;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class MortarEntity extends VehicleEntity {
    public MortarEntity(EntityType<? extends MortarEntity> type, Level level) {
        super(type, level);
    }

    @Override
    public float getMaxHealth() {
        return 100.0F;
    }
}
