/*
 * An EMP turret that loads only EMP rounds as ammo and fires by spawning an EMP pulse entity from
 * the block's centre. Its heat, cooldown and energy figures are fixed values returned to the
 * ammo-turret base class, which drives the shared tick through the static tick method.
 */
package com.eltavia.blockentity;

import com.eltavia.entity.projectile.EmpPulseEntity;
import com.eltavia.registry.EltaViaBlockEntities;
import com.eltavia.registry.EltaViaEntities;
import com.eltavia.registry.EltaViaItems;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class EmpTurretBlockEntity extends AmmoTurretBlockEntity {

    public EmpTurretBlockEntity(BlockPos pos, BlockState blockState) {
        super(EltaViaBlockEntities.EMP_TURRET.get(), pos, blockState);
    }

    // ---- Ammo ----

    @Override
    public boolean isAmmo(ItemStack stack) {
        // Only the EMP round item counts as ammo; every other stack is rejected.
        return stack.getItem() == EltaViaItems.EMP_ROUND.get();
    }

    // ---- Config ----

    @Override public String getTurretType()          { return "emp"; }
    @Override public int    getMaxHeat()             { return 100; }
    @Override public int    getHeatPerShot()         { return 50; }
    @Override public int    getCooldownTicks()       { return 100; }       // 5 s between shots
    /**
     * 128 × 1024 = 131,072 EU per shot.
     */
    @Override public long   getEnergyPerShot()       { return 128L * 1024; }
    @Override public long   getInputVoltage()        { return 131072L; }
    @Override public long   getInputAmperage()       { return 2L; }
    /**
     * 256 × 1024 = 262,144 EU per tick, which equals the input voltage of 131,072 times the 2
     * amps.
     */
    @Override public long   getIdleEnergyPerTick()   { return 256L * 1024; }

    @Override
    protected void spawnProjectile(Level level, BlockPos pos, Vec3 target) {
        EmpPulseEntity pulse = new EmpPulseEntity(EltaViaEntities.EMP_PULSE.get(), level);
        // The pulse starts at the block's centre and carries the inherited ship and turret UUIDs
        // as its owners.
        pulse.setPos(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5);
        pulse.setTargetPos(target);
        pulse.setOwnerShipUUID(shipUUID);
        pulse.setOwnerTurretUUID(turretUUID);
        level.addFreshEntity(pulse);
    }

    // ---- Tick ----

    public static void tick(Level level, BlockPos pos, BlockState state, EmpTurretBlockEntity be) {
        BaseTurretBlockEntity.tick(level, pos, state, be);
    }
}
