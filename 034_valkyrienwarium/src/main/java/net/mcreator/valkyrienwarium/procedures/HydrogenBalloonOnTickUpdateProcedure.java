/*
 * Applies balloon physics to a non-static Valkyrien Skies ship that manages the block's position.
 * It adds a world-up buoyancy force of 1000 times the pressure from PressureGetProcedure, clamped
 * to 0..1. It adds a linear drag against the ship's world velocity and an angular drag against its
 * angular velocity, each with magnitude Speed × 0.1 × pressure. At speed 10 and pressure 1, both
 * drag terms have magnitude 1.
 */
package net.mcreator.valkyrienwarium.procedures;

import net.mcreator.valkyrienwarium.ships.ForceData;
import net.mcreator.valkyrienwarium.ships.ForceDirectionMode;
import net.mcreator.valkyrienwarium.ships.ForceInducedShips;
import net.mcreator.valkyrienwarium.ships.ForceMode;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.Vec3;

import org.valkyrienskies.core.api.ships.LoadedServerShip;
import org.valkyrienskies.core.api.ships.ServerShip;
import org.valkyrienskies.core.api.ships.Ship;
import org.valkyrienskies.mod.common.VSGameUtilsKt;
import org.valkyrienskies.mod.common.util.VectorConversionsMCKt;

public class HydrogenBalloonOnTickUpdateProcedure {
	public static void execute(LevelAccessor world, double x, double y, double z) {
		BlockPos blockpos = new BlockPos(0, 0, 0);
		Ship ship = null;
		Vec3 localvelocity = new Vec3(0, 0, 0);
		double Speed = 0;
		double multiplier = 0;
		double fluiddensitymultiplier = 0;
		String direction = "";
		// A null result, from a non-server level or a block that is not on a ship, skips
		// everything below.
		ship = world instanceof ServerLevel _level ? VSGameUtilsKt.getLoadedShipManagingPos(_level, BlockPos.containing(x, y, z)) : null;
		// Static ships get no forces at all.
		if (ship != null && !(ship instanceof ServerShip _shp && _shp.isStatic())) {
			Speed = Math.sqrt(Math.pow((ship != null ? VectorConversionsMCKt.toMinecraft(ship.getVelocity()) : new Vec3(0, 0, 0)).x, 2) + Math.pow((ship != null ? VectorConversionsMCKt.toMinecraft(ship.getVelocity()) : new Vec3(0, 0, 0)).y, 2)
					+ Math.pow((ship != null ? VectorConversionsMCKt.toMinecraft(ship.getVelocity()) : new Vec3(0, 0, 0)).z, 2));
			// Buoyancy scaled by air pressure, clamped to 0..1
			if (ship instanceof LoadedServerShip _tmpship0)
				ForceInducedShips.getOrCreate(_tmpship0).addForce(BlockPos.containing(x, y, z), new ForceData(VectorConversionsMCKt.toJOML(new Vec3(0, 1, 0)), 1000 * Math.max(Math.min(1, PressureGetProcedure.execute(world, x, y, z)), 0), ForceMode.POSITION, ForceDirectionMode.WORLD));
			// The drag direction is the negated world velocity of the ship managing this block,
			// looked up again, applied in WORLD direction mode.
			if (ship instanceof LoadedServerShip _tmpship0)
				ForceInducedShips.getOrCreate(_tmpship0).addForce(BlockPos.containing(x, y, z),
						new ForceData(VectorConversionsMCKt.toJOML(((world instanceof ServerLevel _ship1 ? VSGameUtilsKt.getLoadedShipManagingPos(_ship1, BlockPos.containing(x, y, z)) : null) != null ? VectorConversionsMCKt.toMinecraft((world instanceof ServerLevel _ship2 ? VSGameUtilsKt.getLoadedShipManagingPos(_ship2, BlockPos.containing(x, y, z)) : null).getVelocity()) : new Vec3(0, 0, 0)).multiply((-1), (-1), (-1))),
								(Speed * 0.1) * PressureGetProcedure.execute(world, x, y, z), ForceMode.POSITION, ForceDirectionMode.WORLD));
			// Negated angular velocity in GLOBAL mode, using the same speed-scaled magnitude as
			// the linear drag.
			if (ship instanceof LoadedServerShip _tmpship0)
				ForceInducedShips.getOrCreate(_tmpship0).addRotation(VectorConversionsMCKt.toJOML(((world instanceof ServerLevel _ship1 ? VSGameUtilsKt.getLoadedShipManagingPos(_ship1, BlockPos.containing(x, y, z)) : null) != null ? VectorConversionsMCKt.toMinecraft((world instanceof ServerLevel _ship2 ? VSGameUtilsKt.getLoadedShipManagingPos(_ship2, BlockPos.containing(x, y, z)) : null).getOmega()) : new Vec3(0, 0, 0)).multiply((-1), (-1), (-1))),
						(Speed * 0.1) * PressureGetProcedure.execute(world, x, y, z), ForceMode.GLOBAL);
		}
	}
}
