/*
 * Ballistic turret that accepts only ballistic round items as ammo and supplies fixed heat,
 * cooldown and energy numbers to the base turret. For each shot it spawns a BallisticRoundEntity
 * at the block centre, aimed at the target. Its static tick forwards to the base turret tick.
 */
package com.eltavia.blockentity;

import com.eltavia.entity.projectile.BallisticRoundEntity;
import com.eltavia.registry.EltaViaBlockEntities;
import com.eltavia.registry.EltaViaEntities;
import com.eltavia.registry.EltaViaItems;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Ballistic Turret Block Entity.
 *
 * <p>Uses ballistic rounds from its single ammo slot as ammunition and fires
 * a ballistic round entity toward the target for each shot.
 */
public class BallisticTurretBlockEntity extends AmmoTurretBlockEntity {

    public BallisticTurretBlockEntity(BlockPos pos, BlockState state) {
        super(EltaViaBlockEntities.BALLISTIC_TURRET.get(), pos, state);
    }

    @Override
    public boolean isAmmo(ItemStack stack) {
        // Items are compared by identity against the registered ballistic round item, so stack
        // count and NBT do not matter.
        return stack.m_41720_() == EltaViaItems.BALLISTIC_ROUND.get();
    }

    @Override public String getTurretType() { return "ballistic"; }
    /**
     * A maximum heat of 60 at 5 heat per shot amounts to 12 shots' worth of heat.
     */
    @Override public int getMaxHeat() { return 60; }
    @Override public int getHeatPerShot() { return 5; }
    @Override public int getCooldownTicks() { return 10; }
    @Override public long getEnergyPerShot() { return 8192L; }
    @Override public long getInputVoltage() { return 8192L; }
    @Override public long getInputAmperage() { return 2L; }
    @Override public long getIdleEnergyPerTick() { return 16384L; }

    @Override
    protected void spawnProjectile(Level level, BlockPos pos, Vec3 target) {
        BallisticRoundEntity round = new BallisticRoundEntity(
            EltaViaEntities.BALLISTIC_ROUND.get(), level);
        // Adding 0.5 on each axis centres the round in the block: for pos (10, 64, -3) it starts
        // at (10.5, 64.5, -2.5).
        round.m_6034_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5);
        round.setTargetPos(target);
        // The inherited ship and turret UUIDs are copied onto the round before it is added to the
        // level.
        round.setOwnerShipUUID(shipUUID);
        round.setOwnerTurretUUID(turretUUID);
        level.m_7967_(round);
    }

    public static void tick(Level level, BlockPos pos, BlockState state,
                             BallisticTurretBlockEntity be) {
        // Gives the registered ticker a static entry point typed for this subclass.
        BaseTurretBlockEntity.tick(level, pos, state, be);
    }
}
