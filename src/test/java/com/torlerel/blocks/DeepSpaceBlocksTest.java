/*
 * Exercises the mod's blocks on a started server with one player already in Deep Space. For the
 * breeder reactor it covers the fuel slot, fuel clock, output percent and energy. For the ship
 * scanner it covers the power draw, the menu, covers and the wrench rule. It also covers the warp
 * packet, the CC:Tweaked peripherals of both blocks, and how the plain blocks are registered.
 * Setup moves the player into Deep Space and ticks once, so the player is at their crash site
 * before a test places blocks next to them. Blocks are set straight into the level and driven
 * through the player's interaction manager, capabilities, peripheral calls or packets sent as the
 * player's client.
 */
package com.torlerel.blocks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.gregtechceu.gtceu.api.capability.GTCapability;
import com.gregtechceu.gtceu.api.capability.IEnergyContainer;
import com.torlerel.init.DSBlocks;
import com.torlerel.network.DSNetwork;
import com.torlerel.network.WarpRequestPacket;
import dan200.computercraft.api.ForgeComputerCraftAPI;
import dan200.computercraft.api.lua.LuaException;
import dan200.computercraft.api.peripheral.IPeripheral;
import host.TestServer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.event.CommandEvent;
import net.minecraftforge.network.simple.SimpleChannel;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** P011-J7 … J11: breeder reactor, ship scanner, its WARP button, the CC:Tweaked peripherals, the plain blocks. */
class DeepSpaceBlocksTest {
    private TestServer host;
    private ServerPlayer alice;
    private ServerLevel level;

    @BeforeEach
    void start() {
        host = TestServer.start();
        alice = host.join("Alice");
        // The Deep Space level is fetched after the join, so the player's crash bubble already
        // exists.
        level = host.server.m_129880_(com.torlerel.init.DSDimensions.DEEP_SPACE);
        // arriving in Deep Space takes a player to their crash site on the next tick
        alice.m_8999_(level, 0.5, 100, 0.5, 0, 0);
        host.tick(1);
    }

    @AfterEach
    void stop() {
        host.close();
    }

    /** An item of another mod (GTCEu ingots, a wrench), registered once for the whole run. */
    static Item item(String id) {
        ResourceLocation rl = new ResourceLocation(id);
        Item existing = BuiltInRegistries.f_257033_.m_7745_(rl);
        if (existing != null && BuiltInRegistries.f_257033_.m_7981_(existing).equals(rl)) return existing;
        return Registry.m_122965_(BuiltInRegistries.f_257033_, rl, new Item(new Item.Properties()));
    }

    private BlockPos place(Block block, BlockPos pos) {
        // Sets the block's default state directly; the casts that follow expect the matching block
        // entity at that position.
        level.m_46597_(pos, block.m_49966_());
        return pos;
    }

    /** The player right-clicks the top face of the block, holding what is in the main hand. */
    private void use(BlockPos pos) {
        // Puts the player half a block above the top centre looking straight down, then uses the
        // main-hand stack on the UP face at the block's centre.
        alice.m_8999_(level, pos.m_123341_() + 0.5, pos.m_123342_() + 1, pos.m_123343_() + 0.5, 0, 90);
        alice.f_8941_.m_7179_(alice, level, alice.m_21120_(InteractionHand.MAIN_HAND), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos, false));
    }

    @Test
    void breederReactorBurnsAnIngotAndMakesEnergy() {
        BlockPos pos = place(DSBlocks.BREEDER_REACTOR.get(), new BlockPos(1000, 100, 1000));
        BreederReactorBlockEntity reactor = (BreederReactorBlockEntity) level.m_7702_(pos);
        // Two uranium ingots go in; the iron ingot is refused and comes back as a stack of one.
        reactor.getFuelHandler().insertItem(0, new ItemStack(item("gtceu:uranium_ingot"), 2), false);
        // only the three fuels go into the slot
        assertEquals(1, reactor.getFuelHandler().insertItem(0, new ItemStack(item("gtceu:iron_ingot")), false).m_41613_());
        // One tick moves an ingot from the slot into the fuel clock and burns one tick of it: one
        // ingot is left, 1_728_000 minus 1 remain, and the block is active.
        host.tick(1);
        assertEquals(1, reactor.getFuelHandler().getStackInSlot(0).m_41613_());
        assertEquals(1_728_000L - 1, reactor.getFuelRemainingTicks());
        assertTrue(level.m_8055_(pos).m_61143_(BreederReactorBlock.ACTIVE));
        // After one uranium tick the GTCEu buffer holds 16 times V[7], and the Forge energy view
        // also reports stored energy.
        IEnergyContainer gt = reactor.getCapability(GTCapability.CAPABILITY_ENERGY_CONTAINER, Direction.UP).orElse(null);
        assertEquals(16L * com.gregtechceu.gtceu.api.GTValues.V[7], gt.getEnergyStored());
        assertTrue(reactor.getCapability(ForgeCapabilities.ENERGY, null).orElse(null).getEnergyStored() > 0);

        // at 50 % output a tick of fuel burns every second tick
        reactor.setOutputPercent(50);
        long fuel = reactor.getFuelRemainingTicks();
        host.tick(4);
        assertEquals(fuel - 2, reactor.getFuelRemainingTicks());
        // at 0 % nothing burns and the block goes dark
        reactor.setOutputPercent(0);
        host.tick(1);
        assertFalse(level.m_8055_(pos).m_61143_(BreederReactorBlock.ACTIVE));

        // right-click opens the reactor's menu
        use(pos);
        // After a right-click, the player's open container is the reactor's menu.
        assertTrue(alice.f_36096_ instanceof BreederReactorMenu);
    }

    @Test
    void breederReactorKeepsTheRatesOfTheIngotItBurns() {
        BlockPos pos = place(DSBlocks.BREEDER_REACTOR.get(), new BlockPos(1020, 100, 1000));
        BreederReactorBlockEntity reactor = (BreederReactorBlockEntity) level.m_7702_(pos);
        // the only thorium ingot goes into the clock and leaves the slot empty: thorium rates, 32 A
        reactor.getFuelHandler().insertItem(0, new ItemStack(item("gtceu:thorium_ingot")), false);
        host.tick(1);
        assertTrue(reactor.getFuelHandler().getStackInSlot(0).m_41619_());
        IEnergyContainer gt = reactor.getCapability(GTCapability.CAPABILITY_ENERGY_CONTAINER, Direction.UP).orElse(null);
        assertEquals(32L * com.gregtechceu.gtceu.api.GTValues.V[7], gt.getEnergyStored());
        assertEquals(32L, gt.getOutputAmperage());
    }

    @Test
    void reactorPeripheralSetsOutputAndScrams() throws LuaException {
        BlockPos pos = place(DSBlocks.BREEDER_REACTOR.get(), new BlockPos(1010, 100, 1000));
        BreederReactorBlockEntity reactor = (BreederReactorBlockEntity) level.m_7702_(pos);
        reactor.getFuelHandler().insertItem(0, new ItemStack(item("gtceu:thorium_ingot"), 3), false);
        host.tick(1);
        // The peripheral is found by position and side, and its type names the block.
        IPeripheral p = ForgeComputerCraftAPI.getPeripheral(level, pos, Direction.NORTH);
        assertEquals("breeder_reactor", p.getType());
        ForgeComputerCraftAPI.callLuaFunction(p, null, "setOutputPercent", 40);
        assertEquals(40, ForgeComputerCraftAPI.callLuaFunction(p, null, "getOutputPercent").getResult()[0]);
        // A percent of 101 raises a Lua error, while 40 is accepted.
        assertThrows(LuaException.class, () -> ForgeComputerCraftAPI.callLuaFunction(p, null, "setOutputPercent", 101));
        // scram ejects the queued ingots and empties the fuel clock
        assertEquals(2, ForgeComputerCraftAPI.callLuaFunction(p, null, "scram").getResult()[0]);
        assertEquals(0L, reactor.getFuelRemainingTicks());
        assertTrue(level.allEntities().stream().anyMatch(e -> e instanceof ItemEntity ie && ie.m_32055_().m_41613_() == 2));
        // any other block has no peripheral
        assertEquals(null, ForgeComputerCraftAPI.getPeripheral(level, pos.m_7494_(), Direction.NORTH));
    }

    @Test
    void shipScannerNeedsPowerThenOpensTheDashboard() {
        BlockPos pos = place(DSBlocks.SHIP_SCANNER.get(), alice.m_20183_().m_7918_(3, 0, 0));
        ShipScannerBlockEntity scanner = (ShipScannerBlockEntity) level.m_7702_(pos);
        use(pos);
        // Using the scanner without energy sends the player a red error line and opens no menu.
        assertTrue(host.lines().contains("[to Alice] §cError: Ship Scanner is unpowered."));
        assertFalse(alice.f_36096_ instanceof ShipScannerMenu);

        // EU from a cable (or a wireless cover) powers it; it draws 32 EU a tick
        IEnergyContainer in = scanner.getCapability(GTCapability.CAPABILITY_ENERGY_CONTAINER, Direction.DOWN).orElse(null);
        // Offered 4 amps at 32 EU, the scanner takes one; the next tick's 32 EU draw brings
        // storage back to zero.
        assertEquals(1L, in.acceptEnergyFromNetwork(Direction.DOWN, 32, 4));
        host.tick(1);
        assertEquals(0L, scanner.getEnergyStored());
        // Two more single amps leave energy stored, so the following use opens the dashboard.
        in.acceptEnergyFromNetwork(Direction.DOWN, 32, 1);
        in.acceptEnergyFromNetwork(Direction.DOWN, 32, 1);
        use(pos);
        // The menu reports the level's dimension id and lists the player as a player entry.
        ShipScannerMenu menu = (ShipScannerMenu) alice.f_36096_;
        assertEquals("deepspace:deep_space", menu.getDimension());
        assertTrue(menu.getEntries().stream().anyMatch(e -> e.type() == ShipScannerMenu.TYPE_PLAYER && e.name().equals("Alice")));
    }

    /** A GTCEu cover item: its CoverPlaceBehavior names the cover it places. */
    static class CoverItem extends Item implements com.gregtechceu.gtceu.api.item.IComponentItem {
        /**
         * The cover definition handed to the place behaviour.
         */
        final com.gregtechceu.gtceu.api.cover.CoverDefinition cover;

        CoverItem(com.gregtechceu.gtceu.api.cover.CoverDefinition cover) {
            super(new Item.Properties());
            this.cover = cover;
        }

        @Override
        public List<com.gregtechceu.gtceu.api.item.component.IItemComponent> getComponents() {
            return List.of(new com.gregtechceu.gtceu.common.item.behavior.CoverPlaceBehavior(cover));
        }
    }

    @Test
    void shipScannerTakesCoversOnTheLookedAtFaceAndACrowbarRemovesThem() {
        BlockPos pos = place(DSBlocks.SHIP_SCANNER.get(), alice.m_20183_().m_7918_(5, 0, 0));
        ShipScannerBlockEntity scanner = (ShipScannerBlockEntity) level.m_7702_(pos);
        ResourceLocation id = new ResourceLocation("deepspace_test", "plate");
        // The cover id is looked up first and registered only when absent, because the GTCEu cover
        // registry is a static field that lasts across tests.
        var def = com.gregtechceu.gtceu.api.registry.GTRegistries.COVERS.get(id);
        if (def == null) {
            def = new com.gregtechceu.gtceu.api.cover.CoverDefinition(id, com.gregtechceu.gtceu.api.cover.CoverBehavior::new, () -> null);
            com.gregtechceu.gtceu.api.registry.GTRegistries.COVERS.register(id, def);
        }
        // Survival mode makes placing a cover use up one of the two held items.
        alice.f_8941_.m_143473_(net.minecraft.world.level.GameType.SURVIVAL);
        alice.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(new CoverItem(def), 2));
        // standing on top and looking down: the cover goes on the UP face
        use(pos);
        assertTrue(scanner.getCoverHolder().hasCover(Direction.UP));
        assertEquals(1, alice.m_21205_().m_41613_());
        // the cover is saved with the block entity and read back
        var reloaded = new ShipScannerBlockEntity(pos, level.m_8055_(pos));
        reloaded.m_142466_(scanner.m_187482_());
        assertTrue(reloaded.getCoverHolder().hasCover(Direction.UP));

        // Using a crowbar on the same face takes the cover off.
        alice.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(item("gtceu:crowbar")));
        use(pos);
        assertFalse(scanner.getCoverHolder().hasCover(Direction.UP));
    }

    @Test
    void shipScannerBreaksOnlyWithAWrench() {
        BlockPos pos = place(DSBlocks.SHIP_SCANNER.get(), alice.m_20183_().m_7918_(2, 0, 0));
        alice.f_8941_.m_143473_(net.minecraft.world.level.GameType.SURVIVAL);
        // In survival mode with an empty hand the break fails, the block entity stays, and the
        // player is told a wrench is needed.
        assertFalse(alice.f_8941_.m_9280_(pos));
        assertTrue(level.m_7702_(pos) instanceof ShipScannerBlockEntity);
        assertTrue(host.lines().stream().anyMatch(l -> l.contains("requires a §eWrench")));
        alice.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(item("gtceu:wrench")));
        // With a wrench in hand, the break progress per tick is 1/60, and the break then succeeds,
        // leaving the position empty.
        assertEquals(1.0F / 60, DSBlocks.SHIP_SCANNER.get().m_5880_(level.m_8055_(pos), alice, level, pos));
        assertTrue(alice.f_8941_.m_9280_(pos));
        assertTrue(level.m_8055_(pos).m_60795_());
    }

    @Test
    void warpButtonRunsWdPlanAsThePlayer() {
        List<String> commands = new ArrayList<>();
        // Records only command strings whose source entity is the player, so other commands run on
        // the server are ignored.
        Consumer<CommandEvent> spy = e -> {
            if (e.getParseResults().getContext().getSource().m_81373_() == alice) commands.add(e.getParseResults().getReader().getString());
        };
        MinecraftForge.EVENT_BUS.addListener(spy);
        try {
            SimpleChannel.runAsClientOf(alice, () -> DSNetwork.CHANNEL.sendToServer(new WarpRequestPacket("deepspace:deep_space", 1, 2, -3)));
            // Nothing runs while the packet is only queued. On the next tick the server runs wd
            // plan with the dimension and coordinates in packet order.
            assertTrue(commands.isEmpty());
            host.tick(1);
            assertEquals(List.of("wd plan deepspace:deep_space 1 2 -3"), commands);
        } finally {
            MinecraftForge.EVENT_BUS.unregister(spy);
        }
    }

    @Test
    void scannerPeripheralAnswersInJson() throws LuaException {
        BlockPos pos = place(DSBlocks.SHIP_SCANNER.get(), alice.m_20183_().m_7918_(4, 0, 0));
        ShipScannerBlockEntity scanner = (ShipScannerBlockEntity) level.m_7702_(pos);
        IPeripheral p = ForgeComputerCraftAPI.getPeripheral(level, pos, Direction.UP);
        assertEquals("ship_scanner", p.getType());
        // Every answer is a JSON string, and before any energy is added the scanner answers with
        // the unpowered error.
        assertEquals("{\"ERROR\":\"UNPOWERED\"}", call(p, "getStructuresInRadius", 100));
        // Adding 6400 EU directly through the capability powers the scanner.
        scanner.getCapability(GTCapability.CAPABILITY_ENERGY_CONTAINER, null).orElse(null).addEnergy(6400);
        assertEquals("{\"ERROR\":\"INVALID_RADIUS\"}", call(p, "getPlanetsInRadius", 5001));
        // Radii of 5001 and 0 are both refused, while 50, 100 and 5000 are accepted in this test.
        assertEquals("{\"ERROR\":\"INVALID_RADIUS\"}", call(p, "findNearestStructure", 0));
        // planets answer in Deep Space: each is within the radius, nearest first
        JsonObject planets = JsonParser.parseString(call(p, "getPlanetsInRadius", 5000)).getAsJsonObject();
        assertTrue(planets.get("count").getAsInt() > 0);
        // last starts at -1 so any first distance passes; each later distance must be no smaller
        // than the one before it and at most 5000.
        int last = -1;
        for (var e : planets.getAsJsonArray("planets")) {
            int d = e.getAsJsonObject().get("distance").getAsInt();
            assertTrue(d >= last && d <= 5000);
            last = d;
        }
        JsonObject nearest = JsonParser.parseString(call(p, "findNearestPlanet", 5000)).getAsJsonObject();
        // The nearest planet shares its x with the first entry of the sorted list.
        assertEquals(planets.getAsJsonArray("planets").get(0).getAsJsonObject().get("x"), nearest.get("x"));
        // With no structures within 50 blocks the answers are an empty list with count 0, and
        // found set to false.
        assertEquals("{\"count\":0,\"structures\":[]}", call(p, "getStructuresInRadius", 50));
        assertEquals("{\"found\":false}", call(p, "findNearestStructure", 50));

        // elsewhere planets are refused
        ServerLevel overworld = host.server.m_129783_();
        overworld.m_46597_(new BlockPos(0, 80, 0), DSBlocks.SHIP_SCANNER.get().m_49966_());
        ShipScannerBlockEntity other = (ShipScannerBlockEntity) overworld.m_7702_(new BlockPos(0, 80, 0));
        other.getCapability(GTCapability.CAPABILITY_ENERGY_CONTAINER, null).orElse(null).addEnergy(6400);
        // A scanner in the overworld, powered the same way, answers planet queries with
        // WRONG_DIMENSION.
        assertEquals("{\"ERROR\":\"WRONG_DIMENSION\"}", call(ForgeComputerCraftAPI.getPeripheral(overworld, new BlockPos(0, 80, 0), Direction.UP), "getPlanetsInRadius", 100));
    }

    private static String call(IPeripheral p, String name, Object... args) throws LuaException {
        // Calls the Lua function and casts its first result to a string; a result that is not a
        // string throws ClassCastException.
        return (String) ForgeComputerCraftAPI.callLuaFunction(p, null, name, args).getResult()[0];
    }

    @Test
    void plainBlocksAreRegisteredWithTheirProperties() {
        assertNotNull(DSBlocks.EXOTIC_ICE.get());
        assertTrue(DSBlocks.ALIEN_STONE.get() instanceof AlienStoneBlock);
        BlockPos ice = place(DSBlocks.EXOTIC_ICE.get(), new BlockPos(1020, 100, 1000));
        // Two properties of the placed ice state are queried, with 0.8 and false expected; the tar
        // shell and fossil must be registered under the deepspace namespace.
        assertEquals(0.8F, DSBlocks.EXOTIC_ICE.get().m_7749_(level.m_8055_(ice), level, ice));
        assertFalse(DSBlocks.EXOTIC_ICE.get().m_6724_(level.m_8055_(ice)));
        assertEquals(new ResourceLocation("deepspace", "tar_shell"), BuiltInRegistries.f_256975_.m_7981_(DSBlocks.TAR_SHELL.get()));
        assertEquals(new ResourceLocation("deepspace", "fossil"), BuiltInRegistries.f_256975_.m_7981_(DSBlocks.FOSSIL.get()));
    }
}
