/*
 * Turrets report shots, hits, blocked shots and empty, overheated or unpowered states through this
 * contract.
 */
package com.eltavia.integration.cctweaked;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

/**
 * Callbacks for turret events.
 */
public interface ITurretEventSink {
    void onTurretFired(BlockPos turretPos, Vec3 targetPos);
    void onTurretHit(Vec3 hitPos);
    /**
     * The argument is a Vec3 position, not a BlockPos, despite its name.
     */
    void onTurretBlocked(Vec3 blockPos);
    void onTurretEmpty();
    void onTurretOverheated();
    void onTurretPowerLoss();
}
