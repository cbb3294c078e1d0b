/*
 * Configures one ammo-fed turret type: it accepts only the missile round item as ammo, returns
 * fixed heat, cooldown and energy figures, and on each shot spawns one missile aimed at the given
 * target that carries the owner ship and turret ids. Ticking is entirely the shared turret logic.
 */
package com.eltavia.blockentity;

import com.eltavia.entity.projectile.MissileEntity;
import com.eltavia.registry.EltaViaBlockEntities;
import com.eltavia.registry.EltaViaEntities;
import com.eltavia.registry.EltaViaItems;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Missile Launcher — fires a {@link MissileEntity} at the target position.
 * High heat, high energy cost, long cooldown.
 */
public class MissileLauncherBlockEntity extends AmmoTurretBlockEntity {

    public MissileLauncherBlockEntity(BlockPos pos, BlockState state) {
        super(EltaViaBlockEntities.MISSILE_LAUNCHER.get(), pos, state);
    }

    @Override public Component m_5446_() { return Component.m_237115_("block.eltavia.missile_launcher"); }
    /**
     * Ammo is matched by exact item identity with the registered missile round, so no other item
     * counts, not even one sharing a tag.
     */
    @Override public boolean isAmmo(ItemStack stack) { return stack.m_41720_() == EltaViaItems.MISSILE_ROUND.get(); }
    @Override public String getTurretType() { return "missile"; }

    /**
     * The heat cap is exactly two shots' worth (2 × 20 = 40), and a 40-tick cooldown is two
     * seconds at the usual 20 ticks per second.
     */
    @Override public int  getMaxHeat() { return 40; }
    @Override public int  getHeatPerShot() { return 20; }
    @Override public int  getCooldownTicks() { return 40; }
    @Override public long getEnergyPerShot() { return 65536L; }
    @Override public long getInputVoltage()         { return 32768L; }
    @Override public long getInputAmperage()        { return 4L; }
    @Override public long getIdleEnergyPerTick()    { return 131072L; }

    @Override
    protected void spawnProjectile(Level level, BlockPos pos, net.minecraft.world.phys.Vec3 target) {
        MissileEntity missile = new MissileEntity(EltaViaEntities.MISSILE.get(), level);
        // The missile starts at the launcher block's centre: each block coordinate plus 0.5.
        missile.m_6034_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5);
        missile.setTargetPos(target);
        missile.setOwnerShipUUID(shipUUID);
        missile.setOwnerTurretUUID(turretUUID);
        level.m_7967_(missile);
    }

    public static void tick(Level level, BlockPos pos, BlockState state,
                            com.eltavia.blockentity.MissileLauncherBlockEntity be) {
        // Only forwards to the shared turret tick with the concrete type; nothing here is specific
        // to the launcher.
        BaseTurretBlockEntity.tick(level, pos, state, be);
    }
}
