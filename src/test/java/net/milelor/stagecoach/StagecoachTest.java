/*
 * Drives the stagecoach mod end to end on a test server. Each test joins players, places coaches
 * through the real item-use path, sends board packets as a game client would, and checks the chat
 * lines, block states, saved state and player levels that result. The helpers share the running
 * host and its level. They measure output by noting how long the host's line log is before an
 * action and copying what was added after it. The config is held globally, so tests change it only
 * through config(), and stop() restores the defaults after every test; several tests also close
 * the server and restart it from the same directory to see what outlives it.
 */
package net.milelor.stagecoach;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import host.TestServer;
import net.milelor.stagecoach.block.StagecoachBlock;
import net.milelor.stagecoach.block.StagecoachBlockEntity;
import net.milelor.stagecoach.block.StagecoachPartBlock;
import net.milelor.stagecoach.config.StagecoachConfig;
import net.milelor.stagecoach.footprint.Footprint;
import net.milelor.stagecoach.footprint.StagecoachShapes;
import net.milelor.stagecoach.forge.Wire;
import net.milelor.stagecoach.net.Packets;
import net.milelor.stagecoach.travel.CoachRecord;
import net.milelor.stagecoach.travel.Journey;
import net.milelor.stagecoach.travel.JourneyManager;
import net.milelor.stagecoach.travel.StagecoachService;
import net.milelor.stagecoach.travel.StagecoachState;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.game.ServerboundTeleportToEntityPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StagecoachTest {
    /** Controllers of the two coaches most tests use: 40 blocks apart, both facing north. */
    private static final BlockPos A = new BlockPos(0, 64, -5);
    private static final BlockPos B = new BlockPos(0, 64, -45);

    /**
     * Replaced by TestServer.restart in the tests that stop the server, so helpers always read
     * this field rather than keeping an earlier server.
     */
    private TestServer host;
    /**
     * The dimension that start() floors with stone; a restarting test must reassign it before
     * id(BlockPos) or place(player, pos) is used again.
     */
    private ServerLevel level;

    @BeforeEach
    void start() {
        host = TestServer.start();
        level = host.server.m_129783_();
        // Stone at y 63 over x -40..40 and z -60..40 gives every overworld coach here solid ground
        // at y 64; coaches in any other dimension need floor() first.
        host.run("fill -40 63 -60 40 63 40 minecraft:stone");
    }

    @AfterEach
    void stop() {
        // StagecoachConfig.set keeps one config for the whole process, so without this reset a
        // setting such as maxDistance from one test would still apply in the next.
        StagecoachConfig.set(StagecoachConfig.DEFAULTS);
        // Tests that restart reassign host, so this closes whichever server is current.
        if (host.server.m_130010_()) host.close();
    }

    /**
     * Lays stone at y 63 over the inclusive rectangle x0..x1 by z0..z1, one block at a time; the
     * nether tests use it for an 11 by 16 patch under the coach at (40, 64, -5).
     */
    private static void floor(ServerLevel level, int x0, int z0, int x1, int z1) {
        for (int x = x0; x <= x1; x++) {
            for (int z = z0; z <= z1; z++) level.m_7731_(new BlockPos(x, 63, z), Blocks.f_50069_.m_49966_(), 2);
        }
    }

    /**
     * Each call replaces the whole config, so keys set by an earlier call do not carry over and
     * config("{}") returns to the defaults; requiring an empty warning list makes a rejected value
     * fail the test instead of quietly falling back.
     */
    private static void config(String json) {
        List<String> warnings = new ArrayList<>();
        StagecoachConfig.set(StagecoachConfig.parse(json, warnings));
        assertEquals(List.of(), warnings);
    }

    private StagecoachState state() {
        return StagecoachState.get(host.server);
    }

    /**
     * Copies the lines logged since index from, so the result stays fixed while the host keeps
     * logging; a subList view of a list that later grows can no longer be used.
     */
    private List<String> since(int from) {
        return new ArrayList<>(host.lines().subList(from, host.lines().size()));
    }

    /** The player stands two blocks south of {@code pos}, looking north, and places an oak coach there. */
    private List<String> place(ServerPlayer player, ServerLevel in, BlockPos pos) {
        // Yaw 180 faces north, and z + 2.5 puts the player two blocks south of pos; a player in a
        // different level is first sent into the level named by in.
        if (player.m_284548_() != in) player.m_8999_(in, pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 2.5, 180, 0);
        else player.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 2.5, 180, 0);
        ItemStack stack = new ItemStack(StagecoachRegistry.ITEMS.get(StagecoachWood.OAK));
        // The stack goes into the main hand as well as into the use call, so a test can check
        // afterwards whether placement used it up.
        player.m_21008_(InteractionHand.MAIN_HAND, stack);
        int from = host.lines().size();
        // Clicking the top face of the block below pos runs the normal item-use path, so the coach
        // item itself decides placement, refusals and messages as it would for a real player.
        player.f_8941_.m_7179_(player, in, stack, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos.m_7495_(), false));
        return since(from);
    }

    private List<String> place(ServerPlayer player, BlockPos pos) {
        return place(player, level, pos);
    }

    private long id(ServerLevel in, BlockPos controller) {
        // Fails with an exception when the position holds no coach block entity, so a placement
        // that silently did nothing shows up here.
        return ((StagecoachBlockEntity) in.m_7702_(controller)).getCoachId();
    }

    private long id(BlockPos controller) {
        return id(level, controller);
    }

    /** The player walks up to the coach and right-clicks it with an empty hand. */
    private List<String> use(ServerPlayer player, BlockPos pos) {
        // Always stands at y 64 in the player's current level, 2.5 blocks south of pos, so pos
        // must be in that level and close to that height for the click to reach.
        player.m_7678_(pos.m_123341_() + 0.5, 64, pos.m_123343_() + 2.5, 180, 0);
        player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        int from = host.lines().size();
        // The SOUTH face of pos itself is clicked, so a part block can be used as well as the
        // controller, as the discovery test does.
        player.f_8941_.m_7179_(player, player.m_284548_(), ItemStack.f_41583_, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.m_82512_(pos), Direction.SOUTH, pos, false));
        return since(from);
    }

    /** The game client of the player sends a packet; the server handles it on its next tick. */
    private List<String> send(ServerPlayer player, ResourceLocation id, Consumer<FriendlyByteBuf> payload) {
        int from = host.lines().size();
        // Wire.fromClient only queues the packet; the one tick lets the server handle it before
        // the output is collected, so replies sent later are missed.
        Wire.fromClient(player, id, payload);
        host.tick(1);
        return since(from);
    }

    private List<String> travel(ServerPlayer player, long from, long to) {
        // Always stands the rider 2.5 blocks south of A's controller, so this helper only suits
        // journeys that leave from A; trips from B or from other coaches place the rider and send
        // Packets.TRAVEL directly.
        player.m_7678_(0.5, 64, -2.5, 180, 0);
        return send(player, Packets.TRAVEL, buf -> new Packets.Travel(from, to).write(buf));
    }

    /** Ann owns coaches A and B and stands by A with five levels. */
    private ServerPlayer twoCoaches() {
        ServerPlayer ann = host.join("Ann");
        // B is placed first, so it becomes Stagecoach 1 and A becomes Stagecoach 2; the expected
        // messages in later tests depend on this order.
        place(ann, B);
        place(ann, A);
        // Five levels cover the two-level fare of a 40-block ride and leave 3 after one departure,
        // the figures many assertions below use.
        ann.f_36078_ = 5;
        return ann;
    }

    // ---- placing, breaking and using coaches ----

    @Test
    void placingACoachRaisesItsPartsAndRegistersItForThePlacer() {
        ServerPlayer ann = host.join("Ann");
        List<String> out = place(ann, A);

        BlockState state = level.m_8055_(A);
        assertInstanceOf(StagecoachBlock.class, state.m_60734_(), out::toString);
        assertEquals(Direction.NORTH, state.m_61143_(StagecoachBlock.FACING));
        // Cell 0 is the controller, so the loop starts at 1 and checks that every other cell
        // stores its own index in PART and the wood of the item used.
        for (int i = 1; i < Footprint.CELL_COUNT; i++) {
            BlockState part = level.m_8055_(StagecoachShapes.cellPos(A, Direction.NORTH, i));
            assertInstanceOf(StagecoachPartBlock.class, part.m_60734_());
            assertEquals(i, part.m_61143_(StagecoachPartBlock.PART));
            assertEquals(StagecoachWood.OAK, part.m_61143_(StagecoachPartBlock.WOOD));
        }
        // The body runs forward, away from the placer: three rows north, three wide, two high.
        assertInstanceOf(StagecoachPartBlock.class, level.m_8055_(new BlockPos(-1, 65, -7)).m_60734_());
        // Coach ids are read from the block entity and looked up in the saved state; as the first
        // coach here it gets the running name Stagecoach 1.
        CoachRecord record = state().coach(id(A));
        assertNotNull(record);
        assertEquals("Stagecoach 1", record.name);
        assertTrue(record.isOwner(ann.m_20148_()));
        assertTrue(state().hasDiscovered(ann.m_20148_(), record.id));
        // An empty hand afterwards shows the single coach item was used up.
        assertTrue(ann.m_21205_().m_41619_());
    }

    @Test
    void theFootprintMustBeClearOfBlocksEntitiesAndTheBuildLimit() {
        ServerPlayer ann = host.join("Ann");
        // Stone at (1, 65, -6) sits in the upper layer of A's footprint, east column, one row
        // north of the controller.
        level.m_7731_(new BlockPos(1, 65, -6), Blocks.f_50069_.m_49966_(), 3);
        assertEquals(List.of("[to Ann] The stagecoach doesn't fit here: " + Blocks.f_50069_.m_49954_().getString() + " is in the way"),
                place(ann, A));
        // Neither the controller nor the cell at (0, 64, -6) is placed, so a refused placement
        // leaves no partial coach behind.
        assertTrue(level.m_8055_(A).m_60795_());
        assertTrue(level.m_8055_(new BlockPos(0, 64, -6)).m_60795_());
        // The item stays in hand when the placement is refused.
        assertFalse(ann.m_21205_().m_41619_());

        ServerPlayer bob = host.join("Bob");
        // Bob at x -0.5, z -25.5 stands in block (-1, -26), inside the three-wide, three-deep
        // footprint of a north-facing coach at (0, 64, -24).
        bob.m_7678_(-0.5, 64, -25.5, 0, 0);
        assertEquals(List.of("[to Ann] The stagecoach doesn't fit here: Bob is in the way"), place(ann, new BlockPos(0, 64, -24)));
        assertTrue(level.m_8055_(new BlockPos(0, 64, -24)).m_60795_());

        // The controller goes one below the height the level reports, so the second layer of the
        // two-high body would lie outside the build height.
        BlockPos top = new BlockPos(0, level.m_151558_() - 1, 20);
        level.m_7731_(top.m_7495_(), Blocks.f_50069_.m_49966_(), 3);
        assertEquals(List.of("[to Ann] The stagecoach would stand outside the build height"), place(ann, top));
        assertTrue(level.m_8055_(top).m_60795_());

        // A coach cannot overlap another one.
        place(ann, new BlockPos(20, 64, 0));
        // A coach at (20, 64, 0) covers x 19..21 and z -2..0, and one at (22, 64, 1) would cover x
        // 21..23 and z -1..1, so both would use x 21 at z -1 and 0.
        assertEquals(List.of("[to Ann] The stagecoach doesn't fit here: another stagecoach is in the way"), place(ann, new BlockPos(22, 64, 1)));
        // Only the coach at (20, 64, 0) counts: every refused placement above left no record.
        assertEquals(1, state().countOwnedBy(ann.m_20148_()));
    }

    @Test
    void placementIsRefusedInBlockedDimensionsAndBeyondThePerPlayerCap() {
        ServerPlayer ann = host.join("Ann");
        // Blocking the overworld refuses the placement in level, so level is the overworld.
        config("{\"blockedDimensions\": [\"minecraft:overworld\"]}");
        assertEquals(List.of("[to Ann] Stagecoaches can't be placed in this dimension"), place(ann, A));
        assertTrue(level.m_8055_(A).m_60795_());

        // This config also drops the blocked-dimension list, so A can be placed again and only the
        // cap of one applies.
        config("{\"maxCoachesPerPlayer\": 1}");
        place(ann, A);
        // The refusal quotes the configured cap.
        assertEquals(List.of("[to Ann] You already own the most stagecoaches allowed (1)"), place(ann, B));
        assertTrue(level.m_8055_(B).m_60795_());
        // Operators are not capped.
        host.run("op Ann");
        place(ann, B);
        assertEquals(2, state().countOwnedBy(ann.m_20148_()));
    }

    @Test
    void onlyTheOwnerBreaksACoachAndAnyPartTakesTheWholeCoachDown() {
        ServerPlayer ann = twoCoaches();
        ServerPlayer bob = host.join("Bob");
        // An upper cell at A's far corner, two rows north of the controller.
        BlockPos roof = new BlockPos(1, 65, -7);
        int from = host.lines().size();
        // The break fails for a non-owner, the refusal goes to Bob's chat, and the part block is
        // still there.
        assertFalse(bob.f_8941_.m_9280_(roof));
        assertEquals(List.of("[to Bob] This stagecoach is not yours"), since(from));
        assertInstanceOf(StagecoachPartBlock.class, level.m_8055_(roof).m_60734_());

        long a = id(A);
        // Breaking any one part clears all CELL_COUNT cells, removes the coach record, and drops
        // exactly one coach item of the wood it was built from.
        assertTrue(ann.f_8941_.m_9280_(roof));
        for (int i = 0; i < Footprint.CELL_COUNT; i++) {
            assertTrue(level.m_8055_(StagecoachShapes.cellPos(A, Direction.NORTH, i)).m_60795_());
        }
        assertNull(state().coach(a));
        List<ItemStack> drops = new ArrayList<>();
        for (Entity e : level.allEntities()) if (e instanceof ItemEntity item) drops.add(item.m_32055_());
        assertEquals(1, drops.size());
        assertEquals(StagecoachRegistry.ITEMS.get(StagecoachWood.OAK), drops.get(0).m_41720_());

        // An operator may take down anyone's coach while opsCanManageAnyCoach is on.
        host.run("op Bob");
        // With op, Bob breaks B's controller, and B's upper cell in its far row, (0, 65, -47), is
        // gone as well.
        assertTrue(bob.f_8941_.m_9280_(B));
        assertTrue(level.m_8055_(new BlockPos(0, 65, -47)).m_60795_());
    }

    @Test
    void usingAnotherPlayersCoachFirstDiscoversIt() {
        ServerPlayer ann = twoCoaches();
        ServerPlayer bob = host.join("Bob");
        // Clicking a part of A names the stop Stagecoach 2, since twoCoaches placed A second; a
        // use that discovers the stop prints only this line.
        assertEquals(List.of("[to Bob] Discovered the stagecoach stop Stagecoach 2"), use(bob, new BlockPos(1, 65, -6)));
        assertTrue(state().hasDiscovered(bob.m_20148_(), id(A)));
        // From then on the board opens (sent to Bob's client) instead.
        assertEquals(List.of(), use(bob, A));
        assertFalse(state().hasDiscovered(bob.m_20148_(), id(B)));

        config("{\"discoveryRequired\": false}");
        // With discoveryRequired off, using B marks it discovered without the chat line.
        assertEquals(List.of(), use(bob, B));
        assertTrue(state().hasDiscovered(bob.m_20148_(), id(B)));
        // The owner discovered A on placing it, so nothing is printed.
        assertEquals(List.of(), use(ann, A));
    }

    @Test
    void renamingIsForTheOwnerNearbyAndCleansTheName() {
        ServerPlayer ann = twoCoaches();
        long a = id(A);
        // The cleaning trims both ends, collapses runs of spaces and drops the format code, so "
        // Old   §6Mill  Road " becomes "Old Mill Road".
        List<String> out = send(ann, Packets.SET_NAME, buf -> new Packets.SetName(a, "  Old   \u00a76Mill  Road ", false).write(buf));
        assertEquals(List.of("[to Ann] Stagecoach renamed to Old Mill Road"), out);
        assertEquals("Old Mill Road", state().coach(a).name);

        ServerPlayer bob = host.join("Bob");
        // Bob stands where the owner would, so only the ownership check refuses him.
        bob.m_7678_(0.5, 64, -2.5, 0, 0);
        out = send(bob, Packets.SET_NAME, buf -> new Packets.SetName(a, "Bob's", false).write(buf));
        assertEquals(List.of("[to Bob] This stagecoach is not yours"), out);
        // 25 characters is one over the limit of 24.
        out = send(ann, Packets.SET_NAME, buf -> new Packets.SetName(a, "x".repeat(25), false).write(buf));
        assertEquals(List.of("[to Ann] That name can't be used (at most 24 characters)"), out);
        // After cleaning, " §a " is empty, and an empty name is refused with the same message.
        out = send(ann, Packets.SET_NAME, buf -> new Packets.SetName(a, " \u00a7a ", false).write(buf));
        assertEquals(List.of("[to Ann] That name can't be used (at most 24 characters)"), out);
        // Out of use range nothing happens at all.
        ann.m_7678_(0.5, 64, 20.5, 0, 0);
        assertEquals(List.of(), send(ann, Packets.SET_NAME, buf -> new Packets.SetName(a, "Far", false).write(buf)));
        assertEquals("Old Mill Road", state().coach(a).name);

        host.run("op Bob");
        // Being op passes the ownership check, as it did for breaking.
        send(bob, Packets.SET_NAME, buf -> new Packets.SetName(a, "Crossroads", false).write(buf));
        assertEquals("Crossroads", state().coach(a).name);
    }

    @Test
    void theBoardListsKnownCoachesNearestFirstWithTheirPriceAndStatus() {
        ServerPlayer ann = twoCoaches();
        // From A at (0, 64, -5), c at (20, 64, 20) is sqrt(20² + 25²) = sqrt(1025), about 32.02
        // blocks, reported as 32; B and the nether coach are both 40 blocks away by coordinates.
        BlockPos c = new BlockPos(20, 64, 20);
        place(ann, c);
        ServerLevel nether = host.server.m_129880_(Level.f_46429_);
        floor(nether, 35, -10, 45, 5);
        place(ann, nether, new BlockPos(40, 64, -5));
        // Ann goes back to the overworld beside A, whose record is the origin of the list.
        ann.m_8999_(level, 0.5, 64, -2.5, 180, 0);
        // A limit of 35 falls between 32 and 40, so c is the only stop in reach.
        config("{\"maxDistance\": 35}");

        Packets.DestinationList list = StagecoachService.buildList(ann, state().coach(id(A)));
        // Entries are sorted nearest first; B and the nether coach tie at 40.
        assertEquals(List.of(32, 40, 40), list.entries().stream().map(Packets.Entry::distance).toList());
        // c can be reached and has status 0; the two stops at 40 blocks, one too far and one in
        // another dimension, carry the nonzero codes 3 and 2.
        assertEquals(List.of((byte) 0, (byte) 3, (byte) 2), list.entries().stream().map(Packets.Entry::status).toList());
        // For 32 blocks the fare is 2 levels and 5 seconds, the same as the 40-block ride measures
        // below.
        assertEquals(2, list.entries().get(0).cost());
        assertEquals(5, list.entries().get(0).seconds());
        assertTrue(list.canRename());
        // The balance is Ann's 5 levels.
        assertEquals(5, list.balance());

        // Bob knows only what he has discovered, cannot pay and may not rename.
        ServerPlayer bob = host.join("Bob");
        use(bob, A);
        use(bob, c);
        list = StagecoachService.buildList(bob, state().coach(id(A)));
        // A is the origin and B is undiscovered, so c is Bob's only entry.
        assertEquals(1, list.entries().size());
        // Bob has no levels, so c carries status 1 rather than the 0 Ann saw.
        assertEquals((byte) 1, list.entries().get(0).status());
        assertFalse(list.canRename());
        // Creative riders travel free.
        host.run("gamemode creative Bob");
        list = StagecoachService.buildList(bob, state().coach(id(A)));
        // In creative mode the list is free, the fare is 0 and c becomes reachable, status 0.
        assertTrue(list.free());
        assertEquals(0, list.entries().get(0).cost());
        assertEquals((byte) 0, list.entries().get(0).status());
    }

    // ---- travel ----

    @Test
    void travelIsRefusedInOrderForDimensionDistanceCombatAndFare() {
        ServerPlayer ann = twoCoaches();
        long a = id(A), b = id(B);
        ServerLevel nether = host.server.m_129880_(Level.f_46429_);
        floor(nether, 35, -10, 45, 5);
        place(ann, nether, new BlockPos(40, 64, -5));
        long n = id(nether, new BlockPos(40, 64, -5));
        ann.m_8999_(level, 0.5, 64, -2.5, 180, 0);

        // With zero levels the fare check would also fail, so each refusal below showing a
        // different reason proves that dimension, distance and combat are checked before the fare.
        ann.f_36078_ = 0;
        assertEquals(List.of("[to Ann] That stop is in another dimension"), travel(ann, a, n));
        config("{\"maxDistance\": 30}");
        assertEquals(List.of("[to Ann] That stop is too far away (at most 30 blocks)"), travel(ann, a, b));
        config("{}");
        ServerPlayer bob = host.join("Bob");
        // One point of damage with Bob as the source starts the combat lock, 10 seconds by
        // default.
        ann.m_6469_(level.m_269111_().m_269333_(bob), 1);
        assertEquals(List.of("[to Ann] You were just in combat; you can travel in 10 seconds"), travel(ann, a, b));
        config("{\"combatLockSeconds\": 0}");
        // With the lock off, the fare check is reached: the trip costs 2 levels and Ann has 0.
        assertEquals(List.of("[to Ann] You need 2 levels for the fare"), travel(ann, a, b));
        config("{\"combatLockSeconds\": 0, \"itemCostEnabled\": true}");
        ann.f_36078_ = 5;
        // The item name is read from the registry so the expected line matches whatever name the
        // game gives an emerald.
        String emerald = BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation("emerald")).m_7968_().m_41786_().getString();
        // With item fares on, the fare is 2 emeralds, even though Ann now has the levels.
        assertEquals(List.of("[to Ann] You need 2 " + emerald + " for the fare"), travel(ann, a, b));

        // Requests that could not come from the board are dropped without a word.
        config("{\"combatLockSeconds\": 0}");
        // A trip to the origin itself, to the unknown id 99, or by Bob, who has discovered neither
        // stop, ends without any chat line.
        assertEquals(List.of(), travel(ann, a, a));
        assertEquals(List.of(), travel(ann, a, 99));
        assertEquals(List.of(), travel(bob, a, b));
        // At z 30.5 Ann is 35.5 blocks from A, beyond the use range, so the request is dropped as
        // well.
        ann.m_7678_(0.5, 64, 30.5, 0, 0);
        assertEquals(List.of(), send(ann, Packets.TRAVEL, buf -> new Packets.Travel(a, b).write(buf)));
        assertFalse(JourneyManager.isTravelling(ann.m_20148_()));
        // None of the dropped requests started a journey or took a level.
        assertEquals(5, ann.f_36078_);
    }

    @Test
    void aRideChargesTheFareHoldsTheRiderAndPutsThemDownAtTheDestination() {
        ServerPlayer ann = twoCoaches();
        long a = id(A), b = id(B);
        travel(ann, a, b);

        assertTrue(JourneyManager.isTravelling(ann.m_20148_()));
        // The two-level fare is taken at departure: 5 becomes 3.
        assertEquals(3, ann.f_36078_);
        // The rider is a spectator while on the road.
        assertEquals(GameType.SPECTATOR, ann.f_8941_.m_9290_());
        Journey journey = state().journey(ann.m_20148_());
        // 100 ticks is 5 seconds at 20 ticks a second, matching the 5 seconds the board showed.
        assertEquals(100, journey.durationTicks);
        // The hold point is 3.5 blocks north of A's controller and one block up, at y 65.
        assertEquals(new Vec3(0.5, 65, -8.5), ann.m_20182_());
        // Moved off the hold point, the rider is pulled back on the next tick.
        ann.m_6021_(10, 70, 10);
        host.tick(1);
        assertEquals(new Vec3(0.5, 65, -8.5), ann.m_20182_());

        int from = host.lines().size();
        // Exactly the journey's 100 ticks bring the arrival message.
        host.tick(100);
        assertEquals(List.of("[to Ann] Arrived at Stagecoach 1"), since(from));
        // The rider is set down at the same offset from B: -45 - 3.5 = -48.5, on the ground at y
        // 64.
        assertEquals(new Vec3(0.5, 64, -48.5), ann.m_20182_());
        assertEquals(GameType.SURVIVAL, ann.f_8941_.m_9290_());
        assertFalse(JourneyManager.isTravelling(ann.m_20148_()));
        assertNull(state().journey(ann.m_20148_()));
        // Arrival charges nothing more; the levels stay at 3.
        assertEquals(3, ann.f_36078_);

        // The travel cooldown starts on arrival.
        config("{\"travelCooldownSeconds\": 30}");
        // Standing 2.5 blocks south of B at z -42.5 makes this trip leave from B, since the travel
        // helper only suits A.
        ann.m_7678_(0.5, 64, -42.5, 180, 0);
        from = host.lines().size();
        Wire.fromClient(ann, Packets.TRAVEL, buf -> new Packets.Travel(b, a).write(buf));
        host.tick(1);
        // The full 30 seconds remain, so the cooldown was counted from arrival, not from
        // departure.
        assertEquals(List.of("[to Ann] You can travel again in 30 seconds"), since(from));
    }

    @Test
    void instantTravelAndItemFaresAreChargedUpFront() {
        ServerPlayer ann = twoCoaches();
        config("{\"instantTravel\": true, \"itemCostEnabled\": true}");
        Item emerald = BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation("emerald"));
        ann.m_150109_().m_36054_(new ItemStack(emerald, 3));
        // With instantTravel the arrival line comes on the same tick the request is handled.
        assertEquals(List.of("[to Ann] Arrived at Stagecoach 1"), travel(ann, id(A), id(B)));
        assertEquals(new Vec3(0.5, 64, -48.5), ann.m_20182_());
        // 3 emeralds less a 2-emerald fare leaves 1, and with item fares on, the levels are not
        // touched.
        assertEquals(1, ann.m_150109_().m_18947_(emerald));
        assertEquals(5, ann.f_36078_);
        assertEquals(GameType.SURVIVAL, ann.f_8941_.m_9290_());
    }

    @Test
    void aJourneyEndsEarlyOnAModeChangeALostDestinationOrACancel() {
        ServerPlayer ann = twoCoaches();
        long a = id(A), b = id(B);

        travel(ann, a, b);
        // The game mode changes mid-ride; the next tick notices it.
        host.run("gamemode creative Ann");
        int from = host.lines().size();
        host.tick(1);
        assertEquals(List.of("[to Ann] Your game mode changed, so the journey to Stagecoach 1 ended; your fare was refunded"), since(from));
        assertEquals(GameType.CREATIVE, ann.f_8941_.m_9290_());
        assertEquals(5, ann.f_36078_);
        // The rider keeps the new mode, gets all 5 levels back, and is put down at the ground spot
        // 3.5 blocks north of A, the origin.
        assertEquals(new Vec3(0.5, 64, -8.5), ann.m_20182_());

        host.run("gamemode survival Ann");
        travel(ann, a, b);
        // Removing B's record mid-ride ends the journey on the next tick with a full refund.
        state().remove(b);
        from = host.lines().size();
        host.tick(1);
        assertEquals(List.of("[to Ann] The stagecoach at Stagecoach 1 is gone; your fare was refunded"), since(from));
        assertEquals(GameType.SURVIVAL, ann.f_8941_.m_9290_());
        assertEquals(5, ann.f_36078_);

        ServerPlayer bob = host.join("Bob");
        place(bob, new BlockPos(20, 64, 0));
        long c = id(new BlockPos(20, 64, 0));
        bob.f_36078_ = 10;
        // Bob stands 2.5 blocks south of his coach c at (20, 64, 0), so the trip leaves from c.
        bob.m_7678_(20.5, 64, 2.5, 180, 0);
        // Writing the discovery straight into the state lets c to A pass the discovery check
        // without Bob walking to A.
        state().discover(bob.m_20148_(), a);
        // baseCost 4 with maxCost 4 makes the fare exactly 4 levels, so Bob goes from 10 to 6.
        config("{\"cancelRefundPercent\": 50, \"maxCost\": 4, \"baseCost\": 4}");
        Wire.fromClient(bob, Packets.TRAVEL, buf -> new Packets.Travel(c, a).write(buf));
        host.tick(1);
        assertEquals(6, bob.f_36078_);
        List<String> out = send(bob, Packets.CANCEL, buf -> { });
        // A 50% refund of the 4-level fare gives 2 back: 6 becomes 8; the message names A as
        // Stagecoach 2.
        assertEquals(List.of("[to Bob] Journey to Stagecoach 2 cancelled; 50% of your fare was refunded"), out);
        assertEquals(8, bob.f_36078_);
        assertFalse(JourneyManager.isTravelling(bob.m_20148_()));
        assertNull(state().journey(bob.m_20148_()));
    }

    @Test
    void interruptedJourneysAreSettledWithAFullRefund() {
        ServerPlayer ann = twoCoaches();
        long a = id(A), b = id(B);

        // Died on the road: the fare comes back where the player respawns.
        travel(ann, a, b);
        int from = host.lines().size();
        host.run("kill Ann");
        host.run("respawn Ann");
        // Respawning replaces the player object, so Ann is fetched again by name and the refund is
        // checked on the new one.
        ann = host.server.m_6846_().m_11255_("Ann");
        assertTrue(since(from).contains("[to Ann] You died on the way to Stagecoach 1; your fare was refunded"), since(from)::toString);
        assertEquals(5, ann.f_36078_, "the levels at departure, on the new player");
        assertEquals(GameType.SURVIVAL, ann.f_8941_.m_9290_());

        // Left mid-journey: back at the origin, refunded, nothing left to settle.
        travel(ann, a, b);
        host.run("leave Ann");
        // Leaving settles the journey at once; no saved copy remains.
        assertNull(state().journey(ann.m_20148_()));
        ann = host.join("Ann");
        assertEquals(5, ann.f_36078_);
        // Rejoining puts Ann at A's ground spot with all 5 levels.
        assertEquals(new Vec3(0.5, 64, -8.5), ann.m_20182_());

        // A crash loses the journey in memory only; the next join settles it from the saved copy.
        travel(ann, a, b);
        // The op-only crash hook drops the journey from memory while the saved copy stays.
        host.run("stagecoach crash Ann");
        assertFalse(JourneyManager.isTravelling(ann.m_20148_()));
        assertNotNull(state().journey(ann.m_20148_()));
        // 200 ticks is twice the ride time, yet nothing arrives because no live journey remains.
        host.tick(200);
        host.run("leave Ann");
        from = host.lines().size();
        ann = host.join("Ann");
        assertTrue(since(from).contains("[to Ann] Your journey to Stagecoach 1 was interrupted; your fare was refunded"), since(from)::toString);
        assertEquals(5, ann.f_36078_);
        assertEquals(GameType.SURVIVAL, ann.f_8941_.m_9290_());
        assertNull(state().journey(ann.m_20148_()));

        // A journey that was already arriving is completed at the destination.
        travel(ann, a, b);
        // Marking the saved journey ARRIVING before the crash makes the next join finish it at B
        // and keep the fare, so the levels stay at 3.
        state().journey(ann.m_20148_()).phase = Journey.Phase.ARRIVING;
        host.run("stagecoach crash Ann");
        host.run("leave Ann");
        ann = host.join("Ann");
        assertEquals(new Vec3(0.5, 64, -48.5), ann.m_20182_());
        assertEquals(3, ann.f_36078_);

        // A stopping server ends every journey; the rider is refunded and saved at the origin.
        ann.m_7678_(0.5, 64, -42.5, 180, 0);
        Wire.fromClient(ann, Packets.TRAVEL, buf -> new Packets.Travel(b, a).write(buf));
        host.tick(1);
        assertEquals(1, ann.f_36078_);
        Path dir = host.dir;
        host.close();
        host = TestServer.restart(dir);
        ann = host.join("Ann");
        // After the restart Ann has 1 + 2 = 3 levels: the fare came back and she was saved at the
        // origin.
        assertEquals(3, ann.f_36078_);
        assertNull(state().journey(ann.m_20148_()));
        assertEquals(GameType.SURVIVAL, ann.f_8941_.m_9290_());
    }

    @Test
    void onTheRoadTheRiderKeepsTheirOwnViewAndTheirSaveCarriesTheJourney() throws Exception {
        ServerPlayer ann = twoCoaches();
        ServerPlayer bob = host.join("Bob");
        bob.m_7678_(30.5, 64, 30.5, 0, 0);
        travel(ann, id(A), id(B));
        // The player's save file is named by the UUID string under world/playerdata.
        File file = host.dir.resolve("world/playerdata/" + ann.m_20149_() + ".dat").toFile();
        // The save already holds the journey under MIRROR_KEY, with A's id as the origin, while
        // the ride is still under way.
        assertEquals(id(A), NbtIo.m_128937_(file).m_128469_(JourneyManager.MIRROR_KEY).m_128454_("originId"));

        // A request to teleport to Bob is ignored on the road; Ann stays at the hold point.
        ann.f_8906_.handleTeleportToEntityPacket(new ServerboundTeleportToEntityPacket(bob.m_20148_()));
        assertEquals(new Vec3(0.5, 65, -8.5), ann.m_20182_());
        ann.m_9213_(bob);
        // A request to watch through Bob is refused too; Ann's camera stays on herself.
        assertSame(ann, ann.m_8954_());

        host.tick(110);
        // 110 ticks passes the 100-tick arrival, and the save no longer carries the key.
        assertFalse(NbtIo.m_128937_(file).m_128441_(JourneyManager.MIRROR_KEY));
        // Off the road a spectator may look through others and visit them again.
        host.run("gamemode spectator Ann");
        ann.m_9213_(bob);
        // Now an ordinary spectator, Ann can view through Bob and teleport to his spot at (30.5,
        // 64, 30.5).
        assertSame(bob, ann.m_8954_());
        ann.f_8906_.handleTeleportToEntityPacket(new ServerboundTeleportToEntityPacket(bob.m_20148_()));
        assertEquals(new Vec3(30.5, 64, 30.5), ann.m_20182_());
    }

    @Test
    void theJourneyReadBackFromThePlayersSaveHandsTheItemFareBackAtJoin() {
        ServerPlayer ann = twoCoaches();
        config("{\"itemCostEnabled\": true}");
        Item emerald = BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation("emerald"));
        ann.m_150109_().m_36054_(new ItemStack(emerald, 3));
        travel(ann, id(A), id(B));
        // 3 emeralds less the 2-emerald fare leaves 1 at departure.
        assertEquals(1, ann.m_150109_().m_18947_(emerald));

        host.run("stagecoach crash Ann");
        host.run("leave Ann");
        ann = host.join("Ann");

        // Joining after the crash hands the 2 emeralds back from the saved journey, leaving 3
        // again.
        assertEquals(3, ann.m_150109_().m_18947_(emerald));
        assertNull(state().journey(ann.m_20148_()));
    }

    @Test
    void combatLocksTravelForItsSecondsFromTheLastHit() {
        ServerPlayer ann = twoCoaches();
        ServerPlayer bob = host.join("Bob");
        ann.m_6469_(level.m_269111_().m_269333_(bob), 1);
        // Bob's hit gives the default 10-second lock.
        assertEquals(10, JourneyManager.combatLockSecondsLeft(ann));
        host.tick(150);
        // 150 ticks is 7.5 seconds, and the 2.5 seconds left are reported as 3, so the count
        // rounds up.
        assertEquals(3, JourneyManager.combatLockSecondsLeft(ann));
        host.tick(50);
        // 200 ticks completes the 10 seconds, and the lock reads 0.
        assertEquals(0, JourneyManager.combatLockSecondsLeft(ann));
        // Self-inflicted and sourceless damage never lock.
        ann.m_6469_(level.m_269111_().m_269333_(ann), 1);
        ann.m_6469_(level.m_269111_().m_269264_(), 1);
        assertEquals(0, JourneyManager.combatLockSecondsLeft(ann));
    }

    // ---- config, saved data and commands ----

    @Test
    void theConfigFileGetsMissingKeysFilledInButABadOneIsLeftAlone(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("stagecoach.json");
        List<String> warnings = new ArrayList<>();
        // A missing file loads the defaults and is written out with every key,
        // travelCooldownSeconds 0 among them.
        assertEquals(StagecoachConfig.DEFAULTS, StagecoachConfig.load(file, warnings));
        assertTrue(Files.readString(file).contains("\"travelCooldownSeconds\": 0"));

        // The padded dimension name is trimmed, the number 3 is skipped with one warning, and
        // useRange 5 is kept.
        Files.writeString(file, "{\"useRange\": 5, \"blockedDimensions\": [\" minecraft:the_end \", 3]}");
        StagecoachConfig config = StagecoachConfig.load(file, warnings);
        assertEquals(5, config.useRange);
        assertEquals(List.of("minecraft:the_end"), config.blockedDimensions);
        assertEquals(List.of("blockedDimensions has an entry that isn't text - skipped"), warnings);
        warnings.clear();

        // baseCost -3 falls back to 1 and minTravelSeconds 700, above the 600 maximum, falls back
        // to 5, one warning each; blocksPerSecond 2.5 is kept.
        String bad = "{\"baseCost\": -3, \"minTravelSeconds\": 700, \"blocksPerSecond\": 2.5}";
        Files.writeString(file, bad);
        config = StagecoachConfig.load(file, warnings);
        assertEquals(1, config.baseCost);
        assertEquals(5, config.minTravelSeconds);
        assertEquals(600, config.maxTravelSeconds);
        assertEquals(2.5, config.blocksPerSecond);
        assertEquals(2, warnings.size());
        // A file with a bad value is left exactly as written rather than being filled in.
        assertEquals(bad, Files.readString(file));

        // A top-level JSON array is not an object, so the defaults are used.
        Files.writeString(file, "[1, 2]");
        assertEquals(StagecoachConfig.DEFAULTS, StagecoachConfig.load(file, warnings));
    }

    @Test
    void coachesNamesAndDiscoveriesOutliveARestart() {
        ServerPlayer ann = twoCoaches();
        long a = id(A);
        send(ann, Packets.SET_NAME, buf -> new Packets.SetName(a, "Old Mill", false).write(buf));
        ServerPlayer bob = host.join("Bob");
        use(bob, A);
        Path dir = host.dir;
        host.close();

        host = TestServer.restart(dir);
        // The restarted server has its own levels, so level must be fetched again before id(A).
        level = host.server.m_129783_();
        // The coach keeps its id, and the old player object's UUID still matches the saved owner.
        assertEquals(a, id(A));
        CoachRecord record = state().coach(a);
        assertEquals("Old Mill", record.name);
        assertTrue(record.isOwner(ann.m_20148_()));
        // Bob's discovery of A is saved, and B stays undiscovered.
        assertTrue(state().hasDiscovered(bob.m_20148_(), a));
        assertFalse(state().hasDiscovered(bob.m_20148_(), id(B)));
        // A coach placed after the restart gets a new id.
        ann = host.join("Ann");
        place(ann, new BlockPos(20, 64, 0));
        // Ids 1 and 2 were used before the restart and the counter is saved, so the new coach gets
        // 3 rather than a reused id.
        assertEquals(3, id(new BlockPos(20, 64, 0)));
    }

    @Test
    void theCommandsReportAndEndJourneys() {
        host.join("Ann");
        // With no journey, both the report and the cancel subcommand only say so.
        assertEquals(List.of("[to Ann] Ann is not on a journey"), host.chat("Ann", "/stagecoach journey"));
        assertEquals(List.of("[to Ann] Ann is not on a journey"), host.chat("Ann", "/stagecoach cancel"));
        // Without op level 2 the crash hook and other players' journeys are not there to call.
        assertEquals(List.of("[to Ann] Incorrect argument for command at position 11: ...tagecoach <--[HERE]"),
                host.chat("Ann", "/stagecoach crash Ann"));
        assertTrue(host.chat("Ann", "/stagecoach journey Ann").get(0).startsWith("[to Ann] Incorrect argument"));
        // The console runs with op permission, so the crash hook is found there.
        assertEquals(List.of("Simulated a crash of the journey of Ann"), host.run("stagecoach crash Ann"));
    }

    @Test
    void theCommandsShowAndCancelAJourney() {
        ServerPlayer ann = twoCoaches();
        travel(ann, id(A), id(B));
        // 0:05 is the full 100-tick ride, shown before any tick passes; Stagecoach 2 is A and
        // Stagecoach 1 is B.
        assertEquals(List.of("[to Ann] Ann is travelling from Stagecoach 2 to Stagecoach 1, 0:05 left"), host.chat("Ann", "/stagecoach journey"));
        assertEquals(List.of("Ann is travelling from Stagecoach 2 to Stagecoach 1, 0:05 left"), host.run("stagecoach journey Ann"));
        // Cancelling by console command gives the whole fare back, so Ann has 5 levels again,
        // unlike the 50% a rider's own cancel got above.
        List<String> out = host.run("stagecoach cancel Ann");
        assertTrue(out.contains("[to Ann] Journey to Stagecoach 1 cancelled; your fare was refunded"), out::toString);
        assertEquals(5, ann.f_36078_);
        assertFalse(JourneyManager.isTravelling(ann.m_20148_()));
    }
}
