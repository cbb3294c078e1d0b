/*
 * Makes a nuclear blast damage nearby ships through an expanding shockwave. The blast is active
 * while time is below power × 20. The centre sits 4 blocks above the given point, and the reach is
 * time × 2 blocks. For each loaded ship within reach, it samples the line from the ship's
 * bounding-box centre toward the blast. Only when every sample is air does it set off an explosion
 * near the ship, jittered by up to 10 blocks per axis.
 */
package net.mcreator.valkyrienwarium.procedures;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3d;
import org.valkyrienskies.core.api.ships.LoadedServerShip;
import org.valkyrienskies.mod.common.VSGameUtilsKt;
import org.valkyrienskies.mod.common.util.VectorConversionsMCKt;

public class NuclearVehicularEffectsProcedure {
	public static void execute(LevelAccessor world, double x, double y, double z, double power, double time) {
		Vec3 shiplocation = new Vec3(0, 0, 0);
		Vec3 origin = new Vec3(0, 0, 0);
		double nukeX = 0;
		double nukeY = 0;
		double nukeZ = 0;
		double nearestshipdistance = 0;
		double targetlocationz = 0;
		double targetlocationx = 0;
		double targetlocationy = 0;
		double airspaces = 0;
		double origindistance = 0;
		nukeX = x;
		nukeY = y + 4;
		nukeZ = z;
		origin = new Vec3(nukeX, nukeY, nukeZ);
		// For example, power 20 keeps the effect running until time reaches 400.
		if (power * 20 > time) {
			if (world instanceof ServerLevel _level) {
				for (LoadedServerShip shipiterator : VSGameUtilsKt.getShipObjectWorld(_level).getLoadedShips()) {
					// The ship position is the centre of its world bounding box, with the origin
					// used when the box is null.
					shiplocation = shipiterator != null ? VectorConversionsMCKt.toMinecraft(shipiterator.getWorldAABB() != null ? shipiterator.getWorldAABB().center(new Vector3d(0, 0, 0)) : new Vector3d(0, 0, 0)) : new Vec3(0, 0, 0);
					nearestshipdistance = Math.sqrt(Math.pow(nukeX - shiplocation.x, 2) + Math.pow(nukeY - shiplocation.y, 2) + Math.pow(nukeZ - shiplocation.z, 2));
					// At time 50, ships whose centres are within 100 blocks are affected.
					if ((time * 2) > nearestshipdistance) {
						origindistance = Math.sqrt(Math.pow(origin.x - shiplocation.x, 2) + Math.pow(origin.y - shiplocation.y, 2) + Math.pow(origin.z - shiplocation.z, 2));
						// Walk from the ship toward the blast in steps of two, up to 20 steps, while the path is air
						airspaces = 1;
						// Samples sit 1, 3, 5 … 39 blocks from the ship along the line to the
						// blast; each empty sample adds 2, and a solid block stops the loop early.
						for (int step = 0; step < 20 && world.isEmptyBlock(BlockPos.containing(shiplocation.x + 0.5 - (shiplocation.x + 0.5 - origin.x) / (origindistance) * (airspaces), shiplocation.y + 0.5 - (shiplocation.y + 0.5 - origin.y)
								/ (origindistance) * (airspaces), shiplocation.z + 0.5 - (shiplocation.z + 0.5 - origin.z) / (origindistance) * (airspaces))); airspaces = airspaces + 2, step++) {
						}
						// airspaces reaches 41 only if all 20 samples were empty; any blocked
						// sample leaves it at 39 or less, so shielded ships take no explosion.
						if (40 < airspaces) {
							if (world instanceof Level _lvl)
								if (!_lvl.isClientSide())
									_lvl.explode(null, shiplocation.x + Mth.nextDouble(RandomSource.create(), -10, 10), shiplocation.y + Mth.nextDouble(RandomSource.create(), -10, 10), shiplocation.z + Mth.nextDouble(RandomSource.create(), -10, 10),
											(float) Math.min(15, power * 3.5 / Math.max(10, time / 5)), Level.ExplosionInteraction.BLOCK);
						}
					}
				}
			}
		}
	}
}
