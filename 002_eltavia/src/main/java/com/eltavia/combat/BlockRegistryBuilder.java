package com.eltavia.combat;

import com.eltavia.block.BallisticTurretBlock;
import com.eltavia.block.EmpTurretBlock;
import com.eltavia.block.LaserTurretBlock;
import com.eltavia.block.MissileLauncherBlock;
import com.eltavia.block.PdcTurretBlock;
import com.eltavia.block.ShipCoreBlock;
import com.eltavia.block.ShipHullBlock;
import com.eltavia.block.ShipNavCoreBlock;
import com.eltavia.block.ShipThrusterBlock;
import com.eltavia.block.WeaponsCoreBlock;
import com.eltavia.blockentity.BaseTurretBlockEntity;
import com.eltavia.blockentity.ShipCoreBlockEntity;
import com.eltavia.blockentity.WeaponsCoreBlockEntity;
import com.eltavia.ship.ShipStructure;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Builds the damageable block registry for a {@link ShipCoreBlockEntity}.
 *
 * <p>Categorises every block in the ship's block set into subsystems:
 * <ul>
 *   <li><b>engine</b>     — {@link ShipThrusterBlock}</li>
 *   <li><b>weapon</b>     — {@link WeaponsCoreBlock} and the laser, ballistic, missile, PDC and EMP turret blocks</li>
 *   <li><b>navigation</b> — {@link ShipNavCoreBlock}</li>
 *   <li><b>shield</b>     — {@link ShipHullBlock} (tier 3+)</li>
 *   <li><b>hull</b>       — {@link ShipCoreBlock} and {@link ShipHullBlock} below tier 3</li>
 * </ul>
 * All other blocks are not tracked.
 */
public class BlockRegistryBuilder {

    /**
     * Adds all not yet registered ship blocks to the ship core's block registry.
     *
     * @param core      The ship core block entity.
     * @param structure The scanned ship structure.
     * @param level     The server level.
     */
    public static void buildRegistry(ShipCoreBlockEntity core, ShipStructure structure, ServerLevel level) {
        // Positions already in the registry are skipped below, so rebuilding after a rescan adds
        // only new blocks and leaves existing entries and their health as they are.
        Map<UUID, ShipCoreBlockEntity.DamageableBlockEntry> registry = core.getBlockRegistry();
        Set<BlockPos> existing = registry.values().stream()
                .map(e -> e.pos)
                .collect(Collectors.toSet());

        for (BlockPos pos : structure.getShipBlocks()) {
            if (existing.contains(pos)) continue;

            BlockState state = level.m_8055_(pos);
            Block block = state.m_60734_();

            // Checked before any block entity lookup, so untracked blocks never get a UUID.
            String subsystem = resolveSubsystem(block, level, pos);
            if (subsystem == null) continue; // Untracked block — skip

            // Reuse the block entity's own UUID where it has one
            UUID blockUUID;
            BlockEntity be = level.m_7702_(pos);
            // Weapons cores and turrets are keyed by their own UUID, so a registry entry can be
            // matched to its block entity. If that UUID already keys an entry, put replaces it.
            if (be instanceof WeaponsCoreBlockEntity w) {
                blockUUID = w.getCoreUUID();
            } else if (be instanceof BaseTurretBlockEntity t) {
                blockUUID = t.getTurretUUID();
            } else {
                // Random UUID for blocks without their own
                blockUUID = UUID.randomUUID();
            }

            // Every new entry starts at 100, whatever its subsystem.
            registry.put(blockUUID, new ShipCoreBlockEntity.DamageableBlockEntry(
                    pos, subsystem, 100));
        }

        // Runs once after the loop, even when nothing was added.
        core.m_6596_();
    }

    /**
     * Resolves the subsystem category for a given block.
     *
     * @param block The block to categorise.
     * @param level The server level.
     * @param pos   The block position.
     * @return The subsystem string, or {@code null} if this block should not be tracked.
     */
    private static String resolveSubsystem(Block block, ServerLevel level, BlockPos pos) {
        // The first match wins. A block that is an instance of several of these classes gets the
        // earliest category, so the order of these checks decides the result.
        if (block instanceof ShipThrusterBlock)     return "engine";
        if (block instanceof WeaponsCoreBlock)      return "weapon";
        if (block instanceof LaserTurretBlock)      return "weapon";
        if (block instanceof BallisticTurretBlock)  return "weapon";
        if (block instanceof MissileLauncherBlock)  return "weapon";
        if (block instanceof PdcTurretBlock)        return "weapon";
        if (block instanceof EmpTurretBlock)        return "weapon";
        if (block instanceof ShipNavCoreBlock)      return "navigation";
        if (block instanceof ShipCoreBlock)         return "hull";
        if (block instanceof ShipHullBlock hull) {
            // The tier boundary is inclusive: tier 2 counts as hull, tier 3 and above as shield.
            return hull.getTier() >= 3 ? "shield" : "hull";
        }
        // Null tells the caller to leave the block out of the registry.
        return null;
    }
}
