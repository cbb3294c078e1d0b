/*
 * An energy-powered turret with no ammo and an on-screen menu. It returns fixed heat, cooldown and
 * power figures to BaseTurretBlockEntity, whose shared tick it delegates to. On each shot it
 * spawns a laser bolt aimed at the centre of the target block. It also sends players tracking the
 * chunk a beam packet from the turret's centre to that same point, so the beam drawn on clients
 * matches the bolt's path.
 */
package com.eltavia.blockentity;

import com.eltavia.entity.projectile.LaserBoltEntity;
import com.eltavia.gui.LaserTurretMenu;
import com.eltavia.network.TurretLaserBeamPacket;
import com.eltavia.network.EltaViaNetwork;
import com.eltavia.registry.EltaViaBlockEntities;
import com.eltavia.registry.EltaViaEntities;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;

/**
 * Laser Turret — energy-based turret.
 *
 * <p>Unlike the ammo turrets, the Laser Turret does NOT consume items from
 * its inventory; it fires at 4 tick intervals (5 shots/sec) powered by energy input.
 *
 * <ul>
 *   <li>Fast cooldown (4 ticks) with low heat per shot (10 of 100 cap).</li>
 *   <li>Idle power draw of 64 kEU/t, 128 kEU/t while firing.</li>
 * </ul>
 */
public class LaserTurretBlockEntity extends BaseTurretBlockEntity implements MenuProvider {

    public LaserTurretBlockEntity(BlockPos pos, BlockState state) {
        super(EltaViaBlockEntities.LASER_TURRET.get(), pos, state);
    }

    // ── BaseTurretBlockEntity overrides ────────────────────────────────────────

    @Override public String getTurretType()         { return "laser"; }
    @Override public int    getMaxHeat()            { return 100; }
    @Override public int    getHeatPerShot()        { return 10; }
    @Override public int    getCooldownTicks()      { return 4; }

    /**
     * With no per-shot cost, energy is drawn only through the idle and firing per-tick rates.
     */
    @Override public long    getEnergyPerShot()     { return 0; } // continuous consumption only

    @Override public long   getInputVoltage()       {
        return 32768L;                              // 32 768 EU/t
    }
    @Override public long   getInputAmperage()      { return 4; } // 4 × 32 768 = 131 072 EU/t
    @Override public long   getIdleEnergyPerTick()  { return 65_536L; }  // 64 kEU/t idle
    /**
     * Firing draw equals the full input of 4 A × 32,768 EU.
     */
    @Override public long   getFiringEnergyPerTick(){ return 131_072L; } // 128 kEU/t while firing

    // ── Projectile spawning ────────────────────────────────────────────────────

    @Override
    protected void spawnProjectile(Level level, BlockPos pos, Vec3 targetPos) {
        // Aim at the centre of the target block
        Vec3 adjustedTarget = Vec3.atCenterOf(BlockPos.containing(targetPos));
        // For example, a target of (3.2, 64.9, -1.5) falls in block (3, 64, -2), so the bolt aims
        // at (3.5, 64.5, -1.5).
        LaserBoltEntity bolt = new LaserBoltEntity(EltaViaEntities.LASER_BOLT.get(), level);
        // The bolt starts at the turret's block centre, owned by the inherited ship and turret
        // UUIDs.
        bolt.setPos(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5);
        bolt.setTargetPos(adjustedTarget);
        bolt.setOwnerShipUUID(shipUUID);
        bolt.setOwnerTurretUUID(turretUUID);
        level.addFreshEntity(bolt);

        // The beam packet goes only from a server level, to the players tracking the turret's
        // chunk, with the same start and end points as the bolt.
        if (level instanceof ServerLevel serverLevel) {
            EltaViaNetwork.CHANNEL.send(
                    PacketDistributor.TRACKING_CHUNK.with(() -> serverLevel.getChunkAt(pos)),
                    new TurretLaserBeamPacket(
                            pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5,
                            adjustedTarget.x, adjustedTarget.y, adjustedTarget.z));
        }
    }

    // ── MenuProvider ───────────────────────────────────────────────────────────

    @Override
    public Component getDisplayName() {
        return Component.translatable("block.eltavia.laser_turret");
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int windowId, Inventory inv, Player player) {
        // The menu holds this block entity so it can show the turret's state.
        return new LaserTurretMenu(windowId, inv, this);
    }

    public static void tick(Level level, BlockPos pos, BlockState state, LaserTurretBlockEntity be) {
        // All behaviour comes from the base turret tick.
        BaseTurretBlockEntity.tick(level, pos, state, be);
    }
}
