/*
 * Tests the eltavia mod's commands and Ship Core on a TestServer that start restarts for each test
 * with a coin list, so no test sees another's world. Most tests build the 27-block test ship
 * through ship(), put a joined player near its core with captain(), then send a command as that
 * player through host.chat or from the server through host.run and search the returned or logged
 * lines. Warp planning answers from another thread, so those tests poll with until() before
 * ticking on, and warp, plan, accept, decline and cancel are checked through the core's WarpState
 * and pending plan. Money, the lottery pot, bookmarks, ship graph and waypoints are read straight
 * from their stores after the command.
 */
package com.eltavia;

import static com.eltavia.ShipKit.has;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.eltavia.blockentity.ShipCoreBlockEntity;
import com.eltavia.blockentity.ShipHullColorBlockEntity;
import com.eltavia.blockentity.ShipThrusterBlockEntity;
import com.eltavia.bookmark.WarpBookmarkManager;
import com.eltavia.gui.ShipCoreMenu;
import com.eltavia.registry.EltaViaBlocks;
import com.eltavia.ship.WarpState;
import dev.ftb.mods.ftbchunks.net.AddWaypointPacket;
import host.TestServer;
import mellaro.lottery.storage.LotteryWSD;
import mellaro.money.MoneyMod;
import mellaro.money.api.MoneyManager;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The commands of the mod (/wd, /ship, /refuelship, /paintship, /ccdisk) and the Ship Core, through the server start. */
class EltaViaCommandsTest {
    private TestServer host;
    private ServerLevel level;

    @BeforeEach
    void start() {
        // A fresh server per test, so ships placed at the same coordinates in different tests
        // never collide.
        host = TestServer.restart(ShipKit.coins(""));
        level = host.server.m_129783_();
    }

    @AfterEach
    void stop() {
        host.close();
    }

    /** Gives MellaRo Money credits (the coin list makes Lightman's DOGE coin the bank's main coin, as the bridge expects). */
    private static void pay(ServerPlayer p, double credits) {
        MoneyManager.get().changeBalance(MoneyMod.AcctTypes.PLAYER.key, p.m_20148_(), credits);
    }

    /** The test ship (see ShipKit), loaded by one tick. */
    private BlockPos ship(BlockPos min) {
        BlockPos core = ShipKit.ship(level, min);
        // One tick so that the core's block entity has loaded before the test talks to it.
        host.tick(1);
        return core;
    }

    /** Ticks until done holds (the warp planner answers from its own thread). */
    private void until(BooleanSupplier done) {
        // Up to 400 rounds of one tick and a 5 ms pause, so a condition that never holds fails the
        // final assertion after a bounded wait instead of hanging the test.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            host.tick(1);
            try {
                // The pause gives the planner's thread time to finish between server ticks.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // Turned into an unchecked exception so callers need no throws clause, and the
                // test stops there.
                throw new IllegalStateException(e);
            }
        }
        assertTrue(done.getAsBoolean());
    }

    private ServerPlayer captain(String name, BlockPos core) {
        ServerPlayer p = host.join(name);
        // The status and warp commands look for a core near the player, so each captain is put by
        // the core first.
        ShipKit.near(p, core);
        return p;
    }

    // ---- one test per job ----

    @Test
    void wdStatusScansTheShipAndReportsItReady() {
        BlockPos core = ship(new BlockPos(0, 100, 10));
        captain("StatusAda", core);

        List<String> out = host.chat("StatusAda", "/wd status");

        // The expected strings include the § formatting codes, since has is searched against the
        // raw output.
        assertTrue(has(out, "Tier: §r§eTier 1"));
        assertTrue(has(out, "Sealed: §r§aYES"));
        assertTrue(has(out, "Airlocks: §r§a2 (need >=2)"));
        assertTrue(has(out, "Mass: §r§f27 blocks"));
        assertTrue(has(out, "Lift: §r§a50 / 27"));
        assertTrue(has(out, "Ship ready!"));
        // The count reported in chat must equal the mass in the core's cached structure.
        assertEquals(27, ShipKit.core(level, core).getCachedStructure().getMass());
    }

    @Test
    void wdWarpWarmsUpThenMovesTheWholeShipToTheCoordinates() {
        BlockPos core = ship(new BlockPos(0, 100, 20));
        captain("WarpAda", core);

        host.chat("WarpAda", "/wd warp minecraft:overworld 200 120 200");
        // The warp is planned on another thread, so the fixed ticking below starts only once the
        // core is warming up.
        until(() -> ShipKit.core(level, core).getWarpState() == WarpState.WARMING_UP);
        host.tick(1000);

        assertTrue(has(host.lines(), "Warp complete! Arrived at §eoverworld §f(200, 120, 200)"));
        // The old core position is empty and the core and its thruster reappear at the target,
        // still one above the other, so the ship moved as a whole.
        assertTrue(level.m_8055_(core).m_60795_());
        assertSame(EltaViaBlocks.SHIP_CORE.get(), level.m_8055_(new BlockPos(200, 120, 200)).m_60734_());
        assertSame(EltaViaBlocks.SHIP_THRUSTER_T1.get(), level.m_8055_(new BlockPos(200, 121, 200)).m_60734_());
        assertEquals(WarpState.IDLE, ShipKit.core(level, new BlockPos(200, 120, 200)).getWarpState());
        assertTrue(has(host.lines(), "Warp plan accepted."));
    }

    @Test
    void shipTeleportsThePlayerToTheirShipForOneDollarIntoTheLotteryPot() {
        BlockPos core = ship(new BlockPos(0, 100, 30));
        ServerPlayer ada = host.join("FareAda");
        ada.m_6021_(500, 64, 500);
        ShipKit.core(level, core).claimByPlayer(ada);
        pay(ada, 5);
        // The pot is read before the command so that the fare can be checked as a difference.
        double pot = LotteryWSD.get(host.server).pot;

        List<String> out = host.chat("FareAda", "/ship");

        assertTrue(has(out, "Teleported to ship"));
        // The player lands two blocks above the core, which is one above the thruster sitting on
        // the core.
        assertEquals(core.m_7494_().m_7494_(), ada.m_20183_());
        // 5 paid in, 1 taken as the fare, 4.0 left; the same 1 turns up in the lottery pot.
        assertEquals(4.0, MoneyManager.get().getBalance(MoneyMod.AcctTypes.PLAYER.key, ada.m_20148_()));
        assertEquals(pot + 1, LotteryWSD.get(host.server).pot);
    }

    @Test
    void refuelshipFillsTheShipsTierOneThrustersWithRocketFuel() {
        Fluid rocketFuel = ForgeRegistries.FLUIDS.getValue(new ResourceLocation("gtceu", "rocket_fuel"));
        BlockPos core = ship(new BlockPos(0, 100, 40));
        ServerPlayer ada = captain("FuelAda", core);
        ShipKit.core(level, core).claimByPlayer(ada);

        List<String> out = host.run("refuelship gtceu:rocket_fuel FuelAda");

        // The test ship's one thruster sits directly above its core.
        ShipThrusterBlockEntity thruster = (ShipThrusterBlockEntity) level.m_7702_(core.m_7494_());
        assertSame(rocketFuel, thruster.getFluidTank().getFluid().getFluid());
        assertEquals(ShipThrusterBlockEntity.FLUID_CAPACITY, thruster.getFluidTank().getFluidAmount());
        assertTrue(has(out, "Refueled §e1§f T1 thruster with §egtceu:rocket_fuel"));
        // A second run finds the thruster already full and refuels 0 thrusters.
        assertTrue(has(host.run("refuelship gtceu:rocket_fuel FuelAda"), "Refueled §e0§f T1 thrusters"));
    }

    @Test
    void paintshipTintsEveryHullBlockOfTheNearestShip() {
        BlockPos core = ship(new BlockPos(0, 100, 50));
        captain("PaintAda", core);

        List<String> out = host.run("paintship PaintAda red");

        // The block under the core is a hull block, so it stands in for all of them.
        ShipHullColorBlockEntity hull = (ShipHullColorBlockEntity) level.m_7702_(core.m_7495_());
        assertEquals(0xFF000000 | DyeColor.RED.m_41070_(), hull.getColor());
        // 23 is the 27 blocks of the ship less the core, the thruster and the two airlocks.
        assertTrue(has(out, "Painted §e23§f hull block(s)"));
        host.run("paintship PaintAda reset");
        // After "reset" the hull's colour reads -1.
        assertEquals(-1, hull.getColor());
    }

    @Test
    void ccdiskCopiesADiskPackIntoTheWorldAndGivesTheDisk() throws Exception {
        ServerPlayer ada = host.join("DiskAda");
        assertTrue(has(host.run("ccdisk list"), "Available disk packs: ship_status"));

        host.run("ccdisk give DiskAda ship_status");

        ItemStack disk = ada.m_150109_().m_8020_(0);
        assertEquals(new ResourceLocation("computercraft", "disk"), ForgeRegistries.ITEMS.getKey(disk.m_41720_()));
        int id = disk.m_41783_().m_128451_("DiskId");
        // The first disk given gets id 1_000_000, and the world's computercraft/disk/<id> folder
        // must hold a copy of the pack's startup.lua.
        assertEquals(1_000_000, id);
        Path mounted = host.server.m_129843_(LevelResource.f_78182_).resolve("computercraft/disk/" + id + "/startup.lua");
        assertEquals(Files.readString(ModLoader.resourceRoot().resolve("assets/eltavia/disks/ship_status/startup.lua")), Files.readString(mounted));
    }

    @Test
    void rightClickingAnUnownedCoreClaimsItAndOpensTheCoreMenu() {
        BlockPos core = ship(new BlockPos(0, 100, 60));
        ServerPlayer ada = captain("ClaimAda", core);

        // An empty-handed use of the core, as a player's right-click would be.
        use(ada, core);

        assertEquals(ada.m_20148_(), ShipKit.core(level, core).getOwnerUUID());
        assertEquals("player", ShipKit.core(level, core).getOwnerType());
        assertInstanceOf(ShipCoreMenu.class, ada.f_36096_);
        assertTrue(has(host.lines(), "Ship secured. You are now the owner"));
    }

    @Test
    void bookmarksSaveTheShipsPositionListAndDeleteIt() {
        BlockPos core = ship(new BlockPos(0, 100, 70));
        ServerPlayer ada = captain("MarkAda", core);

        host.chat("MarkAda", "/wd bookmark save home");

        // find returns an Optional; orElseThrow fails the test if no bookmark named "home" was
        // saved for this player.
        var saved = WarpBookmarkManager.find(host.server, ada.m_20148_(), "home").orElseThrow();
        assertEquals(core, new BlockPos(saved.x(), saved.y(), saved.z()));
        assertEquals("minecraft:overworld", saved.dimension());
        assertTrue(has(host.chat("MarkAda", "/wd bookmark list"), "home"));
        host.chat("MarkAda", "/wd bookmark delete home");
        assertTrue(WarpBookmarkManager.list(host.server, ada.m_20148_()).isEmpty());
    }

    @Test
    void breakingAHullBlockTakesItOutOfTheShipGraph() {
        BlockPos core = ship(new BlockPos(0, 100, 80));
        ServerPlayer ada = captain("GraphAda", core);
        // One more tick so that the core has built its ship graph before it is checked.
        host.tick(1);
        ShipCoreBlockEntity be = ShipKit.core(level, core);
        BlockPos hull = core.m_7495_();
        assertTrue(be.getShipGraph().contains(hull));

        ada.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(wrench()));
        // The player breaks the hull block while holding the wrench, and the call must report
        // success.
        assertTrue(ada.f_8941_.m_9280_(hull));

        assertFalse(be.getShipGraph().contains(hull));
        // 27 blocks less the broken one leaves 26 in the graph.
        assertEquals(26, be.getShipGraph().size());
    }

    @Test
    void sharecoordsBroadcastsThePositionWithWarpAndWaypointButtons() {
        ServerPlayer ada = host.join("ShareAda");
        host.join("ShareBob");
        ada.m_6021_(12.5, 70, -7.5);

        host.chat("ShareAda", "/sharecoords");

        // The shared position is floored to block coordinates: x 12.5 becomes 12 and z -7.5
        // becomes -8, and the line is checked as received by the other player.
        assertTrue(has(host.lines(), "[to ShareBob] [ShareCoords] ShareAda shared location: (minecraft:overworld : 12 70 -8) [Warp] [Waypoint]"));
    }

    @Test
    void wdWaypointPutsTheWaypointOnThePlayersFtbChunksMap() {
        ServerPlayer ada = host.join("MapAda");
        int before = AddWaypointPacket.CLIENT_WAYPOINTS.size();

        // the [Waypoint] button of a shared location runs this as the player whose client holds the map
        SimpleChannel.runAsClientOf(ada, () -> host.chat("MapAda", "/wd waypoint Home 10 64 20 minecraft__overworld"));

        // The waypoint list is static and outlives tests, so the new entry is found at the index
        // where the list used to end.
        assertEquals(before + 1, AddWaypointPacket.CLIENT_WAYPOINTS.size());
        AddWaypointPacket added = AddWaypointPacket.CLIENT_WAYPOINTS.get(before);
        assertEquals("Home", added.name);
        assertEquals(GlobalPos.m_122643_(Level.f_46428_, new BlockPos(10, 64, 20)), added.position);
    }

    // ---- rules and error paths ----

    @Test
    void theScanNamesWhatKeepsAShipFromWarping() {
        BlockPos core = ship(new BlockPos(0, 100, 90));
        captain("ScanAda", core);

        // Setting the block at core z - 1 to Blocks.f_50016_ opens a hole in the hull.
        level.m_7731_(core.m_7918_(0, 0, -1), net.minecraft.world.level.block.Blocks.f_50016_.m_49966_(), 3);
        assertTrue(has(host.chat("ScanAda", "/wd status"), "Hull not sealed"));

        level.m_7731_(core.m_7918_(0, 0, -1), EltaViaBlocks.SHIP_HULL_T1.get().m_49966_(), 3);
        // With the hole filled again, one airlock beside the core is swapped for hull, leaving 1
        // of the 2 needed.
        level.m_7731_(core.m_7918_(-1, 0, 0), EltaViaBlocks.SHIP_HULL_T1.get().m_49966_(), 3);
        assertTrue(has(host.chat("ScanAda", "/wd status"), "Need >=2 airlocks (found 1)"));

        level.m_7731_(core.m_7918_(-1, 0, 0), EltaViaBlocks.SHIP_AIRLOCK_TRAPDOOR_T1.get().m_49966_(), 3);
        // The airlock is put back and the thruster above the core swapped for hull.
        level.m_7731_(core.m_7494_(), EltaViaBlocks.SHIP_HULL_T1.get().m_49966_(), 3);
        assertTrue(has(host.chat("ScanAda", "/wd status"), "No thrusters detected"));

        level.m_7731_(core.m_7494_(), EltaViaBlocks.SHIP_THRUSTER_T1.get().m_49966_(), 3);
        level.m_7731_(core.m_7494_().m_7494_(), EltaViaBlocks.SHIP_HULL_T1.get().m_49966_(), 3);
        // The loop fills a 3 by 3 by 3 cube from y + 2 to y + 4, which also covers the block set
        // just before, so 27 blocks are added: 27 + 27 = 54 mass against a lift of 50.
        for (int x = -1; x <= 1; x++) for (int z = -1; z <= 1; z++)
            for (int y = 2; y <= 4; y++) level.m_7731_(core.m_7918_(x, y, z), EltaViaBlocks.SHIP_HULL_T1.get().m_49966_(), 3);
        assertTrue(has(host.chat("ScanAda", "/wd status"), "Lift 50 < Mass 54"));
        assertTrue(has(host.chat("ScanAda", "/wd status"), "INVALID"));
    }

    @Test
    void theShipTierIsTheLowestTierAmongItsBlocks() {
        BlockPos core = ship(new BlockPos(0, 100, 100));
        captain("TierAda", core);
        for (int x = -1; x <= 1; x++) for (int y = -1; y <= 1; y++) for (int z = -1; z <= 1; z++) {
            BlockPos p = core.m_7918_(x, y, z);
            // Every T1 hull in the 3 by 3 by 3 cube becomes T3, but the airlocks and thruster stay
            // T1, so the ship stays Tier 1.
            if (level.m_8055_(p).m_60734_() == EltaViaBlocks.SHIP_HULL_T1.get()) level.m_7731_(p, EltaViaBlocks.SHIP_HULL_T3.get().m_49966_(), 3);
        }
        assertTrue(has(host.chat("TierAda", "/wd status"), "Tier: §r§eTier 1"));

        // Once the two airlocks and the thruster are T3 as well, every block is T3 and the tier
        // rises to 3.
        level.m_7731_(core.m_7918_(-1, 0, 0), EltaViaBlocks.SHIP_AIRLOCK_TRAPDOOR_T3.get().m_49966_(), 3);
        level.m_7731_(core.m_7918_(1, 0, 0), EltaViaBlocks.SHIP_AIRLOCK_TRAPDOOR_T3.get().m_49966_(), 3);
        level.m_7731_(core.m_7494_(), EltaViaBlocks.SHIP_THRUSTER_T3.get().m_49966_(), 3);
        assertTrue(has(host.chat("TierAda", "/wd status"), "Tier: §r§eTier 3"));
    }

    @Test
    void warpingIsRefusedForForbiddenOrUnknownPlacesAndWhileAWarpRuns() {
        BlockPos core = ship(new BlockPos(0, 100, 110));
        captain("NoWarpAda", core);

        assertTrue(has(host.chat("NoWarpAda", "/wd warp minecraft:the_end 0 100 0"), "is not permitted"));
        assertTrue(has(host.chat("NoWarpAda", "/wd warp ad_astra:moon 0 100 0"), "unknown_planet: Dimension \"ad_astra:moon\" is not loaded"));
        assertTrue(has(host.chat("NoWarpAda", "/wd cancel"), "No active warp to cancel."));

        host.chat("NoWarpAda", "/wd warp minecraft:overworld 300 120 300");
        until(() -> ShipKit.core(level, core).getWarpState() == WarpState.WARMING_UP);
        // A second warp request while warming up is refused, and the cancel that follows must
        // leave the core in place and IDLE after 1000 ticks.
        assertTrue(has(host.chat("NoWarpAda", "/wd warp minecraft:overworld 300 120 300"), "A warp is already active"));
        assertTrue(has(host.chat("NoWarpAda", "/wd cancel"), "Warp cancelled."));
        host.tick(1000);
        assertSame(EltaViaBlocks.SHIP_CORE.get(), level.m_8055_(core).m_60734_());
        assertEquals(WarpState.IDLE, ShipKit.core(level, core).getWarpState());
    }

    @Test
    void aPlanWaitsForAcceptAndDeclineDropsIt() {
        BlockPos core = ship(new BlockPos(0, 100, 120));
        captain("PlanAda", core);

        List<String> out = host.chat("PlanAda", "/wd plan minecraft:overworld 400 120 400");
        // The plan is made on another thread, so the test waits for PLANNING before checking the
        // logged plan and its accept button.
        until(() -> ShipKit.core(level, core).getWarpState() == WarpState.PLANNING);

        assertTrue(has(host.lines(), "Coordinates: §r§f400, 120, 400"));
        assertTrue(has(host.lines(), "[ §aACCEPT§r ]"));
        assertTrue(has(out, "Planning warp to §eminecraft:overworld"));
        host.chat("PlanAda", "/wd decline");
        // Declining drops the pending plan and returns the core to IDLE.
        assertNull(ShipKit.core(level, core).getPendingPlan());
        assertEquals(WarpState.IDLE, ShipKit.core(level, core).getWarpState());
    }

    @Test
    void aWarpToOtherCoordinatesThanThePendingPlanGoesWhereAsked() {
        BlockPos core = ship(new BlockPos(0, 100, 125));
        captain("ReplanAda", core);

        host.chat("ReplanAda", "/wd plan minecraft:overworld 400 120 400");
        until(() -> ShipKit.core(level, core).getWarpState() == WarpState.PLANNING);
        // A warp to other coordinates while a plan is pending goes to 500, 120, 500, and nothing
        // arrives at the planned 400, 120, 400.
        host.chat("ReplanAda", "/wd warp minecraft:overworld 500 120 500");
        until(() -> ShipKit.core(level, core).getWarpState() == WarpState.WARMING_UP);
        host.tick(1000);

        assertSame(EltaViaBlocks.SHIP_CORE.get(), level.m_8055_(new BlockPos(500, 120, 500)).m_60734_());
        assertTrue(level.m_8055_(new BlockPos(400, 120, 400)).m_60795_());
    }

    @Test
    void aSecondPlanToOtherCoordinatesReplacesThePendingOne() {
        BlockPos core = ship(new BlockPos(0, 100, 170));
        captain("ReplanBea", core);

        host.chat("ReplanBea", "/wd plan minecraft:overworld 400 120 400");
        until(() -> ShipKit.core(level, core).getWarpState() == WarpState.PLANNING);
        host.chat("ReplanBea", "/wd plan minecraft:overworld 500 120 500");
        // until fails if the pending plan's destination never becomes 500, 120, 500 within its 400
        // rounds.
        until(() -> new BlockPos(500, 120, 500).equals(ShipKit.core(level, core).getPendingPlan().getDestinationCore()));
    }

    @Test
    void shipRefusesWithoutTheFareAndChargesNothing() {
        BlockPos core = ship(new BlockPos(0, 100, 130));
        ServerPlayer ada = host.join("BrokeAda");
        ada.m_6021_(500, 64, 500);
        ShipKit.core(level, core).claimByPlayer(ada);
        double pot = LotteryWSD.get(host.server).pot;

        List<String> out = host.chat("BrokeAda", "/ship");

        // Nothing was paid in, so the balance shows $0.00, and neither the position nor the pot
        // may change.
        assertTrue(has(out, "Insufficient balance for teleport. You need §e$1§f but have §e$0.00"));
        assertEquals(new BlockPos(500, 64, 500), ada.m_20183_());
        assertEquals(pot, LotteryWSD.get(host.server).pot);
    }

    @Test
    void shipOnlyGoesToShipsThePlayerMayUse() {
        BlockPos core = ship(new BlockPos(0, 100, 140));
        ServerPlayer owner = host.join("OwnerAda");
        ServerPlayer other = host.join("OtherBob");
        ShipKit.core(level, core).claimByPlayer(owner);
        ShipKit.core(level, core).setShipName("Ada_Ship");
        pay(other, 5);
        other.m_6021_(-500, 64, -500);

        // The ship belongs to OwnerAda, so OtherBob cannot use it by name, and his 5 stays
        // untouched.
        assertTrue(has(host.chat("OtherBob", "/ship Ada_Ship"), "No accessible ship named"));
        assertEquals(5.0, MoneyManager.get().getBalance(MoneyMod.AcctTypes.PLAYER.key, other.m_20148_()));
    }

    @Test
    void commandArgumentsThatNameNothingAreReported() {
        BlockPos core = ship(new BlockPos(0, 100, 150));
        captain("ArgAda", core);

        assertTrue(has(host.run("refuelship gtceu:water ArgAda"), "Unknown fuel type"));
        // gtceu:uranium_ingot is taken as a T2 fuel and the test ship has only a T1 thruster, so
        // nothing is found to refuel.
        assertTrue(has(host.run("refuelship gtceu:uranium_ingot ArgAda"), "No T2 thrusters found"));
        assertTrue(has(host.run("paintship ArgAda sparkly"), "Unknown colour: §esparkly"));
        assertTrue(has(host.run("ccdisk give ArgAda nosuchpack"), "Unknown disk pack: \"nosuchpack\""));
    }

    @Test
    void renameAndOwnerTransferAreKeptOnTheCore() {
        BlockPos core = ship(new BlockPos(0, 100, 160));
        ServerPlayer ada = captain("NameAda", core);
        ServerPlayer bob = host.join("NameBob");
        ShipKit.core(level, core).claimByPlayer(ada);

        host.chat("NameAda", "/wd rename Falcon");
        assertEquals("Falcon", ShipKit.core(level, core).getShipName());
        // 33 characters is one over the limit, so the rename is refused and the name stays
        // "Falcon".
        assertTrue(has(host.chat("NameAda", "/wd rename " + "x".repeat(33)), "Name must be 32 characters or fewer."));
        assertEquals("Falcon", ShipKit.core(level, core).getShipName());

        host.chat("NameAda", "/wd owner NameBob");
        assertEquals(bob.m_20148_(), ShipKit.core(level, core).getOwnerUUID());
        // NameBob is not yet near the core, so abandon fails; only after ShipKit.near does it
        // clear the owner.
        assertTrue(has(host.chat("NameBob", "/wd abandon"), "No Ship Core found within 8 blocks."));
        ShipKit.near(bob, core);
        host.chat("NameBob", "/wd abandon");
        assertNull(ShipKit.core(level, core).getOwnerUUID());
    }

    private static net.minecraft.world.item.Item wrench() {
        return ShipKit.item("gtceu", "wrench");
    }

    private void use(ServerPlayer p, BlockPos pos) {
        // The main hand is emptied first so that the use is made with nothing held.
        p.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        // The hit is at the block's centre on its north face, passed to p.f_8941_.m_7179_ with the
        // empty stack and main hand.
        p.f_8941_.m_7179_(p, level, ItemStack.f_41583_, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.m_82512_(pos), Direction.NORTH, pos, false));
    }
}
