/*
 * Drives a ship-mounted block through Valkyrien Skies physics and produces ground effects beneath
 * it. It first finds the ship that manages the block's position and reads the block's facing. It
 * then reads the ship's world velocity and its ship-local velocity, angular velocity and mass,
 * plus a "grounded" flag from the block entity's persistent data. For a moving, non-static ship it
 * runs TrackcasterProcedure. If the flag was set, it also queues a sideways force at the block and
 * whole-ship linear and rotational damping through ForceInducedShips. Above a speed or turn-rate
 * threshold it probes the world block about 1.5 below, plays effects or sends particles by its
 * tags, and may replace the ground block. Finally it hands the world position to
 * TankTrackRunoverProcedureProcedure.
 */
package net.mcreator.valkyrienwarium.procedures;

import java.util.Map;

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
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.Vec3;

import org.valkyrienskies.core.api.ships.LoadedServerShip;
import org.valkyrienskies.core.api.ships.ServerShip;
import org.valkyrienskies.core.api.ships.Ship;
import org.valkyrienskies.mod.common.VSGameUtilsKt;
import org.valkyrienskies.mod.common.util.VectorConversionsMCKt;

/**
 * Holds only the static execute entry point and keeps no state between calls, so every value is
 * recomputed from the level on each call.
 */
public class TankLift2Procedure {
	/**
	 * x, y, z are the block's coordinates as stored in the level; for a block on a ship these are
	 * ship-space coordinates, which is why every world lookup below goes through getShipToWorld.
	 * blockstate supplies the facing used for all direction math.
	 */
	public static void execute(LevelAccessor world, double x, double y, double z, BlockState blockstate) {
		Ship ship = null;
		String direction = "";
		BlockState groundblock = Blocks.f_50016_.m_49966_();
		boolean onblock = false;
		boolean highblock = false;
		Direction shipdirection = Direction.NORTH;
		double Speed = 0;
		double blockdistance = 0;
		double wheeldetectposition = 0;
		double multiplier = 0;
		double angularvelocity = 0;
		double directionalspeed = 0;
		double mass = 0;
		Vec3 angular = new Vec3(0, 0, 0);
		Vec3 velocity = new Vec3(0, 0, 0);
		Vec3 localvelocity = new Vec3(0, 0, 0);
		// Only a ServerLevel can resolve a ship; on any other level ship stays null, every guarded
		// branch below is skipped and the call has no effect.
		ship = world instanceof ServerLevel _serverLevel ? VSGameUtilsKt.getLoadedShipManagingPos(_serverLevel, BlockPos.m_274561_(x, y, z)) : null;
		// A "facing" DirectionProperty wins; otherwise an "axis" property whose first possible
		// value is an Axis gives the positive direction along that axis; with neither, NORTH. The
		// inline copies of this class further down repeat the lookup on the same blockstate, so
		// they always agree with shipdirection.
		shipdirection = new Object() {
			public Direction getDirection(BlockState _bs) {
				Property<?> _prop = _bs.m_60734_().m_49965_().m_61081_("facing");
				if (_prop instanceof DirectionProperty _dp)
					return (Direction) _bs.m_61143_(_dp);
				_prop = _bs.m_60734_().m_49965_().m_61081_("axis");
				if (_prop instanceof EnumProperty _ep && _ep.m_6908_().toArray()[0] instanceof Direction.Axis)
					return Direction.m_122387_((Direction.Axis) _bs.m_61143_(_ep), Direction.AxisDirection.POSITIVE);
				return Direction.NORTH;
			}
		}.getDirection(blockstate);
		// Both vectors are in world space and default to zero when there is no ship.
		velocity = ship != null ? VectorConversionsMCKt.toMinecraft(ship.getVelocity()) : new Vec3(0, 0, 0);
		angular = ship != null ? VectorConversionsMCKt.toMinecraft(ship.getOmega()) : new Vec3(0, 0, 0);
		// transformDirection rotates the world velocity into the ship's frame without translating
		// it, so the x and z here are measured along the ship's own axes, which is what the
		// sideways force compares against the block facing.
		localvelocity = ship != null ? VectorConversionsMCKt.toMinecraft(ship.getWorldToShip().transformDirection(VectorConversionsMCKt.toJOML(velocity))) : velocity;
		// Mass stays 0 unless the ship is a ServerShip, and every force magnitude below scales
		// with it, so a zero mass gives zero-sized forces.
		mass = ship instanceof ServerShip ? ((ServerShip) ship).getInertiaData().getMass() : 0;
		// Static ships are excluded here and again below, so Speed and angularvelocity stay 0 for
		// them and no forces or ground effects follow.
		if (ship != null && (!(ship instanceof ServerShip) || !((ServerShip) ship).isStatic())) {
			// Speed is the Euclidean length of the world velocity; for (3, 0, 4) it is 5.
			Speed = Math.abs(Math.sqrt(Math.pow(velocity.f_82479_, 2) + Math.pow(velocity.f_82480_, 2) + Math.pow(velocity.f_82481_, 2)));
			angularvelocity = Math.abs(Math.sqrt(Math.pow(angular.f_82479_, 2) + Math.pow(angular.f_82480_, 2) + Math.pow(angular.f_82481_, 2)));
		}
		// The flag is read at the block's own position and is false when there is no block entity.
		// It is read before TrackcasterProcedure runs below, so this call acts on the value stored
		// before that call.
		onblock = (boolean) new Object() {
			public boolean getValue(LevelAccessor world, BlockPos pos, String tag) {
				BlockEntity blockEntity = world.m_7702_(pos);
				if (blockEntity != null)
					return blockEntity.getPersistentData().m_128471_(tag);
				return false;
			}
		}.getValue(world, BlockPos.m_274561_(x, y, z), "grounded");
		// Same moving-ship guard as above; everything that changes the ship or the world sits
		// inside it.
		if (ship != null && (!(ship instanceof ServerShip) || !((ServerShip) ship).isStatic())) {
			// Runs on every call for a moving ship, whether or not the block was grounded.
			TrackcasterProcedure.execute(world, x, y, z, blockstate);
			if (onblock) {
				// Each of the three force blocks requires a LoadedServerShip and fetches the
				// ship's ForceInducedShips through getOrCreate before adding its part.
				if (ship instanceof LoadedServerShip) {
					ForceInducedShips forceInducer = ForceInducedShips.getOrCreate((LoadedServerShip) ship);
					// The direction keeps the local velocity's components along the facing turned
					// about the Y axis, plus a tenth of the vertical component. The magnitude is
					// -0.5·mass times that sideways speed, clamped to ±6·mass; the sum is never
					// negative, so only the lower bound can apply. Example: mass 1000, turned
					// facing along x, local x speed 4 gives -2000; speed 20 gives -10000, clamped
					// to -6000.
					ForceData data = new ForceData(VectorConversionsMCKt.toJOML(
							localvelocity.m_82542_(Math.abs((shipdirection.m_175362_(Direction.Axis.Y)).m_122429_()), 0.1, Math.abs((shipdirection.m_175362_(Direction.Axis.Y)).m_122431_()))),
							Math.max(-6 * mass,
									Math.min(6 * mass,
											(Math.abs((shipdirection.m_175362_(Direction.Axis.Y)).m_122429_()) * Math.abs(localvelocity.f_82479_)
													+ Math.abs((shipdirection.m_175362_(Direction.Axis.Y)).m_122431_()) * Math.abs(localvelocity.f_82481_)) * -0.5 * mass)),
							ForceMode.POSITION, ForceDirectionMode.SHIP);
					// Applied at the block's own ship-space position in POSITION mode, with
					// ship-relative directions.
					forceInducer.addForce(BlockPos.m_274561_(x, y, z), data);
				}
				if (ship instanceof LoadedServerShip) {
					ForceInducedShips forceInducer = ForceInducedShips.getOrCreate((LoadedServerShip) ship);
					// Whole-ship linear damping: the direction is the negated world velocity and
					// the magnitude is 0.25·mass, in GLOBAL mode with world directions.
					ForceData data = new ForceData(VectorConversionsMCKt.toJOML(velocity.m_82542_(-1, -1, -1)), 0.25 * mass, ForceMode.GLOBAL, ForceDirectionMode.WORLD);
					forceInducer.addForce(new BlockPos(0, 0, 0), data);
				}
				if (ship instanceof LoadedServerShip) {
					ForceInducedShips forceInducer = ForceInducedShips.getOrCreate((LoadedServerShip) ship);
					// The rotation vector is the negated angular velocity with its vertical
					// component scaled to a quarter, so the vertical part is a quarter as large as
					// the others; its strength is mass·25.
					forceInducer.addRotation(VectorConversionsMCKt.toJOML(angular.m_82542_(-1, -0.25, -1)), mass * 25, ForceMode.GLOBAL);
				}
			}
			// Ground effects run for any moving non-static ship, grounded or not, once Speed
			// exceeds 7 or the world-Y angular velocity exceeds 0.1 in either sign; speed 5 while
			// turning at -0.2 still qualifies.
			if (7 < Math.abs(Speed) || 0.1 < Math.abs(angular.f_82480_)) {
				// The probe point is the block offset along the facing by wheeldetectposition
				// blocks, centered and carried to world space. Its x and z come from that world
				// point. Its y comes from a temporary BlockPos whose x and z are filled with z and
				// never read, so only floor(worldY - 1.5) + 0.5 matters. Example: world center y
				// 64.5 gives 63.0, then center 63.5, then block row 63, one below a block at row
				// 64.
				groundblock = world
						.m_8055_(BlockPos.m_274561_(
								(ship != null
										? VectorConversionsMCKt
												.toMinecraft(
														ship.getShipToWorld().transformPosition(
																VectorConversionsMCKt
																		.toJOML(BlockPos.m_274561_(
																				x + new Object() {
																					public Direction getDirection(BlockState _bs) {
																						Property<?> _prop = _bs.m_60734_().m_49965_().m_61081_("facing");
																						if (_prop instanceof DirectionProperty _dp)
																							return (Direction) _bs.m_61143_(_dp);
																						_prop = _bs.m_60734_().m_49965_().m_61081_("axis");
																						if (_prop instanceof EnumProperty _ep
																								&& _ep.m_6908_().toArray()[0] instanceof Direction.Axis)
																							return Direction.m_122387_((Direction.Axis) _bs.m_61143_(_ep),
																									Direction.AxisDirection.POSITIVE);
																						return Direction.NORTH;
																					}
																				}.getDirection(blockstate).m_122429_() * wheeldetectposition, y,
																				z + new Object() {
																					public Direction getDirection(BlockState _bs) {
																						Property<?> _prop = _bs.m_60734_().m_49965_().m_61081_("facing");
																						if (_prop instanceof DirectionProperty _dp)
																							return (Direction) _bs.m_61143_(_dp);
																						_prop = _bs.m_60734_().m_49965_().m_61081_("axis");
																						if (_prop instanceof EnumProperty _ep
																								&& _ep.m_6908_().toArray()[0] instanceof Direction.Axis)
																							return Direction.m_122387_((Direction.Axis) _bs.m_61143_(_ep),
																									Direction.AxisDirection.POSITIVE);
																						return Direction.NORTH;
																					}
																				}.getDirection(blockstate).m_122431_() * wheeldetectposition)
																				.m_252807_())))
										: BlockPos.m_274561_(x + new Object() {
											public Direction getDirection(BlockState _bs) {
												Property<?> _prop = _bs.m_60734_().m_49965_().m_61081_("facing");
												if (_prop instanceof DirectionProperty _dp)
													return (Direction) _bs.m_61143_(_dp);
												_prop = _bs.m_60734_().m_49965_().m_61081_("axis");
												if (_prop instanceof EnumProperty _ep && _ep.m_6908_().toArray()[0] instanceof Direction.Axis)
													return Direction.m_122387_((Direction.Axis) _bs.m_61143_(_ep), Direction.AxisDirection.POSITIVE);
												return Direction.NORTH;
											}
										}.getDirection(blockstate).m_122429_() * wheeldetectposition, y, z + new Object() {
											public Direction getDirection(BlockState _bs) {
												Property<?> _prop = _bs.m_60734_().m_49965_().m_61081_("facing");
												if (_prop instanceof DirectionProperty _dp)
													return (Direction) _bs.m_61143_(_dp);
												_prop = _bs.m_60734_().m_49965_().m_61081_("axis");
												if (_prop instanceof EnumProperty _ep && _ep.m_6908_().toArray()[0] instanceof Direction.Axis)
													return Direction.m_122387_((Direction.Axis) _bs.m_61143_(_ep), Direction.AxisDirection.POSITIVE);
												return Direction.NORTH;
											}
										}.getDirection(blockstate).m_122431_() * wheeldetectposition).m_252807_()).f_82479_,
										BlockPos.m_274561_(
												z, (ship != null
														? VectorConversionsMCKt.toMinecraft(ship.getShipToWorld().transformPosition(
																VectorConversionsMCKt.toJOML(BlockPos.m_274561_(x + shipdirection.m_122429_() * wheeldetectposition, y,
																		z + shipdirection.m_122431_() * wheeldetectposition).m_252807_())))
														: BlockPos.m_274561_(x + shipdirection.m_122429_() * wheeldetectposition, y,
																z + shipdirection.m_122431_() * wheeldetectposition).m_252807_()).f_82480_
														- 1.5,
												z)
												.m_252807_().f_82480_,
										(ship != null
												? VectorConversionsMCKt
														.toMinecraft(ship.getShipToWorld()
																.transformPosition(VectorConversionsMCKt
																		.toJOML(BlockPos.m_274561_(x + new Object() {
																			public Direction getDirection(BlockState _bs) {
																				Property<?> _prop = _bs.m_60734_().m_49965_().m_61081_("facing");
																				if (_prop instanceof DirectionProperty _dp)
																					return (Direction) _bs.m_61143_(_dp);
																				_prop = _bs.m_60734_().m_49965_().m_61081_("axis");
																				if (_prop instanceof EnumProperty _ep
																						&& _ep.m_6908_().toArray()[0] instanceof Direction.Axis)
																					return Direction.m_122387_((Direction.Axis) _bs.m_61143_(_ep),
																							Direction.AxisDirection.POSITIVE);
																				return Direction.NORTH;
																			}
																		}.getDirection(blockstate).m_122429_() * wheeldetectposition, y,
																		z + new Object() {
																			public Direction getDirection(BlockState _bs) {
																				Property<?> _prop = _bs.m_60734_().m_49965_().m_61081_("facing");
																				if (_prop instanceof DirectionProperty _dp)
																					return (Direction) _bs.m_61143_(_dp);
																				_prop = _bs.m_60734_().m_49965_().m_61081_("axis");
																				if (_prop instanceof EnumProperty _ep
																						&& _ep.m_6908_().toArray()[0] instanceof Direction.Axis)
																					return Direction.m_122387_((Direction.Axis) _bs.m_61143_(_ep),
																							Direction.AxisDirection.POSITIVE);
																				return Direction.NORTH;
																			}
																		}.getDirection(blockstate).m_122431_() * wheeldetectposition)
																		.m_252807_())))
												: BlockPos.m_274561_(x + new Object() {
													public Direction getDirection(BlockState _bs) {
														Property<?> _prop = _bs.m_60734_().m_49965_().m_61081_("facing");
														if (_prop instanceof DirectionProperty _dp)
															return (Direction) _bs.m_61143_(_dp);
														_prop = _bs.m_60734_().m_49965_().m_61081_("axis");
														if (_prop instanceof EnumProperty _ep && _ep.m_6908_().toArray()[0] instanceof Direction.Axis)
															return Direction.m_122387_((Direction.Axis) _bs.m_61143_(_ep), Direction.AxisDirection.POSITIVE);
														return Direction.NORTH;
													}
												}.getDirection(blockstate).m_122429_() * wheeldetectposition, y, z + new Object() {
													public Direction getDirection(BlockState _bs) {
														Property<?> _prop = _bs.m_60734_().m_49965_().m_61081_("facing");
														if (_prop instanceof DirectionProperty _dp)
															return (Direction) _bs.m_61143_(_dp);
														_prop = _bs.m_60734_().m_49965_().m_61081_("axis");
														if (_prop instanceof EnumProperty _ep && _ep.m_6908_().toArray()[0] instanceof Direction.Axis)
															return Direction.m_122387_((Direction.Axis) _bs.m_61143_(_ep), Direction.AxisDirection.POSITIVE);
														return Direction.NORTH;
													}
												}.getDirection(blockstate).m_122431_() * wheeldetectposition).m_252807_()).f_82481_));
				if (groundblock.m_204336_(BlockTags.create(new ResourceLocation("minecraft:mineable/shovel")))) {
					// Shovel-mineable ground plays level event 2001 with the ground block's id as
					// data, at the same world position that was probed.
					world.m_46796_(2001,
							BlockPos.m_274561_(
									(ship != null
											? VectorConversionsMCKt.toMinecraft(ship.getShipToWorld().transformPosition(VectorConversionsMCKt.toJOML(
													BlockPos.m_274561_(x + shipdirection.m_122429_() * wheeldetectposition, y, z + shipdirection.m_122431_() * wheeldetectposition).m_252807_())))
											: BlockPos
													.m_274561_(x + shipdirection.m_122429_() * wheeldetectposition, y,
															z + shipdirection.m_122431_() * wheeldetectposition)
													.m_252807_())
											.f_82479_,
									BlockPos.m_274561_(
											z,
											(ship != null
													? VectorConversionsMCKt.toMinecraft(ship.getShipToWorld()
															.transformPosition(VectorConversionsMCKt.toJOML(BlockPos.m_274561_(
																	x + shipdirection.m_122429_() * wheeldetectposition, y,
																	z + new Object() {
																		public Direction getDirection(BlockState _bs) {
																			Property<?> _prop = _bs.m_60734_().m_49965_().m_61081_("facing");
																			if (_prop instanceof DirectionProperty _dp)
																				return (Direction) _bs.m_61143_(_dp);
																			_prop = _bs.m_60734_().m_49965_().m_61081_("axis");
																			if (_prop instanceof EnumProperty _ep
																					&& _ep.m_6908_().toArray()[0] instanceof Direction.Axis)
																				return Direction.m_122387_((Direction.Axis) _bs.m_61143_(_ep),
																						Direction.AxisDirection.POSITIVE);
																			return Direction.NORTH;
																		}
																	}.getDirection(blockstate).m_122431_() * wheeldetectposition)
																	.m_252807_())))
													: BlockPos
															.m_274561_(
																	x + shipdirection.m_122429_() * wheeldetectposition, y,
																	z + new Object() {
																		public Direction getDirection(BlockState _bs) {
																			Property<?> _prop = _bs.m_60734_().m_49965_().m_61081_("facing");
																			if (_prop instanceof DirectionProperty _dp)
																				return (Direction) _bs.m_61143_(_dp);
																			_prop = _bs.m_60734_().m_49965_().m_61081_("axis");
																			if (_prop instanceof EnumProperty _ep
																					&& _ep.m_6908_().toArray()[0] instanceof Direction.Axis)
																				return Direction.m_122387_((Direction.Axis) _bs.m_61143_(_ep),
																						Direction.AxisDirection.POSITIVE);
																			return Direction.NORTH;
																		}
																	}.getDirection(blockstate).m_122431_() * wheeldetectposition)
															.m_252807_())
											.f_82480_
											- 1.5,
											z)
											.m_252807_().f_82480_,
									(ship != null
											? VectorConversionsMCKt.toMinecraft(ship.getShipToWorld().transformPosition(VectorConversionsMCKt.toJOML(
													BlockPos.m_274561_(x + shipdirection.m_122429_() * wheeldetectposition, y, z + shipdirection.m_122431_() * wheeldetectposition).m_252807_())))
											: BlockPos
													.m_274561_(x + shipdirection.m_122429_() * wheeldetectposition, y,
															z + shipdirection.m_122431_() * wheeldetectposition)
													.m_252807_())
									.f_82481_),
							Block.m_49956_(groundblock));
				}
				// Dust takes precedence: a block in both the dirts and sands tags gets only dust,
				// because the sand check is an else-if.
				if (groundblock.m_204336_(BlockTags.create(new ResourceLocation("crusty_chunks:dirts")))) {
					if (world instanceof ServerLevel _level) {
						// One packet per player on the server level, sent with the force flag set:
						// one particle, no spread, speed 0.05, at the block's own x, y, z plus 0.5
						// on x and z, not at the world-space probe.
						for (ServerPlayer player : _level.m_6907_()) {
							_level.m_8624_(player, (SimpleParticleType) ValkyrienWariumModParticleTypes.DUST_PARTICLE.get(), true, x + 0.5, y, z + 0.5, 1, 0, 0, 0, 0.05);
						}
					}
				} else if (groundblock.m_204336_(BlockTags.create(new ResourceLocation("crusty_chunks:sands")))) {
					if (world instanceof ServerLevel _level) {
						for (ServerPlayer player : _level.m_6907_()) {
							_level.m_8624_(player, (SimpleParticleType) ValkyrienWariumModParticleTypes.SAND_PARTICLES.get(), true, x + 0.5, y, z + 0.5, 1, 0, 0, 0, 0.05);
						}
					}
				}
				// When the probed ground is one of two specific blocks, the block beneath this
				// block's own world center, without the facing offset, is replaced.
				if (groundblock.m_60734_() == Blocks.f_50440_ || groundblock.m_60734_() == Blocks.f_50093_) {
					// Same y rule as the probe: the block row floor(worldY - 1.5) below the
					// block's transformed center, with x and z taken from that center.
					BlockPos _bp = BlockPos
							.m_274561_(
									(ship != null ? VectorConversionsMCKt
											.toMinecraft(ship.getShipToWorld().transformPosition(VectorConversionsMCKt.toJOML(BlockPos.m_274561_(x, y, z).m_252807_())))
											: BlockPos.m_274561_(x, y, z).m_252807_()).f_82479_,
									BlockPos.m_274561_(z,
											(ship != null
													? VectorConversionsMCKt.toMinecraft(ship.getShipToWorld()
															.transformPosition(VectorConversionsMCKt.toJOML(BlockPos.m_274561_(x, y, z).m_252807_())))
													: BlockPos.m_274561_(x, y, z).m_252807_()).f_82480_
													- 1.5,
											z)
											.m_252807_().f_82480_,
									(ship != null
											? VectorConversionsMCKt.toMinecraft(
													ship.getShipToWorld().transformPosition(VectorConversionsMCKt.toJOML(BlockPos.m_274561_(x, y, z).m_252807_())))
											: BlockPos.m_274561_(x, y, z).m_252807_()).f_82481_);
					// The replacement starts from the target block's default state and copies each
					// property of the current block at _bp whose name also exists on the target.
					BlockState _bs = Blocks.f_50493_.m_49966_();
					BlockState _bso = world.m_8055_(_bp);
					for (Map.Entry<Property<?>, Comparable<?>> entry : _bso.m_61148_().entrySet()) {
						Property _property = _bs.m_60734_().m_49965_().m_61081_(entry.getKey().m_61708_());
						if (_property != null && _bs.m_61143_(_property) != null) {
							// A value the target rejects throws and is skipped, so that property
							// keeps its default.
							try {
								_bs = (BlockState) _bs.m_61124_(_property, entry.getValue());
							} catch (Exception e) {
							}
						}
					}
					// Flag 3 both updates neighbours and sends the change to clients.
					world.m_7731_(_bp, _bs, 3);
				}
				// Receives the world position under the block's center, by the same rule as _bp.
				// It runs whenever the speed or turn threshold is met, whatever the ground block
				// is.
				TankTrackRunoverProcedureProcedure.execute(world,
						(ship != null ? VectorConversionsMCKt.toMinecraft(ship.getShipToWorld().transformPosition(VectorConversionsMCKt.toJOML(BlockPos.m_274561_(x, y, z).m_252807_())))
								: BlockPos.m_274561_(x, y, z).m_252807_()).f_82479_,
						BlockPos.m_274561_(z,
								(ship != null
										? VectorConversionsMCKt.toMinecraft(ship.getShipToWorld().transformPosition(VectorConversionsMCKt.toJOML(BlockPos.m_274561_(x, y, z).m_252807_())))
										: BlockPos.m_274561_(x, y, z).m_252807_()).f_82480_
										- 1.5,
								z)
								.m_252807_().f_82480_,
						(ship != null ? VectorConversionsMCKt.toMinecraft(ship.getShipToWorld().transformPosition(VectorConversionsMCKt.toJOML(BlockPos.m_274561_(x, y, z).m_252807_())))
								: BlockPos.m_274561_(x, y, z).m_252807_()).f_82481_);
			}
		}
	}
}
