/*
 * Applies wing aerodynamics each time it runs for a wing block on a Valkyrien Skies ship, then
 * tracks structural stress on the block. It reads the ship's velocity in ship-local space, works
 * out the speed along the wing's facing and the total speed, and fetches air pressure from
 * PressureGetProcedure. While there are two open blocks above or below, it pushes a
 * vertical-damping force, a lift force, a rotation-damping term and a drag force through the
 * ship's ForceInducedShips handler. Fast vertical airflow then spawns vapor particles and raises
 * the block's "stress" property, breaking the block past the limit; otherwise stress relaxes by
 * one.
 */
package net.mcreator.valkyrienwarium.procedures;

import net.mcreator.valkyrienwarium.init.ValkyrienWariumModGameRules;
import net.mcreator.valkyrienwarium.init.ValkyrienWariumModParticleTypes;
import net.mcreator.valkyrienwarium.ships.ForceData;
import net.mcreator.valkyrienwarium.ships.ForceDirectionMode;
import net.mcreator.valkyrienwarium.ships.ForceInducedShips;
import net.mcreator.valkyrienwarium.ships.ForceMode;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

import org.valkyrienskies.core.api.ships.LoadedServerShip;
import org.valkyrienskies.core.api.ships.Ship;
import org.valkyrienskies.mod.common.VSGameUtilsKt;
import org.valkyrienskies.mod.common.util.VectorConversionsMCKt;

public class HorizontalWingScriptProcedure {
	public static void execute(LevelAccessor world, double x, double y, double z, BlockState blockstate) {
		Ship ship = null;
		BlockPos blockpos = new BlockPos(0, 0, 0);
		Vec3 localvelocity = new Vec3(0, 0, 0);
		String direction = "";
		boolean stressed = false;
		Direction bd = Direction.NORTH;
		double AOA = 0;
		double Speed = 0;
		double power = 0;
		double multiplier = 0;
		double SurfaceInput = 0;
		double fluiddensitymultiplier = 0;
		double pressure = 0;
		double TopSpeedMultiplier = 0;
		double maxspeedmultiplier = 0;
		double directionalspeed = 0;
		// The game rule is integer-divided by 100 before the clamp, so 250 gives 2, while 50 gives
		// 0 and is raised to 1; this keeps every later division by it non-zero.
		maxspeedmultiplier = Math.max(1, (world.getLevelData().getGameRules().getInt(ValkyrienWariumModGameRules.AERODYNAMIC_SPEED_MULTIPLIER) / 100));
		blockpos = BlockPos.containing(x, y, z);
		// Off a ServerLevel, or where no loaded ship manages the position, ship stays null and
		// Speed, directionalspeed and pressure stay 0.
		ship = world instanceof ServerLevel _level ? VSGameUtilsKt.getLoadedShipManagingPos(_level, blockpos) : null;
		bd = new Object() {
			public Direction getDirection(BlockState _bs) {
				Property<?> _prop = _bs.getBlock().getStateDefinition().getProperty("facing");
				if (_prop instanceof DirectionProperty _dp)
					return (Direction) _bs.getValue(_dp);
				_prop = _bs.getBlock().getStateDefinition().getProperty("axis");
				return _prop instanceof EnumProperty _ep && _ep.getPossibleValues().toArray()[0] instanceof Direction.Axis ? Direction.fromAxisAndDirection((Direction.Axis) _bs.getValue(_ep), Direction.AxisDirection.POSITIVE) : Direction.NORTH;
			}
		}.getDirection(blockstate);
		if (ship != null) {
			// Ship-local horizontal speed along the wing's facing
			directionalspeed = (Math.abs((new Object() {
				// Resolves the wing's facing: a "facing" direction property wins; otherwise an
				// "axis" enum of Direction.Axis gives the positive direction on that axis;
				// otherwise NORTH.
				public Direction getDirection(BlockState _bs) {
					Property<?> _prop = _bs.getBlock().getStateDefinition().getProperty("facing");
					if (_prop instanceof DirectionProperty _dp)
						return (Direction) _bs.getValue(_dp);
					_prop = _bs.getBlock().getStateDefinition().getProperty("axis");
					return _prop instanceof EnumProperty _ep && _ep.getPossibleValues().toArray()[0] instanceof Direction.Axis
							? Direction.fromAxisAndDirection((Direction.Axis) _bs.getValue(_ep), Direction.AxisDirection.POSITIVE) : Direction.NORTH;
				}
			}.getDirection(blockstate)).getStepX() * (1) * (ship != null ? VectorConversionsMCKt.toMinecraft(ship.getWorldToShip().transformDirection(VectorConversionsMCKt.toJOML(ship != null ? VectorConversionsMCKt.toMinecraft(ship.getVelocity()) : new Vec3(0, 0, 0)))) : ship != null ? VectorConversionsMCKt.toMinecraft(ship.getVelocity()) : new Vec3(0, 0, 0)).x
					+ (new Object() {
				public Direction getDirection(BlockState _bs) {
					Property<?> _prop = _bs.getBlock().getStateDefinition().getProperty("facing");
					if (_prop instanceof DirectionProperty _dp)
						return (Direction) _bs.getValue(_dp);
					_prop = _bs.getBlock().getStateDefinition().getProperty("axis");
					return _prop instanceof EnumProperty _ep && _ep.getPossibleValues().toArray()[0] instanceof Direction.Axis
							? Direction.fromAxisAndDirection((Direction.Axis) _bs.getValue(_ep), Direction.AxisDirection.POSITIVE) : Direction.NORTH;
				}
			}.getDirection(blockstate)).getStepZ() * (1) * (ship != null ? VectorConversionsMCKt.toMinecraft(ship.getWorldToShip().transformDirection(VectorConversionsMCKt.toJOML(ship != null ? VectorConversionsMCKt.toMinecraft(ship.getVelocity()) : new Vec3(0, 0, 0)))) : ship != null ? VectorConversionsMCKt.toMinecraft(ship.getVelocity()) : new Vec3(0, 0, 0)).z));

			// World-space speed magnitude; for velocity (3, 0, 4) it is 5.
			Speed = Math.sqrt(Math.pow((ship != null ? VectorConversionsMCKt.toMinecraft(ship.getVelocity()) : new Vec3(0, 0, 0)).x, 2)
					+ Math.pow((ship != null ? VectorConversionsMCKt.toMinecraft(ship.getVelocity()) : new Vec3(0, 0, 0)).y, 2)
					+ Math.pow((ship != null ? VectorConversionsMCKt.toMinecraft(ship.getVelocity()) : new Vec3(0, 0, 0)).z, 2));
			pressure = PressureGetProcedure.execute(world, x, y, z);
		}
		// Aerodynamic forces only apply with two free blocks above or below the wing
		if ((world.isEmptyBlock(BlockPos.containing(x, y + 2, z)) && world.isEmptyBlock(BlockPos.containing(x, y + 1, z)))
				|| (world.isEmptyBlock(BlockPos.containing(x, y - 1, z)) && world.isEmptyBlock(BlockPos.containing(x, y - 2, z)))) {
			// Below 0.05 total speed, or with no ship, none of the four forces are added.
			if (ship != null && 0.05 < Speed) {
				if (ship instanceof LoadedServerShip _tmpship0)
					ForceInducedShips.getOrCreate(_tmpship0).addForce(blockpos, new ForceData(VectorConversionsMCKt.toJOML((ship != null ? VectorConversionsMCKt.toMinecraft(ship.getWorldToShip().transformDirection(VectorConversionsMCKt.toJOML(ship != null ? VectorConversionsMCKt.toMinecraft(ship.getVelocity()) : new Vec3(0, 0, 0)))) : ship != null ? VectorConversionsMCKt.toMinecraft(ship.getVelocity()) : new Vec3(0, 0, 0)).multiply((0), (1), (0))), Math.abs((ship != null ? VectorConversionsMCKt.toMinecraft(ship.getWorldToShip().transformDirection(VectorConversionsMCKt.toJOML(ship != null ? VectorConversionsMCKt.toMinecraft(ship.getVelocity()) : new Vec3(0, 0, 0)))) : ship != null ? VectorConversionsMCKt.toMinecraft(ship.getVelocity()) : new Vec3(0, 0, 0)).y) * (-45) * PressureGetProcedure.execute(world, x, y, z) / (maxspeedmultiplier), ForceMode.POSITION, ForceDirectionMode.SHIP));
				if (ship instanceof LoadedServerShip _tmpship0)
					ForceInducedShips.getOrCreate(_tmpship0).addForce(blockpos, new ForceData(VectorConversionsMCKt.toJOML(new Vec3(0, 1, 0)), (directionalspeed * 160 * (pressure)), ForceMode.POSITION, ForceDirectionMode.SHIP));
				if (ship instanceof LoadedServerShip _tmpship0)
					ForceInducedShips.getOrCreate(_tmpship0).addRotation(VectorConversionsMCKt.toJOML((ship != null ? VectorConversionsMCKt.toMinecraft(ship.getWorldToShip().transformDirection(VectorConversionsMCKt.toJOML(ship != null ? VectorConversionsMCKt.toMinecraft(ship.getOmega()) : new Vec3(0, 0, 0)))) : ship != null ? VectorConversionsMCKt.toMinecraft(ship.getOmega()) : new Vec3(0, 0, 0)).multiply((-1), (-0.1), (-1))), (Speed * 600 * pressure) / (maxspeedmultiplier), ForceMode.POSITION);
				if (ship instanceof LoadedServerShip _tmpship0)
					ForceInducedShips.getOrCreate(_tmpship0).addForce(blockpos, new ForceData(VectorConversionsMCKt.toJOML((ship != null ? VectorConversionsMCKt.toMinecraft(ship.getWorldToShip().transformDirection(VectorConversionsMCKt.toJOML(ship != null ? VectorConversionsMCKt.toMinecraft(ship.getVelocity()) : new Vec3(0, 0, 0)))) : ship != null ? VectorConversionsMCKt.toMinecraft(ship.getVelocity()) : new Vec3(0, 0, 0)).multiply((1), (1), (1))), ((-1) * Speed * pressure) / (maxspeedmultiplier), ForceMode.POSITION, ForceDirectionMode.SHIP));
			}
		}
		// Strong vertical airflow shows vapor and stresses the wing
		if ((30 * maxspeedmultiplier) < Math.abs((ship != null ? VectorConversionsMCKt.toMinecraft(ship.getWorldToShip().transformDirection(VectorConversionsMCKt.toJOML(ship != null ? VectorConversionsMCKt.toMinecraft(ship.getVelocity()) : new Vec3(0, 0, 0)))) : ship != null ? VectorConversionsMCKt.toMinecraft(ship.getVelocity()) : new Vec3(0, 0, 0)).y) * (pressure)) {
			if (world instanceof ServerLevel _level) {
				SimpleParticleType particleType = (SimpleParticleType) (ValkyrienWariumModParticleTypes.VAPOR_PARTICLES.get());
				if (particleType != null) {
					for (int i = 0; i < _level.players().size(); i++) {
						// Sent to each player separately with the long-distance flag: 4 particles
						// at the block centre, spread 0.25/0.1/0.25, speed 0.
						_level.sendParticles((ServerPlayer) _level.players().get(i), particleType, true, x + 0.5, y + 0.5, z + 0.5, (int) 4, 0.25, 0.1, 0.25, 0);
					}
				}
			}
			stressed = true;
		}
		// Only blocks in the crusty_chunks:chippable tag take stress. A block without an integer
		// "stress" property reads as -1 here.
		if (stressed && blockstate.is(BlockTags.create(new ResourceLocation("crusty_chunks:chippable")))) {
			// Stress below 4 is raised by one; a stressed block already at 4 or more is destroyed
			// instead. So 3 becomes 4, and the next stressed run breaks it.
			if ((4) > (blockstate.getBlock().getStateDefinition().getProperty("stress") instanceof IntegerProperty _getip27 ? (int) blockstate.getValue(_getip27) : -1)) {
				int _setval = (blockstate.getBlock().getStateDefinition().getProperty("stress") instanceof IntegerProperty _getip28 ? (int) blockstate.getValue(_getip28) : -1) + 1;
				BlockPos _pos = BlockPos.containing(x, y, z);
				// The new value is applied to the block's current world state, not the passed-in
				// state, so that any other properties changed since are kept.
				BlockState _bs = world.getBlockState(_pos);
				Property _property = _bs.getBlock().getStateDefinition().getProperty("stress");
				// The range check drops values the property can't hold, such as the 0 computed
				// from the -1 of a block that lacks the property.
				if (_property instanceof IntegerProperty _ip && _ip.getPossibleValues().contains(_setval)) {
					// Flag 3 notifies neighbours and sends the change to clients.
					world.setBlock(_pos, _bs.setValue(_ip, _setval), 3);
				}
			} else {
				// Destroyed without drops; the server plays the door-break sound with no excluded
				// player, so everyone nearby hears it.
				world.destroyBlock(BlockPos.containing(x, y, z), false);
				{
					if (world instanceof Level _level) {
						if (!_level.isClientSide()) {
							_level.playSound(null, BlockPos.containing(x, y, z), ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("entity.zombie.break_wooden_door")), SoundSource.NEUTRAL, 1, 1);
						} else {
							_level.playLocalSound(x, y, z, ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("entity.zombie.break_wooden_door")), SoundSource.NEUTRAL, 1, 1, false);
						}
					}
				}
			}
		} else if ((0) < (blockstate.getBlock().getStateDefinition().getProperty("stress") instanceof IntegerProperty _getip36 ? (int) blockstate.getValue(_getip36) : -1) && blockstate.is(BlockTags.create(new ResourceLocation("crusty_chunks:chippable")))) {
			int _setval = (blockstate.getBlock().getStateDefinition().getProperty("stress") instanceof IntegerProperty _getip37 ? (int) blockstate.getValue(_getip37) : -1) - 1;
			BlockPos _pos = BlockPos.containing(x, y, z);
			BlockState _bs = world.getBlockState(_pos);
			Property _property = _bs.getBlock().getStateDefinition().getProperty("stress");
			if (_property instanceof IntegerProperty _ip && _ip.getPossibleValues().contains(_setval)) {
				world.setBlock(_pos, _bs.setValue(_ip, _setval), 3);
			}
		}
	}
}
