/*
 * Drives the Deep Space admin commands and the abnormality scanner end to end, checking each
 * command's chat replies and the world state it leaves behind. Each test gets its own TestServer
 * from start, and stop closes it after removing any template that installTemplate recorded, so the
 * template field is the only state a test body hands to teardown. Players come from arrived, which
 * joins them and moves them to the Deep Space level before one tick; op also grants operator
 * rights. Expected structures are read from the global StructureRadiusMapImpl.INSTANCE while the
 * test runs, so replies are compared with the map rather than with fixed coordinates.
 */
package com.torlerel.commands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.DataInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

import com.sk89q.worldedit.forge.ForgeAdapter;
import com.sk89q.worldedit.forge.ForgeWorldEdit;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.regions.Region;
import com.torlerel.entity.SpaceWhaleEntity;
import com.torlerel.init.DSDimensions;
import com.torlerel.scheduler.ScheduleContextManager;
import com.torlerel.TestTemplates;
import com.torlerel.structures.RegisteredStructure;
import com.torlerel.structures.StructureRadiusMapImpl;
import host.TestServer;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** P011-J1 … J6: /ds structure, /exportship, /importship, /expandwand, /schedule_ctx, /spacewhale; P011-J12: the abnormality scanner. */
class DeepSpaceCommandsTest {
    /**
     * Recreated for every test; the whale test replaces it with a restarted server, so stop closes
     * whichever instance is current at the end.
     */
    private TestServer host;
    /**
     * Stays null unless installTemplate runs, and stop passes it to TestTemplates.remove in either
     * case.
     */
    private Path template;

    @BeforeEach
    void start() {
        host = TestServer.start();
    }

    @AfterEach
    void stop() {
        // The installed template is removed before the server is closed, with the server passed
        // along to the removal.
        TestTemplates.remove(host, template);
        host.close();
    }

    private ServerLevel deepSpace() {
        // Looked up on every call instead of cached, so it also returns the level of a server that
        // replaced host after TestServer.restart.
        return host.server.m_129880_(DSDimensions.DEEP_SPACE);
    }

    /** An op player, arrived at their crash site in Deep Space. */
    private ServerPlayer op(String name) {
        ServerPlayer p = arrived(name);
        // Granted from the console after arrival; Bob in the first test shows that a player
        // without it gets no structure answer.
        host.run("op " + name);
        return p;
    }

    private ServerPlayer arrived(String name) {
        ServerPlayer p = host.join(name);
        // The coordinates are the centre of block column 0,0 at height 100, and the tick that
        // follows lets the arrival take effect before the caller acts.
        p.m_8999_(deepSpace(), 0.5, 100, 0.5, 0, 0);
        host.tick(1);
        return p;
    }

    private void installTemplate(String name) {
        // Records the path so stop can remove it; a second call in the same test would leave only
        // the later path recorded.
        template = TestTemplates.install(host, name);
    }

    /** The player selects the box from a to b as WorldEdit's users do: standing at each corner, //pos1 and //pos2. */
    private void select(ServerPlayer p, BlockPos a, BlockPos b) {
        // The sender name is read from the player, so one string serves as both the /tp target and
        // the host.chat sender.
        String name = p.m_7755_().getString();
        // The player is teleported to each corner first because //pos1 and //pos2 take the
        // player's current block, and integer coordinates put them on exactly that block.
        host.chat(name, "/tp " + name + " " + a.m_123341_() + " " + a.m_123342_() + " " + a.m_123343_());
        host.chat(name, "//pos1");
        host.chat(name, "/tp " + name + " " + b.m_123341_() + " " + b.m_123342_() + " " + b.m_123343_());
        host.chat(name, "//pos2");
    }

    @Test
    void dsStructureNearAndListReportTheStructureMap() {
        ServerPlayer alice = op("Alice");
        List<String> none = host.chat("Alice", "/ds structure near 100");
        // No template has been installed yet, so a 100 block search must come back empty.
        assertTrue(none.contains("[to Alice] [DS] No structure found within 100 blocks."), none.toString());

        installTemplate("outpost.nbt");
        // The expected nearest structure is taken from the map with a 10000 block search, so the
        // test does not depend on where the template was placed.
        Optional<RegisteredStructure> nearest = StructureRadiusMapImpl.INSTANCE.findNearestStructure(deepSpace(), alice.m_20183_(), 10000);
        assertTrue(nearest.isPresent());
        RegisteredStructure s = nearest.get();
        List<String> out = host.chat("Alice", "/ds structure near");
        // Only the coordinate prefix and the template-name suffix are matched; the distance
        // between them is left unchecked.
        assertTrue(out.stream().anyMatch(l -> l.startsWith("[to Alice] [DS] Closest structure: (" + s.location.x + ", " + s.location.y
                + ", " + s.location.z + ") distance ") && l.endsWith(" outpost.nbt")), out.toString());

        int inRange = StructureRadiusMapImpl.INSTANCE.getStructuresInRadius(deepSpace(), deepSpace().m_7328_(), alice.m_20183_(), 10000).size();
        List<String> list = host.chat("Alice", "/ds structure list");
        // One chat line per structure is expected, matching the map's own count within 10000
        // blocks of Alice.
        assertEquals(inRange, list.stream().filter(l -> l.startsWith("[to Alice] [DS] Structure: (")).count());

        // below op level 2 the command does not run
        arrived("Bob");
        assertFalse(host.chat("Bob", "/ds structure near").stream().anyMatch(l -> l.contains("Closest structure")));
    }

    @Test
    void abnormalityScannerReportsTheThreeNearestStructures() {
        ServerPlayer alice = arrived("Alice");
        alice.m_150109_().m_6211_(); // the first-join starter kit fills the hotbar's first slots
        // The scanner goes into the main hand, which the next assertion checks before the scanner
        // is used.
        host.run("give Alice deepspace:abnormality_scanner");
        assertEquals(com.torlerel.init.DSItems.ABNORMALITY_SCANNER.get(), alice.m_21205_().m_41720_());
        alice.f_8941_.m_6261_(alice, alice.m_284548_(), alice.m_21205_(), net.minecraft.world.InteractionHand.MAIN_HAND);
        // The first use happens before any template is installed, so the scan finds nothing in
        // range.
        assertTrue(host.lines().contains("[to Alice] No abnormalities detected within scan range."));
        // the scan puts the scanner on a 3 s cooldown, during which using it does nothing
        installTemplate("outpost.nbt");
        host.run("importship outpost.nbt Alice"); // a ship placed near Alice is the nearest
        alice.f_8941_.m_6261_(alice, alice.m_284548_(), alice.m_21205_(), net.minecraft.world.InteractionHand.MAIN_HAND);
        // This use falls inside the cooldown started by the first one, so nothing is reported even
        // though a ship now stands near Alice.
        assertTrue(host.lines().stream().noneMatch(l -> l.startsWith("[to Alice] Abnormality Found")));

        // At 20 ticks a second, 60 ticks is exactly the 3 s cooldown, so the next use scans again.
        host.tick(60);
        alice.f_8941_.m_6261_(alice, alice.m_284548_(), alice.m_21205_(), net.minecraft.world.InteractionHand.MAIN_HAND);
        List<String> found = host.lines().stream().filter(l -> l.startsWith("[to Alice] Abnormality Found @ [")).toList();
        // Exactly three report lines are expected, one for each of the three nearest structures.
        assertEquals(3, found.size());
        List<RegisteredStructure> ships = StructureRadiusMapImpl.INSTANCE.getStructuresByTemplate(new net.minecraft.resources.ResourceLocation("deepspace", "outpost"));
        // The last outpost in the template list is the one just imported, and it must head the
        // report as the nearest.
        RegisteredStructure nearest = ships.get(ships.size() - 1);
        // Unregistered before the comparison so the shared map is cleared of this ship even if the
        // assertion fails.
        StructureRadiusMapImpl.INSTANCE.unregisterStructure(nearest);
        assertEquals("[to Alice] Abnormality Found @ [" + nearest.location.x + " " + nearest.location.y + " " + nearest.location.z + "]", found.get(0));
    }

    @Test
    void exportShipWritesTheSelectionAsGzippedStructureAndLatestCopy() throws IOException {
        ServerPlayer alice = op("Alice");
        ServerLevel level = alice.m_284548_();
        BlockPos base = new BlockPos(500, 100, 500);
        level.m_46597_(base, Blocks.f_50069_.m_49966_());
        level.m_46597_(base.m_7494_(), Blocks.f_50069_.m_49966_());

        // With no selection made yet, the command must refuse.
        List<String> noSel = host.chat("Alice", "/exportship frigate");
        assertTrue(noSel.stream().anyMatch(l -> l.contains("No WorldEdit selection active")), noSel.toString());

        // The box from base to base offset by 1, 1, 0 spans 2 by 2 by 1, four positions, which the
        // size line and the four block entries below follow from.
        select(alice, base, base.m_7918_(1, 1, 0));
        List<String> out = host.chat("Alice", "/exportship frigate");
        assertTrue(out.contains("[to Alice] §a[exportship] Export complete!"), out.toString());
        assertTrue(out.contains("[to Alice] §7  Size: §f2x2x1"));
        // Exports are read from a deepspace_exports folder under a path the server resolves.
        Path dir = host.server.m_129843_(net.minecraft.world.level.storage.LevelResource.f_78182_).resolve("deepspace_exports");
        CompoundTag nbt;
        // The export is gzip-compressed NBT, so the stream is unwrapped with GZIPInputStream
        // before NbtIo reads the compound.
        try (DataInputStream in = new DataInputStream(new GZIPInputStream(Files.newInputStream(dir.resolve("frigate.nbt"))))) {
            nbt = NbtIo.m_128928_(in);
        }
        assertEquals(4, nbt.m_128437_("blocks", 10).size());
        ListTag palette = nbt.m_128437_("palette", 10);
        // Air takes palette index 0 for the two empty cells of the box, and the placed block comes
        // second.
        assertEquals("minecraft:air", palette.m_128728_(0).m_128461_("Name"));
        assertEquals("minecraft:stone", palette.m_128728_(1).m_128461_("Name"));
        // Besides the named file, the export also writes a frigate_latest.nbt copy.
        assertTrue(Files.isRegularFile(dir.resolve("frigate_latest.nbt")));
    }

    @Test
    void importShipPlacesANamedStructureNearTheTarget() {
        ServerPlayer alice = op("Alice");
        installTemplate("outpost.nbt");
        // Counted first because the structure map is global and may already hold outposts from
        // earlier tests.
        int before = StructureRadiusMapImpl.INSTANCE.getStructuresByTemplate(new net.minecraft.resources.ResourceLocation("deepspace", "outpost")).size();
        host.run("importship outpost.nbt Alice");
        List<RegisteredStructure> placed = StructureRadiusMapImpl.INSTANCE.getStructuresByTemplate(new net.minecraft.resources.ResourceLocation("deepspace", "outpost"));
        assertEquals(before + 1, placed.size());
        // The last entry in the list is the newest placement.
        RegisteredStructure s = placed.get(placed.size() - 1);
        // Removed at once so that, after the failed imports below, the count can be compared with
        // the starting value.
        StructureRadiusMapImpl.INSTANCE.unregisterStructure(s);
        assertEquals("deepspace:deep_space", s.location.dimensionName);
        // The block at the low corner of the bounds must be the template's block, proving the
        // import wrote blocks into Deep Space and did not only register the structure.
        assertTrue(deepSpace().m_8055_(new BlockPos(s.bounds.m_162395_(), s.bounds.m_162396_(), s.bounds.m_162398_())).m_60713_(Blocks.f_50069_));

        // an unknown name places nothing; the console needs a target
        host.run("importship nothing.nbt Alice");
        assertTrue(host.run("importship outpost.nbt").stream().anyMatch(l -> l.contains("the USERNAME argument is required")));
        // Neither failed import may register anything, so with the placed outpost unregistered the
        // count is back to its starting value.
        assertEquals(before, StructureRadiusMapImpl.INSTANCE.getStructuresByTemplate(new net.minecraft.resources.ResourceLocation("deepspace", "outpost")).size());
    }

    @Test
    void expandWandGrowsTheSelectionOverConnectedBlocks() throws Exception {
        ServerPlayer alice = op("Alice");
        ServerLevel level = alice.m_284548_();
        BlockPos base = new BlockPos(700, 150, 700);
        // Five blocks form a row along x, a sixth sits on top of the row's last block, and a lone
        // block further along forms no connection.
        for (int i = 0; i < 5; i++) level.m_46597_(base.m_7918_(i, 0, 0), Blocks.f_50069_.m_49966_());
        level.m_46597_(base.m_7918_(4, 1, 0), Blocks.f_50069_.m_49966_());
        level.m_46597_(base.m_7918_(8, 0, 0), Blocks.f_50069_.m_49966_()); // not connected

        select(alice, base.m_7918_(0, 0, 0), base.m_7918_(0, 0, 0));
        List<String> out = host.chat("Alice", "/expandwand");
        // Growing from the single block at base reaches x 700 to 704 and y 150 to 151, which gives
        // 5×2×1; the lone block is not adjacent and stays outside.
        assertTrue(out.stream().anyMatch(l -> l.contains("Selection expanded to 5×2×1")), out.toString());
        Region r = ForgeWorldEdit.inst.getSession(alice).getSelection(ForgeAdapter.adapt(level));
        assertEquals(BlockVector3.at(700, 150, 700), r.getMinimumPoint());
        assertEquals(BlockVector3.at(704, 151, 700), r.getMaximumPoint());

        select(alice, base.m_7918_(0, 5, 0), base.m_7918_(1, 6, 1));
        // A box in empty air above the shape has nothing to grow from.
        assertTrue(host.chat("Alice", "/expandwand").stream().anyMatch(l -> l.contains("contains only air")));
    }

    @Test
    void scheduleCtxRunsTheFunctionLaterAsTheClaimant() throws IOException {
        // the user's function, in a data pack of the world
        Path functions = Files.createDirectories(host.dir.resolve("world/datapacks/probe/data/deepspace_test/functions"));
        // The function lists structures within 5 blocks and sets a block under its execution
        // position, giving a chat line and a block that show where and as whom it ran.
        Files.writeString(functions.resolve("probe.mcfunction"), "ds structure list 5\nsetblock ~ ~-1 ~ minecraft:clay\n");
        // Alice's position at scheduling time is kept so the block below it can be checked after
        // the function runs.
        BlockPos at = op("Alice").m_20183_();
        List<String> now = host.chat("Alice", "/schedule_ctx function deepspace_test:probe 3");
        host.run("tp Alice 5 70 5"); // it runs where it was scheduled, not where Alice is then
        // The function's "No structures found" line is not among the scheduling replies, so it did
        // not run at once.
        assertFalse(now.stream().anyMatch(l -> l.contains("No structures found")));
        // The scheduled call is held as one pending event in the server's ScheduleContextManager.
        assertEquals(1, ScheduleContextManager.getOrCreate(host.server).size());
        host.tick(2);
        // With a delay of 3 ticks, nothing has run after 2 ticks.
        assertFalse(host.lines().stream().anyMatch(l -> l.contains("No structures found within 5 blocks")));
        host.tick(2);
        // After 4 ticks the function has run, and its reply goes to Alice as the claimant.
        assertTrue(host.lines().contains("[to Alice] [DS] No structures found within 5 blocks."));
        assertTrue(deepSpace().m_8055_(at.m_7495_()).m_60713_(Blocks.f_50129_));
        // The event is dropped once it has fired.
        assertEquals(0, ScheduleContextManager.getOrCreate(host.server).size());

        // replace keeps one pending event per claimant and function; append adds
        host.chat("Alice", "/schedule_ctx function deepspace_test:probe 100");
        host.chat("Alice", "/schedule_ctx function deepspace_test:probe 100 replace");
        // The replace request supersedes the pending event from the line before, so the count
        // stays at 1.
        assertEquals(1, ScheduleContextManager.getOrCreate(host.server).size());
        host.chat("Alice", "/schedule_ctx function deepspace_test:probe 100 append");
        assertEquals(2, ScheduleContextManager.getOrCreate(host.server).size());

        assertTrue(host.chat("Alice", "/schedule_ctx function deepspace_test:missing 5").contains("[to Alice] [schedule_ctx] Unknown function: deepspace_test:missing"));
        // From the console there is no player to run as, so the request is refused.
        assertTrue(host.run("schedule_ctx function deepspace_test:probe 5").stream().anyMatch(l -> l.contains("requires a player executor")));
    }

    @Test
    void spaceWhaleSpawnMigrateAndProgress() {
        ServerPlayer alice = op("Alice");
        List<String> out = host.chat("Alice", "/spacewhale spawn");
        assertTrue(out.stream().anyMatch(l -> l.startsWith("[to Alice] Spawned Space Whale at ")), out.toString());
        List<SpaceWhaleEntity> whales = whales(alice.m_284548_());
        assertEquals(1, whales.size());
        // The spawned whale stands at y 140 or above.
        assertTrue(whales.get(0).m_20186_() >= 140.0);

        // Progress before any migration has started finds nothing to advance.
        assertTrue(host.chat("Alice", "/spacewhale progress").contains("[to Alice] No migrating Space Whales found to advance."));
        host.chat("Alice", "/spacewhale migrate");
        // The count is taken from the level, so the progress reply must name exactly that number.
        int migrating = (int) whales(deepSpace()).stream().filter(SpaceWhaleEntity::isMigrating).count();
        assertTrue(migrating > 0);
        assertTrue(host.chat("Alice", "/spacewhale progress").stream().anyMatch(l -> l.contains("Sent " + migrating + " migration whale(s) into retreat phase.")));

        // the whales are saved with their levels and come back after a restart
        List<UUID> before = whales(deepSpace()).stream().map(SpaceWhaleEntity::m_20148_).toList();
        // The server is closed and restarted on the same directory, and the same UUIDs must come
        // back in the same order.
        host.close();
        host = TestServer.restart(host.dir);
        assertEquals(before, whales(deepSpace()).stream().map(SpaceWhaleEntity::m_20148_).toList());
    }

    private static List<SpaceWhaleEntity> whales(ServerLevel level) {
        // Gathers whales from every entity of the level by type check.
        return level.allEntities().stream().filter(e -> e instanceof SpaceWhaleEntity).map(e -> (SpaceWhaleEntity) e).toList();
    }
}
