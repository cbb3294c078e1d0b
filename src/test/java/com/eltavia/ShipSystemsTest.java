/*
 * Drives the ship mod's blocks end to end on a fresh TestServer per test, which is closed
 * afterwards. Blocks are placed and then exercised the way play would: right-clicks through the
 * player's game mode, chat commands, weapons-core packets sent as if from a client, spawned bolts
 * and pulses, and server ticks. Each test then reads block state properties, block entity getters,
 * player state or the host's log and chat lines. The helpers share the host and level fields, and
 * level must be re-read whenever host is replaced.
 */
package com.eltavia;

import static com.eltavia.ShipKit.has;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import com.eltavia.block.EltaViaBlockStateProperties;
import com.eltavia.blockentity.BaseTurretBlockEntity;
import com.eltavia.blockentity.HullDamageBlockEntity;
import com.eltavia.blockentity.ShipChestHatchBlockEntity;
import com.eltavia.blockentity.ShipHullColorBlockEntity;
import com.eltavia.blockentity.ShipMiningLaserBlockEntity;
import com.eltavia.blockentity.ShipNavCoreBlockEntity;
import com.eltavia.blockentity.ShipThrusterBlockEntity;
import com.eltavia.blockentity.WeaponsCoreBlockEntity;
import com.eltavia.entity.projectile.LaserBoltEntity;
import com.eltavia.gui.ThrusterFluidMenu;
import com.eltavia.gui.ThrusterUraniumMenu;
import com.eltavia.network.EltaViaNetwork;
import com.eltavia.network.WeaponsCoreUpdatePacket;
import com.eltavia.registry.EltaViaBlocks;
import com.eltavia.registry.EltaViaItems;
import com.eltavia.ship.WarpState;
import com.gregtechceu.gtceu.api.capability.GTCapability;
import com.gregtechceu.gtceu.api.capability.IEnergyContainer;
import earth.terrarium.adastra.api.systems.OxygenApi;
import earth.terrarium.adastra.api.systems.PlanetData;
import host.TestServer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fluids.capability.IFluidHandler;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The ship's blocks at work: thrusters, nav core, weapons, hull damage and paint, lasers, oxygen, doors and the rest. */
class ShipSystemsTest {
    /**
     * Reassigned by the restart test, so stop() always closes whichever server is current.
     */
    private TestServer host;
    /**
     * Cached from the host's server; it goes stale after a restart and must be fetched again from
     * the new host.
     */
    private ServerLevel level;

    @BeforeEach
    void start() {
        // A new server per test, so blocks, players and forced chunks from one test are never seen
        // by another.
        host = TestServer.start();
        level = host.server.m_129783_();
    }

    @AfterEach
    void stop() {
        // After a restart this closes the restarted server; the first one was already closed by
        // the test itself.
        host.close();
    }

    /**
     * Builds the ShipKit 3x3x3 ship and runs one server tick before handing back the core
     * position, so callers act only after that tick.
     */
    private BlockPos ship(BlockPos min) {
        BlockPos core = ShipKit.ship(level, min);
        host.tick(1);
        return core;
    }

    /**
     * Returns pos unchanged so a test can place a block and keep its position in one expression.
     */
    private BlockPos place(BlockPos pos, Block block) {
        level.m_7731_(pos, block.m_49966_(), 3);
        return pos;
    }

    /**
     * Checks the condition before each tick and gives up after 1400 ticks. The final assertTrue
     * then fails the test. A condition that is already true costs no ticks. The 1 ms sleep lets
     * work off the tick thread catch up, and an interrupt is rethrown unchecked.
     */
    private void until(BooleanSupplier done) {
        for (int i = 0; i < 1400 && !done.getAsBoolean(); i++) {
            host.tick(1);
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        assertTrue(done.getAsBoolean());
    }

    /** Right-click on the block's north face with the stack in the main hand, from just north of it. */
    private void use(ServerPlayer p, BlockPos pos, ItemStack held) {
        // The player is set half a block in from the block's x and 1.5 blocks toward negative z.
        // The hit point lies on the block's north face, at its minimum z and half height.
        p.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() - 1.5, 0.0F, 0.0F);
        p.m_21008_(InteractionHand.MAIN_HAND, held);
        p.f_8941_.m_7179_(p, level, held, InteractionHand.MAIN_HAND,
                new BlockHitResult(new Vec3(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_()), Direction.NORTH, pos, false));
    }

    /**
     * Reads the GregTech energy container from the block's DOWN side. A block without one gives
     * null, so the caller's first energy call throws NullPointerException.
     */
    private static IEnergyContainer energy(Level level, BlockPos pos) {
        return level.m_7702_(pos).getCapability(GTCapability.CAPABILITY_ENERGY_CONTAINER, Direction.DOWN).orElse(null);
    }

    // ---- one test per job ----

    @Test
    void thrustersOpenTheirFuelMenusByTier() {
        // The three tiers stand four blocks apart on one row, and one tick passes before any of
        // them is used.
        ServerPlayer ada = host.join("ThrustAda");
        BlockPos t1 = place(new BlockPos(0, 80, 10), EltaViaBlocks.SHIP_THRUSTER_T1.get());
        BlockPos t2 = place(new BlockPos(4, 80, 10), EltaViaBlocks.SHIP_THRUSTER_T2.get());
        BlockPos t3 = place(new BlockPos(8, 80, 10), EltaViaBlocks.SHIP_THRUSTER_T3.get());
        host.tick(1);

        // Used with an empty hand. Tier 1 is expected to open a fluid menu, and tier 2 a uranium
        // menu.
        use(ada, t1, ItemStack.f_41583_);
        assertInstanceOf(ThrusterFluidMenu.class, ada.f_36096_);
        ada.m_6915_();
        use(ada, t2, ItemStack.f_41583_);
        assertInstanceOf(ThrusterUraniumMenu.class, ada.f_36096_);
        ada.m_6915_();
        use(ada, t3, ItemStack.f_41583_);
        // For tier 3 the two menu fields are the same object, so no fuel menu opened; the thruster
        // reports its power draw in a message instead.
        assertSame(ada.f_36095_, ada.f_36096_);
        assertTrue(has(host.lines(), "T3 Thruster draws §e1A @ ZPM"));
    }

    @Test
    void aThrusterPutBackIntoTheLevelStillTakesFuelFromPipes() {
        // Only a tier-1 thruster is needed. Its block entity is taken out of the level and set
        // back, and then its fluid side is checked.
        BlockPos t1 = place(new BlockPos(12, 80, 10), EltaViaBlocks.SHIP_THRUSTER_T1.get());
        host.tick(1);
        ShipThrusterBlockEntity be = (ShipThrusterBlockEntity) level.m_7702_(t1);
        // a move takes the block entity out of the level and sets it back in
        level.m_46747_(t1);
        level.m_151523_(be);

        // The handler is fetched after the block entity was set back. Both asserts together show
        // it still fills the same tank: all 1000 mB of GregTech rocket fuel are accepted, and the
        // tank then holds 1000.
        IFluidHandler pipe = be.getCapability(ForgeCapabilities.FLUID_HANDLER, Direction.DOWN).orElse(null);
        FluidStack fuel = new FluidStack(ForgeRegistries.FLUIDS.getValue(new ResourceLocation("gtceu", "rocket_fuel")), 1000);
        assertEquals(1000, pipe.fill(fuel, IFluidHandler.FluidAction.EXECUTE));
        assertEquals(1000, be.getFluidTank().getFluidAmount());
    }

    @Test
    void aPoweredNavCoreDoublesTheTierAndSparesTheCrewWarpSickness() {
        // The ShipKit ship is tier 1, so a status line of Tier 2 is the doubling that the nav core
        // adds.
        BlockPos core = ship(new BlockPos(0, 100, 20));
        BlockPos nav = place(core.m_7918_(0, 0, -1), EltaViaBlocks.SHIP_NAV_CORE.get());
        ServerPlayer ada = host.join("NavAda");
        // The player stands two blocks above the core, on the ship's roof. The ride-along test
        // shows this spot counts as aboard.
        ada.m_6021_(core.m_123341_() + 0.5, core.m_123342_() + 2, core.m_123343_() + 0.5);
        host.tick(1);
        // Charges the nav core with 2048 units through its DOWN side before the isPowered check.
        energy(level, nav).changeEnergy(2048);
        assertTrue(((ShipNavCoreBlockEntity) level.m_7702_(nav)).isPowered());

        assertTrue(has(host.chat("NavAda", "/wd status"), "Tier: §r§eTier 2"));
        host.chat("NavAda", "/wd warp minecraft:overworld 100 140 100");
        // The check waits only for WARMING_UP, the state in which the ride-along test finds warp
        // effects already on the crew.
        until(() -> ShipKit.core(level, core).getWarpState() == WarpState.WARMING_UP);

        assertFalse(ada.m_21023_(MobEffects.f_19604_));
    }

    @Test
    void aLinkedLaserTurretFiresAtTheWeaponsCoresManualTargetAndDentsTheHull() {
        ServerPlayer ada = host.join("GunAda");
        BlockPos turret = place(new BlockPos(0, 80, 30), EltaViaBlocks.LASER_TURRET.get());
        BlockPos weapons = place(new BlockPos(3, 80, 30), EltaViaBlocks.WEAPONS_CORE.get());
        BlockPos target = place(new BlockPos(0, 80, 42), EltaViaBlocks.SHIP_HULLFOAM.get());
        host.tick(1);
        // The targeter is used on the turret first and then on the weapons core, with the player
        // flag set for both uses and cleared after them.
        ItemStack targeter = new ItemStack(EltaViaItems.SHIP_WEAPON_TARGETER.get());
        ada.m_20260_(true);
        use(ada, turret, targeter);
        use(ada, weapons, targeter);
        ada.m_20260_(false);
        WeaponsCoreBlockEntity core = (WeaponsCoreBlockEntity) level.m_7702_(weapons);
        BaseTurretBlockEntity gun = (BaseTurretBlockEntity) level.m_7702_(turret);
        // This equality of UUIDs is the link: the turret now names the weapons core's UUID as its
        // core.
        assertEquals(core.getCoreUUID(), gun.getLinkedCoreUUID());

        // A large charge, so the first shot is not refused for lack of energy.
        energy(level, turret).changeEnergy(2_000_000);
        // The manual target is the centre of the hullfoam block twelve blocks away. The
        // coordinates are doubles, each offset by 0.5.
        CompoundTag aim = new CompoundTag();
        aim.m_128347_("ManualTargetX", target.m_123341_() + 0.5);
        aim.m_128347_("ManualTargetY", target.m_123342_() + 0.5);
        aim.m_128347_("ManualTargetZ", target.m_123343_() + 0.5);
        aim.m_128379_("ManualFire", true);
        // runAsClientOf sends the packet as if from the player's client, so the server handles it
        // with that player as sender.
        SimpleChannel.runAsClientOf(ada, () -> EltaViaNetwork.CHANNEL.sendToServer(new WeaponsCoreUpdatePacket(weapons, aim)));
        // Waits until at least one LaserBoltEntity exists among the level's entities.
        until(() -> java.util.stream.StreamSupport.stream(level.m_8583_().spliterator(), false).anyMatch(e -> e instanceof LaserBoltEntity));
        CompoundTag cease = new CompoundTag();
        cease.m_128379_("ManualFire", false);
        SimpleChannel.runAsClientOf(ada, () -> EltaViaNetwork.CHANNEL.sendToServer(new WeaponsCoreUpdatePacket(weapons, cease)));
        // Fire is stopped and six ticks pass so bolts already in flight can land. More than one
        // bolt may have been fired before the stop, which is why the hit count is only bounded
        // below.
        host.tick(6);

        assertEquals(1, level.m_8055_(target).m_61143_(EltaViaBlockStateProperties.DAMAGE_LEVEL));
        assertTrue(((HullDamageBlockEntity) level.m_7702_(target)).getHits() >= 1);
    }

    @Test
    void onlyTheShipsOwnerChangesItsWeaponsCoreFromTheMenu() {
        BlockPos shipCore = ship(new BlockPos(0, 100, 170));
        ServerPlayer ada = host.join("ArmsAda");
        ServerPlayer bob = host.join("ArmsBob");
        // The ship core is owned by ada only. The weapons core is then bound to that ship through
        // its ship UUID.
        ShipKit.core(level, shipCore).setOwnerUUID(ada.m_20148_());
        BlockPos weapons = place(shipCore.m_7918_(0, 0, -3), EltaViaBlocks.WEAPONS_CORE.get());
        host.tick(1);
        WeaponsCoreBlockEntity core = (WeaponsCoreBlockEntity) level.m_7702_(weapons);
        core.setShipUUID(ShipKit.core(level, shipCore).getShipUUID());
        // Both players stand three blocks north of the weapons core, inside the commands' reach,
        // so distance does not decide the outcome.
        ShipKit.near(ada, weapons);
        ShipKit.near(bob, weapons);
        CompoundTag off = new CompoundTag();
        off.m_128379_("Enabled", false);

        // Bob's packet comes first and changes nothing. The same tag from ada then turns the core
        // off, so ownership alone tells them apart.
        SimpleChannel.runAsClientOf(bob, () -> EltaViaNetwork.CHANNEL.sendToServer(new WeaponsCoreUpdatePacket(weapons, off)));
        host.tick(1);
        assertTrue(core.isEnabled());
        SimpleChannel.runAsClientOf(ada, () -> EltaViaNetwork.CHANNEL.sendToServer(new WeaponsCoreUpdatePacket(weapons, off)));
        host.tick(1);
        assertFalse(core.isEnabled());
    }

    @Test
    void hullHitsRaiseTheDamageLevelUntilTheBlockBreaksAndTheWelderRepairs() {
        ServerPlayer ada = host.join("WeldAda");
        BlockPos hull = place(new BlockPos(0, 80, 50), EltaViaBlocks.SHIP_HULL_T1.get());
        host.tick(1);

        // Every bolt in this class starts six blocks toward negative z from the block centre. On a
        // tier-1 hull, three bolts read as damage level 2.
        for (int i = 0; i < 3; i++) bolt(Vec3.m_82512_(hull).m_82520_(0, 0, -6), Vec3.m_82512_(hull));
        assertEquals(2, level.m_8055_(hull).m_61143_(EltaViaBlockStateProperties.DAMAGE_LEVEL));

        // The welder is used from just north of the hull and brings the damage level back to 0.
        use(ada, hull, new ItemStack(EltaViaItems.SHIP_REPAIR_WELDER.get()));
        assertEquals(0, level.m_8055_(hull).m_61143_(EltaViaBlockStateProperties.DAMAGE_LEVEL));
        // The player is moved away before the next six bolts. After those the hull position reads
        // as empty.
        ada.m_6021_(50, 80, 50);

        for (int i = 0; i < 6; i++) bolt(Vec3.m_82512_(hull).m_82520_(0, 0, -6), Vec3.m_82512_(hull));
        assertTrue(level.m_8055_(hull).m_60795_());
    }

    @Test
    void aGregTechSprayCanRepaintsAHullBlockAndUsesUpACharge() {
        ServerPlayer ada = host.join("SprayAda");
        BlockPos hull = place(new BlockPos(0, 80, 60), EltaViaBlocks.SHIP_HULL_T2.get());
        host.tick(1);
        // The spray can comes from ShipKit.item, which registers it under the gtceu id if the
        // registry lacks it.
        ItemStack can = new ItemStack(ShipKit.item("gtceu", "blue_dye_spray_can"));

        use(ada, hull, can);

        // The stored colour is the dye's colour with the alpha byte forced to FF through an OR
        // with 0xFF000000.
        assertEquals(0xFF000000 | net.minecraft.world.item.DyeColor.BLUE.m_41070_(), ((ShipHullColorBlockEntity) level.m_7702_(hull)).getColor());
        // After one use the held can's tag reads 511 in usesLeft.
        assertEquals(511, ada.m_21205_().m_41783_().m_128451_("usesLeft"));
        use(ada, hull, new ItemStack(ShipKit.item("gtceu", "solvent_spray_can")));
        // The solvent can resets the stored colour to -1, which is 0xFFFFFFFF as an int.
        assertEquals(-1, ((ShipHullColorBlockEntity) level.m_7702_(hull)).getColor());
    }

    /** The laser targeter used on the rock, then on the laser, which is switched on. */
    private ShipMiningLaserBlockEntity aimedAndSwitchedOn(ServerPlayer ada, BlockPos laser, BlockPos rock) {
        // Ticks once so the freshly placed laser has been through a tick before the targeter is
        // used on it.
        host.tick(1);
        ItemStack targeter = new ItemStack(EltaViaItems.SHIP_LASER_TARGETER.get());
        // The order matters: the targeter records the rock first and is then used on the laser.
        // The log line checked in the next test shows the rock's coordinates reaching the laser.
        use(ada, rock, targeter);
        use(ada, laser, targeter);
        // Sets the laser's boolean state property to true with flag 2. Two tests also use the same
        // call with false to switch the laser off.
        level.m_7731_(laser, level.m_8055_(laser).m_61124_(BlockStateProperties.f_61448_, true), 2);
        return (ShipMiningLaserBlockEntity) level.m_7702_(laser);
    }

    @Test
    void aPoweredMiningLaserStripsTheTargetedBlocksIntoItsInventory() {
        ServerPlayer ada = host.join("MineAda");
        BlockPos laser = place(new BlockPos(0, 80, 70), EltaViaBlocks.SHIP_MINING_LASER.get());
        BlockPos rock = place(new BlockPos(0, 60, 90), Blocks.f_50069_);
        place(rock.m_7494_(), Blocks.f_50069_);
        ShipMiningLaserBlockEntity be = aimedAndSwitchedOn(ada, laser, rock);

        // Each of 40 ticks is preceded by an offer of 131072 energy at one amp through the DOWN
        // side.
        for (int i = 0; i < 40; i++) {
            energy(level, laser).acceptEnergyFromNetwork(Direction.DOWN, 131_072, 1);
            host.tick(1);
        }

        assertTrue(level.m_8055_(rock).m_60795_());
        assertTrue(level.m_8055_(rock.m_7494_()).m_60795_());
        // Two stacked stones give a processed count of 2 and a stack of 2 items in slot 0.
        assertEquals(2, be.getProcessedBlocks());
        assertEquals(2, be.getInventory().getStackInSlot(0).m_41613_());
        assertTrue(has(host.lines(), "Laser programmed → X=0 Y=60 Z=90"));
    }

    @Test
    void aMiningLaserSwitchedOffBeforeCuttingStartsItsJobAfterARestart() {
        ServerPlayer ada = host.join("MineBob");
        BlockPos laser = place(new BlockPos(0, 80, 75), EltaViaBlocks.SHIP_MINING_LASER.get());
        BlockPos rock = new BlockPos(0, 60, 95);
        // Six stones are stacked upward from the rock position.
        for (int i = 0; i < 6; i++) place(rock.m_6630_(i), Blocks.f_50069_);
        ShipMiningLaserBlockEntity be = aimedAndSwitchedOn(ada, laser, rock);
        // A single powered tick is enough for the scan to count all six blocks.
        energy(level, laser).acceptEnergyFromNetwork(Direction.DOWN, 131_072, 1);
        host.tick(1);
        assertEquals(6, be.getTotalBlocks());
        // switched off after the scan, before the first block is cut
        level.m_7731_(laser, level.m_8055_(laser).m_61124_(BlockStateProperties.f_61448_, false), 2);
        host.tick(1);
        // Zero processed blocks means the laser was switched off after the scan but before any
        // cut.
        assertEquals(0, be.getProcessedBlocks());

        host.close();
        // host.dir is read from the closed host, which leaves the saved world on disk for the new
        // server to load. level is then re-read, because the old reference belongs to the closed
        // server.
        host = TestServer.restart(host.dir);
        level = host.server.m_129783_();
        // Only the switch is set again; the target and the job come back from the save. The 40
        // powered ticks afterwards clear all six stones.
        level.m_7731_(laser, level.m_8055_(laser).m_61124_(BlockStateProperties.f_61448_, true), 2);
        for (int i = 0; i < 40; i++) {
            energy(level, laser).acceptEnergyFromNetwork(Direction.DOWN, 131_072, 1);
            host.tick(1);
        }

        for (int i = 0; i < 6; i++) assertTrue(level.m_8055_(rock.m_6630_(i)).m_60795_());
    }

    @Test
    void aMiningLaserUnforcesItsScannedChunksWhenItsJobEndsIsRetargetedOrTheLaserIsBroken() {
        ServerPlayer ada = host.join("MineCid");
        BlockPos laser = place(new BlockPos(0, 80, 80), EltaViaBlocks.SHIP_MINING_LASER.get());
        // The rock sits 40 blocks toward positive x, in a different chunk from the laser.
        BlockPos rock = place(new BlockPos(40, 60, 100), Blocks.f_50069_);
        aimedAndSwitchedOn(ada, laser, rock);
        for (int i = 0; i < 10; i++) {
            energy(level, laser).acceptEnergyFromNetwork(Direction.DOWN, 131_072, 1);
            host.tick(1);
        }
        assertTrue(level.m_8055_(rock).m_60795_());
        // Once the single rock is gone, the level's set of forced chunks is empty again.
        assertTrue(level.m_8902_().isEmpty());

        // The rock is put back and the laser retargeted. One powered tick then scans it, which
        // brings its chunk into the set.
        place(rock, Blocks.f_50069_);
        BlockPos other = place(new BlockPos(-40, 60, 100), Blocks.f_50069_);
        aimedAndSwitchedOn(ada, laser, rock);
        energy(level, laser).acceptEnergyFromNetwork(Direction.DOWN, 131_072, 1);
        host.tick(1);
        assertTrue(level.m_8902_().contains(new ChunkPos(rock).m_45588_()));
        // The laser is retargeted to the other stone, 40 blocks toward negative x. The set then
        // holds exactly that chunk, so the rock's chunk was released.
        aimedAndSwitchedOn(ada, laser, other);
        energy(level, laser).acceptEnergyFromNetwork(Direction.DOWN, 131_072, 1);
        host.tick(1);
        assertEquals(Set.of(new ChunkPos(other).m_45588_()), Set.copyOf(level.m_8902_()));
        // Breaking the laser empties the set at once, with no tick in between.
        level.m_7731_(laser, Blocks.f_50016_.m_49966_(), 3);
        assertTrue(level.m_8902_().isEmpty());
    }

    @Test
    void aSealedShipWithAnOxygenDistributorBreathesInsideInSpace() {
        ServerLevel end = host.server.m_129880_(Level.f_46430_);
        // Registers planet data for this dimension for the test only. The finally block puts
        // PlanetData.EARTH back even when the assertions throw.
        PlanetData.register(Level.f_46430_, new PlanetData(false, (short) -160, 0.5f));
        try {
            breathes(end);
        } finally {
            PlanetData.register(Level.f_46430_, PlanetData.EARTH);
        }
    }

    /** A sealed 5x5x5 tier-4 ship at min with an oxygen distributor inside; returns its core. */
    private static BlockPos sealedShipWithDistributor(ServerLevel end, BlockPos min) {
        // The oxygen distributor is looked up by its Ad Astra registry id.
        Block distributor = BuiltInRegistries.f_256975_.m_7745_(new ResourceLocation("ad_astra", "oxygen_distributor"));
        for (int x = 0; x < 5; x++) for (int y = 0; y < 5; y++) for (int z = 0; z < 5; z++) {
            // Skips the interior cells with every coordinate from 1 to 3, leaving a hollow 3x3x3
            // room inside a one-block shell.
            if (x > 0 && x < 4 && y > 0 && y < 4 && z > 0 && z < 4) continue;
            Block b = EltaViaBlocks.SHIP_HULL_T1.get();
            // Airlock trapdoors sit in the middle of the west and east walls, and a T4 thruster
            // sits in the middle of the roof.
            if (y == 2 && z == 2 && (x == 0 || x == 4)) b = EltaViaBlocks.SHIP_AIRLOCK_TRAPDOOR_T1.get();
            if (y == 4 && x == 2 && z == 2) b = EltaViaBlocks.SHIP_THRUSTER_T4.get();
            end.m_7731_(min.m_7918_(x, y, z), b.m_49966_(), 3);
        }
        BlockPos core = min.m_7918_(2, 1, 2);
        // The core goes in after the shell, on the room's floor at its centre. The distributor
        // takes the floor corner, leaving 25 empty cells in the room.
        end.m_7731_(core, EltaViaBlocks.SHIP_CORE.get().m_49966_(), 3);
        end.m_7731_(min.m_7918_(1, 1, 1), distributor.m_49966_(), 3);
        return core;
    }

    private void breathes(ServerLevel end) {
        BlockPos min = new BlockPos(0, 100, 0);
        sealedShipWithDistributor(end, min);
        // The top layer of the room, under the roof at y+4. It has no oxygen until the distributor
        // has run.
        BlockPos inside = min.m_7918_(2, 3, 2);
        assertFalse(OxygenApi.API.hasOxygen(end, inside));

        host.tick(45);

        assertTrue(OxygenApi.API.hasOxygen(end, inside));
        // Two blocks above the roof, outside the sealed shell, there is still no oxygen after 45
        // ticks.
        assertFalse(OxygenApi.API.hasOxygen(end, min.m_7918_(2, 6, 2)));
        // without a space suit (the first join's kit is taken off), a player breathes in the ship; one above it, in
        // the vacuum, suffocates
        ServerPlayer crew = host.join("CrewAda");
        ServerPlayer outside = host.join("SpaceBob");
        host.tick(1);
        for (ServerPlayer p : List.of(crew, outside)) p.m_150109_().f_35975_.replaceAll(s -> ItemStack.f_41583_);
        // The crew member stands on the core inside the room, and the other player floats above
        // the roof.
        crew.m_8999_(end, min.m_123341_() + 2.5, min.m_123342_() + 2, min.m_123343_() + 2.5, 0, 0);
        outside.m_8999_(end, min.m_123341_() + 2.5, min.m_123342_() + 6, min.m_123343_() + 2.5, 0, 0);
        host.tick(41);
        // After 41 ticks the crew member is at full health while the player outside has lost some.
        assertEquals(crew.m_21233_(), crew.m_21223_());
        assertTrue(outside.m_21223_() < outside.m_21233_());
    }

    @Test
    void aShipRebuiltWithMoreRoomInsideGetsOxygenInTheNewSpace() {
        ServerLevel end = host.server.m_129880_(Level.f_46430_);
        PlanetData.register(Level.f_46430_, new PlanetData(false, (short) -160, 0.5f));
        try {
            BlockPos min = new BlockPos(0, 150, 0);
            BlockPos core = sealedShipWithDistributor(end, min);
            // Filling this interior corner with hull keeps it out of the oxygen volume: the room
            // centre gets oxygen but the filled cell does not.
            BlockPos crate = min.m_7918_(3, 3, 3);
            end.m_7731_(crate, EltaViaBlocks.SHIP_HULL_T1.get().m_49966_(), 3);
            host.tick(45);
            assertTrue(OxygenApi.API.hasOxygen(end, min.m_7918_(2, 3, 2)));
            assertFalse(OxygenApi.API.hasOxygen(end, crate));

            // the crate is taken out and the ship rescanned: its room now gets oxygen too
            end.m_7731_(crate, Blocks.f_50016_.m_49966_(), 3);
            ShipKit.core(end, core).forceRescan();
            host.tick(21);

            // After the rescan and 21 ticks the freed cell gets oxygen, so the volume follows the
            // rescanned interior.
            assertTrue(OxygenApi.API.hasOxygen(end, crate));
        } finally {
            PlanetData.register(Level.f_46430_, PlanetData.EARTH);
        }
    }

    @Test
    void theMedicalBedHealsAndTheChestHatchHoldsSlotsByTier() {
        ServerPlayer ada = host.join("BedAda");
        BlockPos bed = place(new BlockPos(0, 80, 110), EltaViaBlocks.MEDICAL_STATION_BED.get());
        BlockPos hatch = place(new BlockPos(4, 80, 110), EltaViaBlocks.SHIP_CHEST_HATCH_T4.get());
        host.tick(1);
        // Health is set to 4 so the bed has something to restore.
        ada.m_21153_(4.0F);

        use(ada, bed, ItemStack.f_41583_);
        assertEquals(ada.m_21233_(), ada.m_21223_());
        assertTrue(has(host.lines(), "Health restored."));

        use(ada, hatch, ItemStack.f_41583_);
        assertInstanceOf(ChestMenu.class, ada.f_36096_);
        // The tier-4 hatch is expected to hold 54 slots, six rows of nine.
        assertEquals(54, ((ShipChestHatchBlockEntity) level.m_7702_(hatch)).m_6643_());
    }

    @Test
    void airlocksOpenByHandOrRedstoneAndAnOpenAirlockBreaksTheSeal() {
        BlockPos core = ship(new BlockPos(0, 100, 120));
        ServerPlayer ada = host.join("LockAda");
        // The west airlock trapdoor, one block west of the core in the ShipKit layout.
        BlockPos airlock = core.m_7918_(-1, 0, 0);
        ShipKit.near(ada, core);

        // No tick passes before the assertions, so the airlock is expected to open during the
        // placement next to it. An open airlock makes the status report the hull as not sealed.
        place(airlock.m_7918_(-1, 0, 0), Blocks.f_50330_);
        assertTrue(level.m_8055_(airlock).m_61143_(BlockStateProperties.f_61446_));
        assertTrue(has(host.chat("LockAda", "/wd status"), "Hull not sealed"));

        // Removing the block next to it closes the airlock again, and the status goes back to
        // sealed.
        level.m_7731_(airlock.m_7918_(-1, 0, 0), Blocks.f_50016_.m_49966_(), 3);
        assertFalse(level.m_8055_(airlock).m_61143_(BlockStateProperties.f_61446_));
        assertTrue(has(host.chat("LockAda", "/wd status"), "Sealed: §r§aYES"));
    }

    @Test
    void aPlacedShipDoorStandsTwoHighAndOpensBothHalvesTogether() {
        ServerPlayer ada = host.join("DoorAda");
        // A single hull block serves as the floor. The door item is used on its UP face, with the
        // hit at the bottom centre of the cell above.
        BlockPos floor = place(new BlockPos(0, 79, 170), EltaViaBlocks.SHIP_HULL_T1.get());
        BlockPos door = floor.m_7494_();
        ada.m_7678_(door.m_123341_() + 0.5, door.m_123342_(), door.m_123343_() - 1.5, 0.0F, 0.0F);
        ItemStack item = new ItemStack(EltaViaBlocks.SHIP_DOOR_T2.get().m_5456_());
        ada.m_21008_(InteractionHand.MAIN_HAND, item);
        ada.f_8941_.m_7179_(ada, level, item, InteractionHand.MAIN_HAND,
                new BlockHitResult(new Vec3(door.m_123341_() + 0.5, door.m_123342_(), door.m_123343_() + 0.5), Direction.UP, floor, false));
        // The cell above the door's lower half also holds the T2 door, so one placement stands the
        // door two high.
        assertSame(EltaViaBlocks.SHIP_DOOR_T2.get(), level.m_8055_(door.m_7494_()).m_60734_());

        // Only the upper half is used, and both halves are expected to open.
        use(ada, door.m_7494_(), ItemStack.f_41583_);

        assertTrue(level.m_8055_(door).m_61143_(BlockStateProperties.f_61446_));
        assertTrue(level.m_8055_(door.m_7494_()).m_61143_(BlockStateProperties.f_61446_));
    }

    // ---- rules and error paths ----

    @Test
    void crewAboardWithoutANavCoreGetWarpSicknessAndRideAlong() {
        BlockPos core = ship(new BlockPos(0, 100, 130));
        ServerPlayer ada = host.join("RideAda");
        // The player stands on the roof two blocks above the core, and the ship has no nav core.
        ada.m_6021_(core.m_123341_() + 0.5, core.m_123342_() + 2, core.m_123343_() + 0.5);

        host.chat("RideAda", "/wd warp minecraft:overworld 300 140 300");
        until(() -> ShipKit.core(level, core).getWarpState() == WarpState.WARMING_UP);
        // Both checked effects are present once warm-up starts.
        assertTrue(ada.m_21023_(MobEffects.f_19604_));
        assertTrue(ada.m_21023_(MobEffects.f_19612_));
        // Waits for the completion message, then ten more ticks before reading the position.
        until(() -> has(host.lines(), "Warp complete!"));
        host.tick(10);

        // The player keeps their offset from the core: the core lands at 300 140 300 and the
        // player, two blocks above it, ends at 300 142 300.
        assertEquals(new BlockPos(300, 142, 300), ada.m_20183_());
    }

    @Test
    void wrenchOnlyBlocksBreakOnlyWithAWrench() {
        ServerPlayer ada = host.join("WrenchAda");
        BlockPos hull = place(new BlockPos(0, 80, 140), EltaViaBlocks.SHIP_HULL_T4.get());
        BlockPos foam = place(new BlockPos(2, 80, 140), EltaViaBlocks.SHIP_HULLFOAM.get());
        host.tick(1);

        ada.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        // With an empty hand the break attempt fails and the tier-4 hull stays. The player gets a
        // message naming the wrench, while hullfoam still breaks by hand.
        assertFalse(ada.f_8941_.m_9280_(hull));
        assertSame(EltaViaBlocks.SHIP_HULL_T4.get(), level.m_8055_(hull).m_60734_());
        assertTrue(has(host.lines(), "This block requires a §eWrench"));
        assertTrue(ada.f_8941_.m_9280_(foam));

        ada.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(wrench()));
        // With the wrench in hand the hull reports 1/80 for this player and position, checked to
        // within 1e-6.
        assertEquals(1.0F / 80, EltaViaBlocks.SHIP_HULL_T4.get().m_5880_(level.m_8055_(hull), ada, level, hull), 1e-6F);
        assertTrue(ada.f_8941_.m_9280_(hull));
        assertTrue(level.m_8055_(hull).m_60795_());
    }

    @Test
    void hullHitBudgetsGrowWithTierAndFoamTakesFour() {
        BlockPos t4 = place(new BlockPos(0, 80, 150), EltaViaBlocks.SHIP_HULL_T4.get());
        BlockPos foam = place(new BlockPos(4, 80, 150), EltaViaBlocks.SHIP_HULLFOAM.get());
        host.tick(1);

        // A tier-4 hull with a budget of 32 hits reads as damage level 1 after eight bolts, and
        // hullfoam is gone after four.
        for (int i = 0; i < 8; i++) bolt(Vec3.m_82512_(t4).m_82520_(0, 0, -6), Vec3.m_82512_(t4));
        assertEquals(1, level.m_8055_(t4).m_61143_(EltaViaBlockStateProperties.DAMAGE_LEVEL));
        for (int i = 0; i < 4; i++) bolt(Vec3.m_82512_(foam).m_82520_(0, 0, -6), Vec3.m_82512_(foam));
        assertTrue(level.m_8055_(foam).m_60795_());
        assertEquals(32, ((com.eltavia.block.IHullBlock) EltaViaBlocks.SHIP_HULL_T4.get()).getMaxHits());
    }

    @Test
    void anEmpPulseSilencesNearbyTurretsAndDrainsWeaponsCores() {
        BlockPos turret = place(new BlockPos(0, 80, 160), EltaViaBlocks.LASER_TURRET.get());
        BlockPos weapons = place(new BlockPos(3, 80, 160), EltaViaBlocks.WEAPONS_CORE.get());
        host.tick(1);
        energy(level, turret).changeEnergy(2_000_000);
        BaseTurretBlockEntity gun = (BaseTurretBlockEntity) level.m_7702_(turret);

        com.eltavia.entity.projectile.EmpPulseEntity pulse =
                new com.eltavia.entity.projectile.EmpPulseEntity(com.eltavia.registry.EltaViaEntities.EMP_PULSE.get(), level);
        // The pulse starts 20 blocks east of the turret and is aimed near the turret and weapons
        // core.
        pulse.m_6034_(20.5, 80.5, 160.5);
        pulse.setTargetPos(new Vec3(4.5, 80.5, 165.5));
        level.m_7967_(pulse);
        host.tick(12);

        // Twelve ticks are enough for the pulse to arrive and remove itself.
        assertTrue(pulse.m_213877_());
        // Even with the charge given before the pulse, the turret refuses to fire right after it.
        assertFalse(gun.fireAt(new Vec3(0.5, 80.5, 170.5)));
        // After 200 ticks and a fresh charge, the same shot is accepted again.
        host.tick(200);
        energy(level, turret).changeEnergy(2_000_000);
        assertTrue(gun.fireAt(new Vec3(0.5, 80.5, 170.5)));
    }

    @Test
    void aProjectileWithNoTargetOrPastItsLifetimeRemovesItself() {
        // One bolt has no target and is expected to be gone within two ticks.
        LaserBoltEntity idle = new LaserBoltEntity(com.eltavia.registry.EltaViaEntities.LASER_BOLT.get(), level);
        idle.m_6034_(0.5, 200.5, 0.5);
        level.m_7967_(idle);
        LaserBoltEntity far = new LaserBoltEntity(com.eltavia.registry.EltaViaEntities.LASER_BOLT.get(), level);
        far.m_6034_(0.5, 200.5, 0.5);
        // The other bolt is aimed 1000 blocks away along z and is still alive after two ticks.
        far.setTargetPos(new Vec3(0.5, 200.5, 1000.5));
        level.m_7967_(far);

        host.tick(2);
        assertTrue(idle.m_213877_());
        assertFalse(far.m_213877_());
        host.tick(85);
        assertTrue(far.m_213877_());
        // It is gone after 87 ticks in total without having passed z 400, so its lifetime ended it
        // well short of the target.
        assertTrue(far.m_20189_() < 400);
    }

    /** Fires one laser bolt from one point to another and lets it land. */
    private void bolt(Vec3 from, Vec3 to) {
        LaserBoltEntity bolt = new LaserBoltEntity(com.eltavia.registry.EltaViaEntities.LASER_BOLT.get(), level);
        bolt.m_6034_(from.f_82479_, from.f_82480_, from.f_82481_);
        bolt.setTargetPos(to);
        level.m_7967_(bolt);
        // Every caller fires from six blocks away, and four ticks are enough for the bolt to land
        // before the caller reads the block.
        host.tick(4);
    }

    private static net.minecraft.world.item.Item wrench() {
        // Resolved through ShipKit.item, which registers gtceu:wrench as a plain item if the
        // registry lacks it.
        return ShipKit.item("gtceu", "wrench");
    }
}
